// Stand-in for the maker's paas SDK ServiceManager: a service proxy that calls the server over HTTP (JSON POST); an expired session also broadcasts close_all_activity to the app.
package com.galmetra.paas.sdk.core;

import android.content.Intent;

import com.galmetra.android.mc.storage.ApplicationCache;
import com.galmetra.paas.sdk.domain.SdkException;
import com.galmetra.paas.sdk.util.JsonUtil;
import com.galmetra.paas.sdk.util.SdkContext;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class ServiceManager {

	@SuppressWarnings("unchecked")
	public static <T> T getService(final Class<T> serviceInterface) {
		return (T) Proxy.newProxyInstance(serviceInterface.getClassLoader(), new Class<?>[] { serviceInterface },
				(proxy, method, args) -> {
					if (method.getDeclaringClass() == Object.class) {
						switch (method.getName()) {
						case "equals": return proxy == args[0];
						case "hashCode": return System.identityHashCode(proxy);
						default: return serviceInterface.getSimpleName() + "Proxy";
						}
					}
					return call(serviceInterface.getSimpleName(), method, args);
				});
	}

	private static Object call(String serviceName, Method method, Object[] args) {
		JsonArray body = new JsonArray();
		Type[] types = method.getGenericParameterTypes();
		for (int i = 0; args != null && i < args.length; i++) {
			body.add(JsonUtil.GSON.toJsonTree(args[i], types[i]));
		}
		String answer;
		try {
			answer = post(SdkContext.openServerUrl + "service/" + serviceName + "/" + method.getName(), body.toString());
		} catch (IOException e) {
			throw new SdkException("sdk.http.request.failed", null, e);
		}
		JsonObject json;
		try {
			json = JsonParser.parseString(answer).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new SdkException("sdk.http.request.failed", null, e);
		}
		JsonElement error = json.get("error");
		if (error != null && error.isJsonObject()) {
			JsonObject err = error.getAsJsonObject();
			Map<String, String> causes = JsonUtil.GSON.fromJson(err.get("causes"),
					new TypeToken<java.util.LinkedHashMap<String, String>>() {}.getType());
			String code = err.get("code").getAsString();
			if (SdkException.SESSION_EXPIRED.equals(code) && ApplicationCache.context != null) {
				// 会话过期：通知应用回到登录页
				ApplicationCache.context.sendBroadcast(
						new Intent("close_all_activity").setPackage(ApplicationCache.context.getPackageName()));
			}
			throw new SdkException(code, causes, null);
		}
		JsonElement result = json.get("result");
		Class<?> type = method.getReturnType();
		if (type == void.class || result == null || result.isJsonNull()) {
			// 基本类型不能为null，给默认值
			return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
		}
		return JsonUtil.GSON.fromJson(result, method.getGenericReturnType());
	}

	private static String post(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(SdkContext.connectionTimeout);
			conn.setReadTimeout(SdkContext.connectionTimeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			Object session = SdkContext.attributes == null ? null : SdkContext.attributes.get("session_");
			if (session != null) {
				conn.setRequestProperty("session_", session.toString());
			}
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
