/*
 * The constructor fetches jsonURL, reads an array of objects with name, code and type, and keeps
 * them in reply order in ITEMS, which getITEMS returns as is.
 */
package com.torvalio.mobiettesor.utils.parsers;

import android.util.Log;

import com.torvalio.mobiettesor.models.ClosestNode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the closest-node service for the stops nearest to a point, nearest first. Any network or
 * JSON failure is only logged and leaves the list empty.
 */
public class ClosestNodeParser {

    private List<ClosestNode> ITEMS = new ArrayList<ClosestNode>();

    public ClosestNodeParser(String jsonURL) {
        try {
            // An object missing any of the three keys stops the loop, and the entries built before
            // it are kept.
            JSONArray jarr = new JSONArray(RoutesParser.GET(jsonURL));
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject jo = jarr.getJSONObject(i);
                ITEMS.add(new ClosestNode(jo.getString("name"), jo.getString("code"), jo.getString("type")));
            }
        } catch (Exception e) {
            Log.e("@CLOSESTNODEPARSER", "Problem with parser class. It cannot parse or get connected. " + e);
        }
    }

    public List<ClosestNode> getITEMS() {
        return ITEMS;
    }
}
