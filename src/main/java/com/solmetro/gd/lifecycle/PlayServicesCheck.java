package com.solmetro.gd.lifecycle;

import com.garrobex.attestation.playServices.AttestationPlayServicesCheck;
import com.solmetro.gd.services.ServiceRegistry;
import com.solmetro.gd.ndkproxy.GDLog;

import java.util.ArrayList;
import java.util.List;

final class PlayServicesCheck
{
    /**
     * <p>Returns a list of strings that represent the unmet Play Services requirements.</p>
     * <p>Only policy 24 is checked; any other value yields an empty list.</p>
     * @param policy       The policy value.
     * @return  A string list representing the unmet conditions.
     */
    static List<String> checkPlayServices(int policy)
    {
        // A new list is built on every call, so callers can change it freely; it is never null.
        List<String> list = new ArrayList<String>();
        
        if (24 == policy)
        {
            // Availability is checked against the registry's context, and the result is logged
            // whether true or false.
            boolean playServicesAvailable = AttestationPlayServicesCheck.getInstance().isPlayServicesAvailable(ServiceRegistry.getInstance().getContext());
            
            // If Play Services are unavailable, report that the application must be updated
            if (!playServicesAvailable)
                list.add("WF Application update required details");
            
            // Log the result of the Play Services check
            GDLog.log(12, "snvf psa: " + playServicesAvailable + "\n");
        }
        
        return list;        
    }
    
}
