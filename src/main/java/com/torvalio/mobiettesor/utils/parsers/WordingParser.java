/*
 * Fetches a JSON array of wording entries with a blocking GET when the object is built, and keeps
 * them in a map keyed by each entry's code. Later lookups by code never touch the network. Callers
 * read the whole map, one entry, or the co2 figure taken from the entry stored under Statics.co2.
 */
package com.torvalio.mobiettesor.utils.parsers;

import android.os.StrictMode;
import android.util.Log;

import com.torvalio.mobiettesor.models.Wording;
import com.torvalio.mobiettesor.utils.Statics;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads every wording text from the server, keyed by its code. Without an answer the map stays
 * empty, which the chat screen reads as "not loaded yet".
 */
public class WordingParser {

    /**
     * Only the constructor fills this map. If two entries share a code, the later one replaces the
     * earlier.
     */
    private Map<String, Wording> map = new HashMap<String, Wording>();

    public WordingParser() {
        // Built on the main thread by the chat screen, so the blocking request needs a relaxed
        // thread policy.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        try {
            JSONArray jarr = new JSONArray(RoutesParser.GET("http://routes-api.example/wording"));
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject jo = jarr.getJSONObject(i);
                // The fields code, nodeTR and nodeEng are required, and a missing one throws and
                // ends the loop. The co2 field is optional and is stored as null when absent.
                map.put(jo.getString("code"), new Wording(jo.getString("code"), jo.getString("nodeTR"),
                        jo.getString("nodeEng"), jo.optString("co2", null)));
            }
        } catch (Exception e) {
            // Any network or JSON failure is logged and swallowed. Entries put before the failure
            // stay in the map, and the rest are missing.
            Log.e("@WORDINGPARSER", "Problem with parser class. It cannot parse or get connected. " + e);
        }
    }

    public Map<String, Wording> getMap() {
        return map;
    }

    /**
     * Null for a code the server did not send.
     */
    public Wording getSpecificOneFromMap(String code) {
        return map.get(code);
    }

    /**
     * Grams of CO2 per minute of riding, from the entry under Statics.co2; 0 before it is loaded.
     */
    public int getCo2() {
        Wording co2 = map.get(Statics.co2);
        return co2 == null ? 0 : Integer.parseInt(co2.getCo2());
    }
}
