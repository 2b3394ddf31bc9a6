/*
 * All the work happens in the constructor: it fetches jsonURL through RoutesParser.GET, expects a
 * JSON array of objects, and fills ITEMS in array order. getITEMS returns that same list, so
 * callers see it and can change it.
 */
package com.torvalio.mobiettesor.utils.parsers;

import android.util.Log;

import com.torvalio.mobiettesor.models.AutoCompleteNodes;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the autocomplete service for the places whose name or location matches the query. Any
 * network or JSON failure is only logged and leaves the list empty.
 */
public class AutoCompleteNodesParser {

    private List<AutoCompleteNodes> ITEMS = new ArrayList<AutoCompleteNodes>();

    public AutoCompleteNodesParser(String jsonURL) {
        try {
            // A failure partway through keeps the entries added before it. For example, if the
            // third object has no code, two items remain.
            JSONArray jarr = new JSONArray(RoutesParser.GET(jsonURL));
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject jo = jarr.getJSONObject(i);
                AutoCompleteNodes node = new AutoCompleteNodes();
                node.setName(jo.getString("name"));
                node.setCode(jo.getString("code"));
                node.setType(jo.getString("type"));
                node.setLat(jo.getDouble("lat"));
                // The reply's key is lng, and it is stored as lon.
                node.setLon(jo.getDouble("lng"));
                // location is the only optional key and becomes null when absent; every other key
                // is required.
                node.setLocation(jo.optString("location", null));
                ITEMS.add(node);
            }
        } catch (Exception e) {
            Log.e("@AUTOCOMPLETEPARSER", "Problem with parser class. It cannot parse or get connected. " + e);
        }
    }

    public List<AutoCompleteNodes> getITEMS() {
        return ITEMS;
    }
}
