/*
 * Keeps the app's settings in the SharedPreferences file "screen". Each getter reads one key with
 * a fixed default, and each setter writes that key and commits at once. A single instance, built
 * with the first caller's context, shares one Editor across all setters. putString and getString
 * reach any key, including the ones the named accessors use.
 */
package com.zalnolia.screenshot.domain;

import android.content.Context;
import android.content.SharedPreferences;

import app.display.util.AppStrings;

public class SettingsStore {
	
	public static volatile SettingsStore instance;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Context context;
	
	public SettingsStore(Context mContext){
		context = mContext;
		// Adding MODE_MULTI_PROCESS to MODE_PRIVATE asks Android to reload the file when another
		// process has changed it.
		preferences = context.getSharedPreferences("screen", Context.MODE_PRIVATE+Context.MODE_MULTI_PROCESS);
		// One Editor is kept for the object's lifetime, and each commit writes whatever has been
		// put on it so far.
		editor = preferences.edit();
	}
	
	/**
	 * The context of the first call is kept, and later ones are ignored.
	 */
	public static SettingsStore getInstance(Context context) {
		if (instance == null) { // 双重校验防止同步等待
			synchronized (SettingsStore.class) {
				if (instance == null) {
					instance = new SettingsStore(context);
				}
			}
		}
		return instance;
	}
	
	public String getIncompletePath() {
		// Falls back to the default folder name until setIncompletePath stores a value.
		return preferences.getString("incompletepath",AppStrings.ScreenshotPaths.defaultFolderName);
	}
	
	public boolean isAddAfter() {
		return preferences.getBoolean("isAddAfter", false);
	}
	
	public boolean isAfterSelect() {
		return preferences.getBoolean("isAfterSelect", false);
	}
	
	public boolean isCompiled() {
		return preferences.getBoolean("isCompiled", false);
	}

	public boolean isFirstRun() {
		// Defaults to true, so a fresh install reads as a first run until false is stored.
		return preferences.getBoolean("isFirstShits", true);
	}

	public boolean isLongState() {
		return preferences.getBoolean("longstate", false);
	}
	
	public boolean isStartLarge() {
		return preferences.getBoolean("isStartLarge", false);
	}
    
    public boolean isState() {
		return preferences.getBoolean("state", false);
	}
    
    public int getMessageCount() {
		return preferences.getInt("messageCount", 0);
	}
    
    public String getString(String key, String def){
    	return preferences.getString(key, def);
    }
    
    public String getTimeHolder() {
		return preferences.getString("timeHolder",AppStrings.MiscStrings.defaultSelectChoice);
	}
    
    public long getTimingValue() {
		// 0 when no value has ever been stored.
		return preferences.getLong("isTimingShits", 0);
	}
    
    public int getTxtCount() {
		return preferences.getInt("txtCount", 0);
	}
    
    public void putString(String key, String value){
    	editor.putString(key, value);
    	// commit writes synchronously and returns whether it succeeded; this setter and every
    	// other one drop that result.
    	editor.commit();
    }

    public void setIncompletePath(String value) {
		editor.putString("incompletepath", value);
		editor.commit();
	}
    
    public void setAddAfter(boolean value) {
		editor.putBoolean("isAddAfter", value);
		editor.commit();
	}
    
    public void setAfterSelect(boolean value) {
		editor.putBoolean("isAfterSelect", value);
		editor.commit();
	}
    
    public void setCompiled(boolean value) {
		editor.putBoolean("isCompiled", value);
		editor.commit();
	}
    
    public void setFirstRun(boolean value) {
		editor.putBoolean("isFirstShits", value);
		editor.commit();
	}
    
    public void setLongState(boolean value) {
		editor.putBoolean("longstate", value);
		editor.commit();
	}
    
    public void setState(boolean value) {
		editor.putBoolean("state", value);
		editor.commit();
	}
    
    public void setMessageCount(int value) {
		editor.putInt("messageCount", value);
		editor.commit();
	}
    
    public void setTimeHolder(String value) {
		editor.putString( "timeHolder", value);
		editor.commit();
	}
    
    public void setTimingValue(long value) {
		// Uses the same key as getTimingValue, so the two must change together.
		editor.putLong("isTimingShits", value);
		editor.commit();
	}
    
    public void setTxtCount(int value) {
		editor.putInt("txtCount", value);
		editor.commit();
	}

}
