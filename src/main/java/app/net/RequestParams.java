/*
 * Holds a request URL with its parameters kept in insertion order. encodeParams turns the String
 * values into a form-encoded query string, and hasBinaryData reports whether any value is a byte
 * stream or Bitmap. addParam stores only Strings, so any binary value must reach the map some
 * other way.
 */
package app.net;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Set;

import org.apache.http.protocol.HTTP;

import app.bitmap.effect.Logger;

public class RequestParams {
	private String url;
	@SuppressWarnings("rawtypes")
	private LinkedHashMap params = new LinkedHashMap();

	public RequestParams(String url) {
		this.url = url;
	}
	
	/**
	 * A separator is written before every key after the first, even when that key's value is
	 * skipped. For example, {a:"x y", b:"", c:"1"} gives "a=x+y&&c=1".
	 */
	public String encodeParams() {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		@SuppressWarnings("unchecked")
		Set<String> set = params.keySet();
		for(String key : set){
			if (first)  {
				first = false;
			} else {
				result.append("&");
			}	
			
			if(params.get(key) instanceof String){	
				String s = (String) params.get(key);
				// Empty or null strings add nothing but their separator, and non-String values are
				// skipped in the same way.
				if (!TextUtils.isEmpty(s)) {
					try {
						// UTF-8 form encoding turns spaces into '+' and reserved characters into
						// %XX escapes, and keys are encoded the same way.
						s = URLEncoder.encode(s, HTTP.UTF_8);
						result.append(URLEncoder.encode(key, HTTP.UTF_8) + "=" + s);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
				Logger.logPair("encodeUrl", result.toString());
			} 	
		}
		
		return result.toString();
	}
	
	
	public Object getParam(String key){
		return params.get(key);
	}
	
	public String getUrl(){
		return url;
	}

	/**
	 * The scan stops at the first ByteArrayOutputStream or Bitmap value, and an empty map gives
	 * false.
	 */
	public boolean hasBinaryData() {
		@SuppressWarnings("unchecked")
		Set<String> set = params.keySet();
		for(String key : set){
			Object obj = params.get(key);
			if (obj instanceof ByteArrayOutputStream
					|| obj instanceof Bitmap) {
				return true;
			}			
		}

		return false;
	}

	public Set getKeys() {
		return params.keySet();

	}

	@SuppressWarnings("unchecked")
	public void addParam(String key, String val){
		params.put(key, val);
	}
	
	public void removeParam(String key) {
		if (params.containsKey(key)) {
			params.remove(key);
			params.remove(params.get(key));
		}
	}
}
