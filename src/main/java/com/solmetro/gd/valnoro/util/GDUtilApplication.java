/*
 * Sets up SDK callbacks when the application is created. The shared GDUtilModel singleton gets the
 * application context and becomes the GDAndroid state listener. The GDUtilServiceListener
 * singleton is then registered as both the service-client listener and the service listener.
 */
package com.solmetro.gd.valnoro.util;

import android.app.Application;
import android.util.Log;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.icc.GDService;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.gd.icc.GDServiceException;

public class GDUtilApplication extends Application {

    @Override
    public void onCreate() {

        super.onCreate() ;

        GDUtilModel.getInstance().setContext(this);

        GDAndroid gd = GDAndroid.getInstance() ;
        gd.setGDStateListener(GDUtilModel.getInstance()) ;

        GDUtilServiceListener sl_inst = GDUtilServiceListener.getInstance() ;
        Log.e("AppKinetics", "GDUtilApplication::onCreate() service Listener = " + sl_inst + "\n") ;

        // Registration is skipped if the listener instance is null, and a GDServiceException is
        // only logged, so onCreate still completes either way.
        if ( sl_inst != null ) {
            try {
                GDServiceClient.setServiceClientListener( sl_inst ) ;
                GDService.setServiceListener( sl_inst ) ;
            }
            catch ( GDServiceException e ) {
                Log.e("AppKinetics", "GDUtilApplication::onCreate() - error setting GDServiceClientListener: " + e.getMessage() + "\n") ;
            }
        }

    }
}
