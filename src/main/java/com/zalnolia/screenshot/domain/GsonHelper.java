/*
 * Wraps one shared Gson that reads and writes only fields marked with @Expose and leaves HTML
 * characters unescaped. getInstance builds it on first use, and both fromJson methods turn any
 * parse error into a logged message and a null result.
 */
package com.zalnolia.screenshot.domain;

import app.bitmap.effect.Logger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class GsonHelper {
	private static GsonHelper instance;
	private Gson gson;
	
	private GsonHelper() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.disableHtmlEscaping();
		gsonBuilder.excludeFieldsWithoutExposeAnnotation();
		gson = gsonBuilder.create();
	}
	
	public static GsonHelper getInstance(){
		if(instance == null)
			instance = new GsonHelper();
		return instance;
	}

	public Object fromJsonClass(String json, Class classType){
		Object obj = null;
		try {
			obj = gson.fromJson(json, classType);
		} catch (Exception e) {
			Logger.logLine(e.getMessage());
		}
		return obj;
	}
	
	/**
	 * Takes a Type rather than a Class so that generic targets, such as a List of some class, keep
	 * their element type.
	 */
	public Object fromJsonType(String json, Type typeOfSrc){
		Object obj = null;
		try {
			obj = gson.fromJson(json, typeOfSrc);
		} catch (Exception e) {
			Logger.logLine(e.getMessage());
		}
		return obj;
	}
	
}
