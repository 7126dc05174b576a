// Stand-in server: a small HTTP server on 127.0.0.1 that answers the app's service calls (stubserver.impl.*) and serves files.
package stubserver;

import com.galmetra.paas.sdk.domain.SdkException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	/** 全JVM共用的服务器（Robolectric 的不同沙箱类加载器各有一份本类，共用一个端口） */
	private static final String GLOBAL = "stubserver.httpserver.";
	private static int port;
	private static HttpHandler handler;

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8686);
		System.out.println("Stub server on " + baseUrl() + " (files from " + Store.root() + "/stubs/stubserver/files)");
		Thread.currentThread().join();
	}

	/** 启动（可重复调用）；端口上已有本JVM另一类加载器的服务器时，改由本类处理请求 */
	public static void start(int p) throws IOException {
		Properties global = System.getProperties();
		synchronized (global.computeIfAbsent("stubserver.lock", k -> new Object())) {
			HttpServer server = (HttpServer) global.get(GLOBAL + p);
			if (server != null && handler != null && global.get(GLOBAL + p + ".handler") == handler) {
				return;
			}
			if (server == null) {
				server = bind(p);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stubserver");
					t.setDaemon(true);
					return t;
				}));
				server.start();
				global.put(GLOBAL + p, server);
			} else {
				server.removeContext("/");
			}
			if (handler == null) {
				handler = StubServer::handle;
			}
			server.createContext("/", handler);
			global.put(GLOBAL + p + ".handler", handler);
			port = p;
			Store.reset();
		}
	}

	/** 端口被另一进程占用时（如同时运行的另一测试JVM）等它释放，最多 stub.bindWait 毫秒（默认3分钟） */
	private static HttpServer bind(int p) throws IOException {
		long end = System.currentTimeMillis() + Long.getLong("stub.bindWait", 180000L);
		for (int tries = 0;; tries++) {
			try {
				return HttpServer.create(new InetSocketAddress("127.0.0.1", p), 50);
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				if (tries == 0) {
					System.err.println("stubserver: port " + p + " is busy, waiting");
				}
				try {
					Thread.sleep(2000);
				} catch (InterruptedException ie) {
					throw e;
				}
			}
		}
	}

	public static void stop() {
		Properties global = System.getProperties();
		synchronized (global.computeIfAbsent("stubserver.lock", k -> new Object())) {
			if (port != 0) {
				HttpServer server = (HttpServer) global.remove(GLOBAL + port);
				global.remove(GLOBAL + port + ".handler");
				if (server != null) {
					server.stop(0);
				}
				port = 0;
			}
		}
	}

	static String baseUrl() {
		return "http://127.0.0.1:" + (port == 0 ? 8686 : port) + "/";
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/service/")) {
				String[] parts = path.split("/");
				String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
				JsonObject answer = new JsonObject();
				try {
					answer.add("result", dispatch(parts[2], parts[3], body, ex.getRequestHeaders().getFirst("session_")));
				} catch (SdkException e) {
					answer.add("error", error(e.getErrorCode(), e.getServerDetailCauses()));
				} catch (Throwable e) {
					e.printStackTrace();
					Map<String, String> causes = new LinkedHashMap<String, String>();
					causes.put("status_code", "500");
					causes.put("message", "cause:" + e + ";");
					answer.add("error", error("sdk.server.error", causes));
				}
				send(ex, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/files/")) {
				file(ex, path.substring("/files/".length()));
			} else if (path.startsWith("/page/")) {
				String[] page = page(path.substring("/page/".length()), ex.getRequestURI().getQuery());
				if (page == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "text/html; charset=UTF-8", ("<html><body><h3>" + page[0].replace("&", "&amp;").replace("<", "&lt;")
							+ "</h3>" + page[1] + "</body></html>").getBytes(StandardCharsets.UTF_8));
				}
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	/**
	 * page/notice、page/survey?id=、page/micro_course?id=、page/micro_website?id= 与 page/tmc/<id>：
	 * 种子中该项的标题与正文（HTML），种子中没有时为 null
	 */
	private static String[] page(String kind, String query) {
		if (kind.equals("notice")) {
			JsonObject notice = Store.seed("home").getAsJsonObject().getAsJsonObject("notice");
			return new String[] { notice.get("title").getAsString(), notice.get("text").getAsString() };
		}
		String id = null;
		if (kind.startsWith("tmc/")) {
			id = kind.substring("tmc/".length());
			kind = "micro_course";
		}
		for (String param : query == null ? new String[0] : query.split("&")) {
			id = param.startsWith("id=") ? param.substring("id=".length()) : id;
		}
		boolean survey = kind.equals("survey");
		if (!survey && !kind.equals("micro_course") && !kind.equals("micro_website")) {
			return null;
		}
		JsonElement items = survey ? Store.seed("qsm").getAsJsonObject().get("surveys") : Store.seed("tmc").getAsJsonObject().get("courses");
		for (JsonElement item : items.getAsJsonArray()) {
			JsonObject o = item.getAsJsonObject();
			if (o.get("id").getAsString().equals(id)) {
				return survey ? new String[] { o.get("name").getAsString(), o.get("text").getAsString() }
						: new String[] { o.get("courseTitle").getAsString(), o.get("instruction").getAsString() };
			}
		}
		return null;
	}

	/** service/<接口名>/<方法名>：按名称和参数个数找到接口方法，调用 stubserver.impl.<接口名>Impl */
	private static JsonElement dispatch(String serviceName, String methodName, String body, String sid) throws Throwable {
		synchronized (Store.class) {
			Object impl;
			try {
				impl = Store.impl(serviceName);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			Class<?> service = null;
			for (Class<?> c = impl.getClass(); c != null && service == null; c = c.getSuperclass()) {
				for (Class<?> i : c.getInterfaces()) {
					if (i.getSimpleName().equals(serviceName)) {
						service = i;
					}
				}
			}
			JsonArray args = JsonParser.parseString(body.isEmpty() ? "[]" : body).getAsJsonArray();
			Method method = null;
			for (Method m : service == null ? new Method[0] : service.getMethods()) {
				if (m.getName().equals(methodName) && m.getParameterTypes().length == args.size()) {
					method = m;
				}
			}
			if (method == null) {
				throw Store.refuse("no such method " + serviceName + "." + methodName);
			}
			Type[] types = method.getGenericParameterTypes();
			Object[] values = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				values[i] = Store.GSON.fromJson(args.get(i), types[i]);
			}
			Store.session.set(sid);
			try {
				Object result = method.invoke(impl, values);
				return result == null ? JsonNull.INSTANCE : Store.GSON.toJsonTree(result, method.getGenericReturnType());
			} catch (InvocationTargetException e) {
				throw e.getCause();
			} finally {
				Store.session.remove();
			}
		}
	}

	private static JsonObject error(String code, Map<String, String> causes) {
		JsonObject error = new JsonObject();
		error.addProperty("code", code);
		error.add("causes", Store.GSON.toJsonTree(causes));
		return error;
	}

	/** files/<name>，支持 "Range: bytes=N-"（断点续传，回 206） */
	private static void file(HttpExchange ex, String name) throws IOException {
		File f = new File(Store.root() + "/stubs/stubserver/files", name);
		if (name.contains("..") || !f.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		long length = f.length();
		long start = 0;
		boolean partial = false;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = Pattern.compile("bytes=(\\d+)-").matcher(range == null ? "" : range);
		if (m.lookingAt()) {
			partial = true;
			start = Long.parseLong(m.group(1));
			if (start >= length) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				send(ex, 416, "text/plain", new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
		}
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(partial ? 206 : 200, head ? -1 : length - start);
		if (!head) {
			RandomAccessFile in = new RandomAccessFile(f, "r");
			try {
				in.seek(start);
				OutputStream out = ex.getResponseBody();
				byte[] b = new byte[8192];
				for (int n; (n = in.read(b)) > 0;) {
					out.write(b, 0, n);
				}
			} finally {
				in.close();
			}
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}
}
