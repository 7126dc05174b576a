// Stand-in for the maker's paas SDK JsonUtil: JSON with Gson; dates travel as millis (strings like "2024-05-01 09:00" are read too).
package com.galmetra.paas.sdk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JsonUtil {
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	public static final Gson GSON = new GsonBuilder()
			.registerTypeAdapter(Date.class, (JsonSerializer<Date>) (d, t, c) -> new JsonPrimitive(d.getTime()))
			.registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, t, c) -> {
				JsonPrimitive p = json.getAsJsonPrimitive();
				if (p.isNumber()) {
					return new Date(p.getAsLong());
				}
				for (String pattern : DATE_PATTERNS) {
					try {
						return new SimpleDateFormat(pattern).parse(p.getAsString());
					} catch (java.text.ParseException e) {
						// 试下一个格式
					}
				}
				throw new JsonParseException("bad date: " + p);
			}).create();

	public static String toJson(Object object) {
		return GSON.toJson(object);
	}

	public static <T> T toObject(String json, Class<T> type) {
		return GSON.fromJson(json, type);
	}
}
