package com.ralvomex.meifei.common;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one shared Gson instance that turns objects into JSON and JSON into untyped lists and
 * maps.
 */
public class GJsonUtils {
	private static final Gson gson = new Gson();

	public static String objectToJson(Object object) {
		return gson.toJson(object);
	}

	/**
	 * With no element type given, nested objects come back as maps and numbers as Doubles.
	 */
	public static List jsonToList(String json) {
		return gson.fromJson(json, ArrayList.class);
	}

	public static Map jsonToMap(String json) {
		return gson.fromJson(json, HashMap.class);
	}
}
