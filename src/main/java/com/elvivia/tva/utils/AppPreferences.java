/*
 * Wraps one SharedPreferences file and a single Editor created in the constructor: setters put and
 * commit one key, and getters read with fixed defaults. Per-child keys join the child string and a
 * suffix; child "news" uses "news_child_res" and "news_timestamp".
 */
package com.elvivia.tva.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values live in the private "elvivia_vid_ai" preferences file. Each setter commits
 * synchronously, blocking until the write finishes.
 */
public class AppPreferences {
    SharedPreferences prefs;
    /**
     * Shared by every setter; each commit writes only the put made just before it.
     */
    SharedPreferences.Editor editor;
    int mode = Context.MODE_PRIVATE;
    Context context;

    public AppPreferences(Context context){
        this.context = context;

        prefs = this.context.getSharedPreferences("elvivia_vid_ai", mode);
        editor = prefs.edit();
    }

    public void setGaId(String gaId) {
        editor.putString("gaId", gaId);
        editor.commit();
    }
    public String getGaId(){
        // Defaults to null, so a never-stored ID can be told apart from a stored one.
        return prefs.getString("gaId", null);
    }




    public void putString(String key, String value){
        editor.putString(key,value);
        editor.commit();
    }

    public void putChildRes(String child, String res){
        editor.putString(child + "_child_res",res);
        editor.commit();
    }

    public String getChildRes(String child){
        // Defaults to an empty string, so a missing entry and a stored empty one look the same.
        return prefs.getString(child + "_child_res","");
    }





    public void putTimestamp(String child, long timestamp){
        editor.putLong(child + "_timestamp",timestamp);
        editor.commit();
    }


    public long getTimestamp(String child){

        // Returns 0 when no timestamp was ever stored for this child.
        return prefs.getLong(child + "_timestamp", 0);
    }

    public void setVideoCaching(boolean videoCaching){
        editor.putBoolean("videoCaching", videoCaching);
        editor.commit();
    }


    public boolean isVideoCaching(){

        // Caching counts as on until setVideoCaching(false) is committed.
        return prefs.getBoolean("videoCaching", true);
    }

    public void setTip(boolean tip){
        editor.putBoolean("tip", tip);
        editor.commit();
    }


    public boolean isTip(){
        return prefs.getBoolean("tip", true);
    }

    /**
     * Reads a key that none of the setters here write, so it stays false unless stored elsewhere.
     */
    public boolean isResumedActivity(){
        return prefs.getBoolean("resumedActivity", false);
    }

    public String getString(String key){
        return prefs.getString(key,"");
    }

    public int getCurrentPosition(){
        return prefs.getInt("currentPosition", 0);
    }



}
