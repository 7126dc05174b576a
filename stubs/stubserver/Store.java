// Stand-in server's store framework: seed data, sessions, refusals, file URLs and the service impl instances.
package stubserver;

import com.galmetra.paas.sdk.domain.SdkException;
import com.galmetra.paas.sdk.util.JsonUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Store {
	/** 服务端与客户端同一种 JSON 规则（日期为毫秒） */
	public static final Gson GSON = JsonUtil.GSON;

	private static JsonObject seedRoot;
	private static final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	private static final Map<String, Object> impls = new HashMap<String, Object>();
	/** 当前请求的会话id（由请求头 session_ 设置） */
	static final ThreadLocal<String> session = new ThreadLocal<String>();

	/** 项目根目录：系统属性 stub.root，默认工作目录 */
	static String root() {
		return System.getProperty("stub.root", System.getProperty("user.dir"));
	}

	/** seed.json 中某区域的数据（副本） */
	public static synchronized JsonElement seed(String area) {
		if (seedRoot == null) {
			try {
				byte[] bytes = Files.readAllBytes(Paths.get(root(), "stubs", "stubserver", "seed.json"));
				seedRoot = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
			} catch (IOException e) {
				throw new IllegalStateException("cannot read seed.json under " + root(), e);
			}
		}
		JsonElement element = seedRoot.get(area);
		return element == null ? JsonNull.INSTANCE : element.deepCopy();
	}

	/** 回到种子状态：清空会话，服务实现在下次调用时从种子重建 */
	public static synchronized void reset() {
		sessions.clear();
		impls.clear();
	}

	public static String openSession(String userId) {
		String sid = UUID.randomUUID().toString();
		sessions.put(sid, userId);
		return sid;
	}

	public static void closeSession(String sid) {
		if (sid != null) {
			sessions.remove(sid);
		}
	}

	/** 当前请求会话的用户id，无会话时为 null */
	public static String currentUserId() {
		String sid = session.get();
		return sid == null ? null : sessions.get(sid);
	}

	/** 需要登录的调用的用户id：没有会话或会话未知时以会话过期拒绝 */
	public static String userId() {
		String userId = currentUserId();
		if (userId == null) {
			throw new SdkException(SdkException.SESSION_EXPIRED, null, null);
		}
		return userId;
	}

	/** 服务器报告的错误：抛出它 */
	public static RuntimeException refuse(String cause) {
		Map<String, String> causes = new LinkedHashMap<String, String>();
		causes.put("status_code", "500");
		causes.put("message", "cause:" + cause + ";");
		return new SdkException("sdk.open.server.error", causes, null);
	}

	/** stubs/stubserver/files/<name> 的地址 */
	public static String fileUrl(String name) {
		return StubServer.baseUrl() + "files/" + name;
	}

	/** 本服务器上另一服务的实现（同一实例，同一请求会话） */
	public static <T> T service(Class<T> type) {
		try {
			return type.cast(impl(type.getSimpleName()));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 服务实现实例 stubserver.impl.<接口名>Impl，每次启动/重置一个 */
	public static synchronized Object impl(String serviceName) throws ReflectiveOperationException {
		Object impl = impls.get(serviceName);
		if (impl == null) {
			impl = Class.forName("stubserver.impl." + serviceName + "Impl").getConstructor().newInstance();
			impls.put(serviceName, impl);
		}
		return impl;
	}
}
