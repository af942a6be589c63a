/*
 * Converts between JSON text and flat string maps or lists. Reading turns every value into a
 * string through valueToString, and nested objects and arrays are kept as their JSON text. Writing
 * through stringToValue turns such text back into nested values, so jsonToMap followed by
 * mapObjToJson restores the nesting, while mapToJson writes everything as plain strings.
 */
package com.zenbedor.base.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON和扁平的字符串Map/List互转。嵌套的对象或数组以JSON文本作为值返回，需要时再解析一次。
 * 解析失败返回null。
 */
public final class JsonUtils {
	private JsonUtils() {
	}

	public static Map<String, String> jsonToMap(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json);
			HashMap<String, String> map = new HashMap<String, String>();
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Numbers and booleans become their text, e.g. 3 gives "3" and true gives "true";
				// JSON null becomes "".
				map.put(key, valueToString(obj.get(key)));
			}
			return map;
		} catch (JSONException e) {
			// Also reached when the text is valid JSON but not an object, such as a top-level
			// array.
			return null;
		}
	}

	public static ArrayList<String> jsonToList(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONArray arr = new JSONArray(json);
			ArrayList<String> list = new ArrayList<String>(arr.length());
			for (int i = 0; i < arr.length(); i++) {
				list.add(valueToString(arr.get(i)));
			}
			return list;
		} catch (JSONException e) {
			return null;
		}
	}

	// 所有值都作为字符串
	public static String mapToJson(Map<String, String> map) {
		return new JSONObject(map).toString();
	}

	// 值是JSON对象或数组文本的，作为嵌套的对象写入；其它作为字符串
	public static String mapObjToJson(Map<String, String> map) {
		return mapToJsonObj(map).toString();
	}

	public static JSONObject mapToJsonObj(Map<String, String> map) {
		JSONObject obj = new JSONObject();
		try {
			for (Map.Entry<String, String> e : map.entrySet()) {
				// A JSONException ends the loop, so the returned object keeps only the entries put
				// before it.
				obj.put(e.getKey(), stringToValue(e.getValue()));
			}
		} catch (JSONException e) {
			// key为null时
		}
		return obj;
	}

	// 元素是JSON对象或数组文本的，作为嵌套的对象写入；其它作为字符串
	public static String listToJson(List<String> list) {
		JSONArray arr = new JSONArray();
		for (String s : list) {
			arr.put(stringToValue(s));
		}
		return arr.toString();
	}

	public static JSONArray listobjToJsonObj(List<Object> list) {
		return new JSONArray(list);
	}

	private static String valueToString(Object v) {
		if (v == null || v == JSONObject.NULL) {
			return "";
		}
		return v.toString();
	}

	private static Object stringToValue(String s) {
		if (s == null) {
			// A null value becomes JSONObject.NULL so the key is still written, with a null value.
			return JSONObject.NULL;
		}
		String t = s.trim();
		if (t.startsWith("{") || t.startsWith("[")) {
			try {
				// Only text that parses to an object or array is nested; text like "[1,2" or
				// "{oops" fails and is written as the original, untrimmed string.
				Object v = new JSONTokener(t).nextValue();
				if (v instanceof JSONObject || v instanceof JSONArray) {
					return v;
				}
			} catch (JSONException e) {
				// 不是JSON，按字符串写入
			}
		}
		return s;
	}
}
