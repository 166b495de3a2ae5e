package com.hg.i18n.base.library.json;

import org.json.JSONObject;

import java.util.Map;

public class JSONExpand {

	/**
	 * The map as a JSON object; nested maps become nested objects.
	 */
	public static String map2JsonString(Map map) {
		return new JSONObject(map).toString();
	}
}
