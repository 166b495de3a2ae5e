/*
 * Turns parameter maps into request payloads, namely sorted JSON-style text, URL-encoded query
 * strings or RequestParams, and copies a JSONObject into a sorted map. The text builders sort keys
 * first, so one map always yields one string, and each value becomes quoted text. setAppInfo adds
 * the shared app, channel and location fields to a caller's map.
 */
package com.hg.i18n.core.util;

import com.hg.i18n.core.SDKManager;
import com.hg.i18n.core.ad.ADHelper;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONObject;

public class HttpParam {

	public static String map2JsonString(Map<String, Object> map){
		
		// TreeSet orders keys case-sensitively, so upper-case keys come first: keys b and A are
		// written as A then b.
		SortedSet<String> keys = new TreeSet<String>(map.keySet());
		
		StringBuilder jsonString = new StringBuilder("{");
		for(String key : keys)
		{
			String value;
			
			Object temp = map.get(key);
			// A nested Map is serialized by recursion and then quoted whole, so {a={b=1}} gives
			// key a the string value {"b":"1"} rather than an object.
			if(temp instanceof Map)
			{
				value = map2JsonString((Map<String, Object>)temp);
			}else{
				// Other values become text, including numbers and null: 5 is written as "5" and
				// null as "null".
				value = String.valueOf(map.get(key));
			}
			
			jsonString.append(JSONObject.quote(key)).append(":")
			          .append(JSONObject.quote(value)).append(",");
		}
		
		// Removes the trailing comma that the loop leaves after the last pair, if there is one.
		return jsonString.substring(0,jsonString.length() - (keys.isEmpty() ? 0 : 1))+ "}";
		  
	}
	
	/**
	 * Values are URL-encoded in UTF-8 before quoting, while keys are not, so a value a b&c is
	 * written as "a+b%26c".
	 */
	public static String map2JsonURLEncodeString(Map<String, Object> map){
		SortedSet<String> keys = new TreeSet<String>(map.keySet());
		
		StringBuilder jsonString = new StringBuilder("{");
		for(String key : keys)
		{
			String value = String.valueOf(map.get(key));
			try {
				jsonString.append(JSONObject.quote(key)).append(":")
				.append(JSONObject.quote(URLEncoder.encode(value,"UTF-8"))).append(",");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		}
		
		String jsonStr = jsonString.substring(0,jsonString.length() - (keys.isEmpty() ? 0 : 1))+ "}" ;
		
		Log.d("HttpParam json result: " + jsonStr);
		
		return jsonStr;
	}
	
	/**
     * 将Map存储的对象，按key排序后转为key=value&...形式的字符串
     * @param map
     * @return
     */
    public static String map2HttpURL( Map<String, Object> map )
    {
    	StringBuilder sb = new StringBuilder();
    	
    	List<Map.Entry<String,Object>> keyList = new ArrayList<Map.Entry<String, Object>>(map.entrySet());
    	
    	Collections.sort(keyList, new Comparator<Map.Entry<String,Object>>() {

			@Override
			public int compare(Map.Entry<String, Object> lhs,
					Map.Entry<String, Object> rhs) {
				return lhs.getKey().compareTo(rhs.getKey());
			} 
		});
    	
    	try {
    		for( Map.Entry<String,Object> keyEntry : keyList ){
    			// Key and value are both URL-encoded, so {b=2, a=x y} produces a=x+y&b=2 once the
    			// last & is dropped.
    			sb.append(URLEncoder.encode(keyEntry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(String.valueOf(keyEntry.getValue()), "UTF-8")).append("&");
    		}
		} catch (Exception e) {
			e.printStackTrace();
		} 
    	
		// Drops the trailing &; an empty map gives an empty string.
		return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
    }
    /**
     * 将Map存储的对象，转换为RequestParams的形式。
     * @param map
     * @return
     */
	public static RequestParams map2RequestParams(Map<String, Object> map) {
		
		RequestParams params = new RequestParams();
		// No sorting happens here; keys are added in the map's own iteration order.
		Set<String> keys = map.keySet();
		for (String key : keys) {
			String value = map.get(key).toString();
			params.add(key, value);
		}
	
		return params;
	
	}
    /**
     * 将json参数按照字典排序。
     * @param json
     * @return
     */
    public static String ksort( JSONObject json ){
		
		String key,value;
		String[] keys = new String[ json.length() ];
		
		Iterator<String> iterator = json.keys();
		int index = 0 ;
		while ( iterator.hasNext() ){
			keys[ index++ ] = iterator.next();
		}
		
		// This sort ignores case, unlike the other builders: keys B and a come out as a, B here
		// but as B, a from map2JsonString.
		Arrays.sort( keys, String.CASE_INSENSITIVE_ORDER );
		
		String jsonString = "{";
		for ( int i=0;i<keys.length;i++ ){
			key = keys[ i ];
			value = String.valueOf( json.opt( key ) );
			jsonString += JSONObject.quote( key ) + ":" + JSONObject.quote( value ) + "," ;
		}
		jsonString = jsonString.substring( 0, jsonString.length() - ( keys.length == 0 ? 0 : 1 ) ) + "}";
		
		return jsonString;
	}
    /**
     * 将json对象键值存入Map.
     * @param json
     * @return
     */
	public static Map<String, Object> jsonToMap(JSONObject json) {
		// TreeMap keeps keys in case-sensitive order. Values keep their JSON types, so a JSON null
		// arrives as JSONObject.NULL rather than Java null.
		Map<String, Object> map = new TreeMap<String, Object>();
		Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            map.put(key, value);
        }
        return map;
	}

	public static Map<String, Object> getExtraData(){
		return ADHelper.getDeviceInfo();
	}
	
	public static void setAppInfo(Map<String, Object> info){
		// Writes into the caller's map in place and replaces any existing values under these keys.
		info.put("hg_app_id", SDKManager.getInstance().getAppId());
		info.put("hg_channel", SDKManager.getInstance().getChannel());
		info.put("l", Location.getInstance().getLocation());
		info.put("comfrom", "android");
		info.put("area", Location.getInstance().getArea());
	}
}
