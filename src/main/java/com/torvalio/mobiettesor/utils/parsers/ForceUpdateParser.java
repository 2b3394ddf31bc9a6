/*
 * The constructor makes one request with versionCode in the query and stores at most one
 * ForceUpdate, keyed by Statics.priority. ForceUpdateDialog reads it later through
 * getSpecificOneFromMap.
 */
package com.torvalio.mobiettesor.utils.parsers;

import android.util.Log;

import com.torvalio.mobiettesor.models.ForceUpdate;
import com.torvalio.mobiettesor.utils.Statics;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server whether the given versionCode must be updated. An outdated version gets one
 * notice under the key Statics.priority; an up-to-date one, or no answer, leaves the map empty.
 */
public class ForceUpdateParser {

    private Map<String, ForceUpdate> map = new HashMap<String, ForceUpdate>();

    public ForceUpdateParser(int versionCode) {
        try {
            JSONObject jo = new JSONObject(RoutesParser.GET("http://routes-api.example/force-update?version=" + versionCode));
            // Whether the priority field is present decides if there is a notice at all. When it
            // is present, url and both messages are required, and if one of them is missing the
            // map stays empty.
            if (jo.has(Statics.priority))
                map.put(Statics.priority, new ForceUpdate(jo.getString(Statics.priority), jo.getString("url"),
                        jo.getString("messageENG"), jo.getString("messageTR")));
        } catch (Exception e) {
            Log.e("@FORCEUPDATEPARSER", "Problem with parser class. It cannot parse or get connected. " + e);
        }
    }

    public Map<String, ForceUpdate> getMap() {
        return map;
    }

    public ForceUpdate getSpecificOneFromMap(String key) {
        // Returns null when no notice was stored under the key.
        return map.get(key);
    }
}
