// Stand-in for the maker's paas SDK SdkContext: the SDK's global settings (server address, timeout, session attributes).
package com.galmetra.paas.sdk.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SdkContext {
	/** 连接与读取超时（毫秒） */
	public static int connectionTimeout = 10000;
	/** 会话属性，"session_" 为当前会话id */
	public static Map<String, Object> attributes = Collections.synchronizedMap(new HashMap<String, Object>());
	/** 服务器地址，以 "/" 结尾 */
	public static String openServerUrl;
}
