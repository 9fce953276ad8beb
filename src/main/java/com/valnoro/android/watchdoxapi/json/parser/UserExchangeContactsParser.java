/*
 * Builds a UserExchangeContacts from a JSON object whose items array lists Exchange contacts. Each
 * element becomes an ExchangeContactDetail with a name, a distribution list flag and an Active
 * Directory group guid, each set only when its key exists. parse returns null for null input, then
 * hands the object to parseWorkspaceEntities, which loops over the array and calls
 * parseExchangeContact for each element.
 */
package com.valnoro.android.watchdoxapi.json.parser;

import com.valnoro.android.model.ExchangeContactDetail;
import com.valnoro.android.model.UserExchangeContacts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserExchangeContactsParser {
    public static UserExchangeContacts parse(String jsonStr) throws org.json.JSONException {
        if (jsonStr == null)
            return  null;

        final JSONObject json = new JSONObject(jsonStr);
        return parseWorkspaceEntities(json);

    }

    private static UserExchangeContacts parseWorkspaceEntities(JSONObject json) throws org.json.JSONException {

        List<ExchangeContactDetail> exchangeContactDetails = new ArrayList<ExchangeContactDetail>();

        // Without an items key the result wraps an empty list rather than null.
        if (json.has("items")) {
            JSONArray items = json.getJSONArray("items");
            int entityCount= items.length();

            for(int i=0; i<entityCount;i++){
                exchangeContactDetails.add(parseExchangeContact(items.getJSONObject(i)));
            }
        }

        return new UserExchangeContacts(exchangeContactDetails);
    }

    private static ExchangeContactDetail parseExchangeContact(JSONObject json) throws org.json.JSONException {
        ExchangeContactDetail exchangeDetail = null;
        // This check never fires from the loop, since getJSONObject throws on a non-object element
        // instead of returning null.
        if (json != null) {
            exchangeDetail = new ExchangeContactDetail();
            if(json.has("name"))
                exchangeDetail.setName(json.getString("name"));
            if(json.has("distributionList"))
                exchangeDetail.setDistributionList(json.getBoolean("distributionList"));
            if(json.has("activeDirectoryGroupGuid"))
                exchangeDetail.setActiveDirectoryGroupGuid(json.getString("activeDirectoryGroupGuid"));
        }
        return exchangeDetail;
    }

}
