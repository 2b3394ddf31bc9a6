/*
 * Stores and restores app data in the default SharedPreferences: plain strings by key, bitmaps as
 * Base64 text of a JPEG, and a short history of searched nodes. One Editor is made in the
 * constructor and shared by every write method, so each commit also saves any puts made on it
 * since the last commit. Image saves run later on the Handler that was passed in, while reads run
 * at once on the caller's thread. saveLastQueriesArray writes history entries one slot at a time,
 * and readLastQueriesArray reads them back together by splitting the "_n_"-joined fields.
 */
package com.torvalio.mobiettesor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.torvalio.mobiettesor.models.AutoCompleteNodes;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesObjects {

    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    private Handler handler;

    public SharedPreferencesObjects(Context context,Handler h){
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        this.editor = sharedPref.edit();
        this.handler = h;
    }


    public void writeToSharedPrefs(String whatToWrite,String objectToWrite){
        editor.putString(whatToWrite, objectToWrite);
        editor.commit();
    }

    public String readFromSharedPrefs(String whatToGet,String defaultValue){
        return sharedPref.getString(whatToGet, defaultValue);
    }

    /**
     * Encoding and writing wait until the Handler's thread runs the posted Runnable, so a
     * getSharedPrefImage call made straight after may still return the old image or the default.
     */
    public void saveImageToPrefs(final String whatToWrite,final Bitmap drawable){
        handler.post(new Runnable() {
            @Override
            public void run() {
                editor.putString(whatToWrite, encodeTobase64(drawable));
                editor.commit();
            }
        });
    }

    public Bitmap getSharedPrefImage(String whatToGet,String defaultImage){
        return decodeBase64(sharedPref.getString(whatToGet, defaultImage));
    }

    public static Bitmap decodeBase64(String input)
    {
        // Base64.DEFAULT matches encodeTobase64. The two flags must stay the same or stored images
        // will not decode.
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }
    public static String encodeTobase64(Bitmap image)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 56 on the 0–100 JPEG scale makes the stored copy lossy, and JPEG drops
        // transparency, so the decoded image differs from the saved one.
        image.compress(Bitmap.CompressFormat.JPEG, 56, baos);

        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b,Base64.DEFAULT);
    }

    /**
     * Son X kere yapılan sorguları tutar.
     */
    public void saveLastQueriesArray(int i,AutoCompleteNodes node){
        // Fields are joined in the fixed order name, code, type, lat, lon, then an optional
        // location, e.g. "Central_n_12_n_bus_n_38.4_n_27.1"; a field that contains "_n_" shifts
        // every later field when it is read back.
        String closestNodeString = node.getName()+"_n_"+node.getCode()+"_n_"+node.getType()+"_n_"+node.getLat()+"_n_"+node.getLon();
        if(node.getLocation()!=null)
            closestNodeString += "_n_"+node.getLocation();
        editor.putString(Statics.closestNodeArrayList+"_n_"+i, closestNodeString);
        editor.commit();
    }

    public List<AutoCompleteNodes> readLastQueriesArray(String whatToGet,String defaultValue){
        List<AutoCompleteNodes> nodes = new ArrayList<AutoCompleteNodes>();
        // The bound is inclusive, so a maxClosestNodeHistoryResult of 4 reads slots 0 through 4.
        // Missing or blank slots are skipped, so list positions need not match slot numbers.
        for (int i = 0; i <=Statics.maxClosestNodeHistoryResult ; i++) {
            String splitter =  sharedPref.getString(whatToGet+"_n_"+i, defaultValue);
            if(splitter != null && !splitter.trim().matches("") &&!splitter.trim().contentEquals("")) {
                AutoCompleteNodes closestNode = new AutoCompleteNodes();
                closestNode.setName(getName(splitter));
                closestNode.setCode(getCode(splitter));
                closestNode.setType(getType(splitter));
                closestNode.setLat(getLat(splitter));
                closestNode.setLon(getLng(splitter));
                closestNode.setLocation(getLocation(splitter));
                nodes.add(closestNode);
            }
        }
        return nodes;
    }

    private String getName(String s){
        return s != null ?s.split("_n_")[0]:"";
    }

    private String getCode(String s){
        return s != null ?s.split("_n_")[1]:"";
    }

    private String getType(String s){
        return s != null ?s.split("_n_")[2]:"";
    }

    /**
     * An entry with fewer than five fields throws ArrayIndexOutOfBoundsException here, and a
     * non-numeric field makes Double.valueOf throw NumberFormatException; the loop above catches
     * neither.
     */
    private double getLat(String s){
        return s != null ? Double.valueOf(s.split("_n_")[3]): 0.0;
    }

    private double getLng(String s){
        return s != null ? Double.valueOf(s.split("_n_")[4]): 0.0;
    }

    /**
     * The sixth field exists only if the location was non-null when the entry was saved; otherwise
     * this returns null.
     */
    private String getLocation(String s){
        return s != null ? (s.split("_n_").length > 5 ?s.split("_n_")[5]:null):"";
    }





}
