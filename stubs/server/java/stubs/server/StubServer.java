// Stand-in for the exchange server (the project's stub server), not the real server.
package stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.java_websocket.SSLSocketChannel2;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The project's stub exchange server: HTTP on 127.0.0.1 plus a wss websocket server on 127.0.0.1.
 * State is kept in memory (State), seeded from stub-seed.json; each area adds its paths through
 * a Routes class listed in start().
 */
public class StubServer {
	private static final String DATA_DIR = "stubs/server/data/";
	private static final String STORE_PASS = "stubserver";

	private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
	private final State state = new State();
	private final JSONObject seedData;
	private HttpServer http;
	private ExecutorService httpExecutor;
	private ExecutorService sslExecutor;
	private Wss wss;

	private StubServer(JSONObject seedData) {
		this.seedData = seedData;
	}

	public static StubServer start(int httpPort, int wssPort) {
		try {
			StubServer server = new StubServer(JSON.parseObject(new String(readData("stub-seed.json"), StandardCharsets.UTF_8)));
			// Each area's paths, one line each.
			new PublicRoutes().register(server);
			new AccountRoutes().register(server);
			new MoneyRoutes().register(server);
			new MarketRoutes().register(server);
			new EnvelopeRoutes().register(server);
			new RecordRoutes().register(server);
			new RaiseRoutes().register(server);
			new TradingRoutes().register(server);
			new MarketTabRoutes().register(server);

			server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
			server.http.createContext("/", server::serve);
			server.httpExecutor = Executors.newCachedThreadPool(StubServer::daemon);
			server.http.setExecutor(server.httpExecutor);
			server.http.start();

			server.wss = new Wss(new InetSocketAddress("127.0.0.1", wssPort));
			server.sslExecutor = Executors.newSingleThreadExecutor(StubServer::daemon);
			server.wss.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(sslContext(), server.sslExecutor) {
				// TLS 1.2 only: with TLS 1.3 the library's websocket client (the app's) mostly never
				// opens.
				@Override
				public ByteChannel wrapChannel(SocketChannel channel, SelectionKey key) throws IOException {
					SSLEngine e = sslcontext.createSSLEngine();
					e.setUseClientMode(false);
					e.setEnabledProtocols(new String[] { "TLSv1.2" });
					return new SSLSocketChannel2(channel, e, exec, key);
				}
			});
			server.wss.start();
			awaitListening(server.wss);
			return server;
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public String wssUrl() {
		return "wss://127.0.0.1:" + wss.getPort();
	}

	public void stop() {
		http.stop(0);
		httpExecutor.shutdownNow();
		try {
			wss.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		sslExecutor.shutdownNow();
	}

	/** Sets the handler of a path and returns the one it replaces (a test puts that back). */
	public Handler route(String path, Handler h) {
		return routes.put(path, h);
	}

	/** Sends a text frame to every websocket client connected with this resource path. */
	public void push(String streamPath, String message) {
		for (Map.Entry<WebSocket, String> e : wss.paths.entrySet()) {
			if (e.getValue().equals(streamPath) && e.getKey().isOpen()) {
				e.getKey().send(message);
			}
		}
	}

	/** How many websocket clients are connected with this resource path (for tests). */
	public int clients(String streamPath) {
		int n = 0;
		for (Map.Entry<WebSocket, String> e : wss.paths.entrySet()) {
			if (e.getValue().equals(streamPath) && e.getKey().isOpen()) {
				n++;
			}
		}
		return n;
	}

	public JSONObject seed(String key) {
		return seedData.getJSONObject(key);
	}

	public JSONArray seedArray(String key) {
		return seedData.getJSONArray(key);
	}

	public State state() {
		return state;
	}

	/** What the real server would send by SMS and the like: printed on the console. */
	public static void log(String s) {
		System.out.println("[stub-server] " + s);
	}

	public static void main(String[] args) throws Exception {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
				args.length > 1 ? Integer.parseInt(args[1]) : 8453);
		System.out.println(server.baseUrl());
		System.out.println(server.wssUrl());
		System.out.println("ready");
		Thread.currentThread().join();
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Handler h = routes.get(ex.getRequestURI().getPath());
			if (h == null) {
				reply = Reply.status(404, "no such path");
			} else {
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				reply = h.handle(new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(),
						ex.getRequestURI().getRawQuery(), body,
						type != null && type.contains("x-www-form-urlencoded")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.status(500, String.valueOf(e));
		}
		ex.getResponseHeaders().set("Content-Type", reply.contentType);
		ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	}

	/** A file of the data dir: from the class path (test resources) or from the working directory. */
	private static byte[] readData(String name) throws IOException {
		InputStream in = StubServer.class.getResourceAsStream("/" + name);
		if (in == null) {
			in = new FileInputStream(new File(DATA_DIR + name));
		}
		try (InputStream i = in) {
			return i.readAllBytes();
		}
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(new java.io.ByteArrayInputStream(readData("stub-server.jks")), STORE_PASS.toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STORE_PASS.toCharArray());
		SSLContext sc = SSLContext.getInstance("TLS");
		sc.init(kmf.getKeyManagers(), null, null);
		return sc;
	}

	/** WebSocketServer.start() binds on its own thread; wait until its (private) channel is bound. */
	private static void awaitListening(Wss wss) throws Exception {
		java.lang.reflect.Field f = WebSocketServer.class.getDeclaredField("server");
		f.setAccessible(true);
		for (int i = 0; i < 250; i++) {
			ServerSocketChannel channel = (ServerSocketChannel) f.get(wss);
			if (channel != null && channel.socket().isBound()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new IllegalStateException("wss server not listening");
	}

	/** The websocket side: remembers each client's resource path for push(). */
	private static class Wss extends WebSocketServer {
		final Map<WebSocket, String> paths = new ConcurrentHashMap<WebSocket, String>();

		Wss(InetSocketAddress address) {
			super(address);
		}

		@Override
		public void onOpen(WebSocket conn, ClientHandshake handshake) {
			paths.put(conn, handshake.getResourceDescriptor());
		}

		@Override
		public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			paths.remove(conn);
		}

		@Override
		public void onMessage(WebSocket conn, String message) {
		}

		@Override
		public void onError(WebSocket conn, Exception ex) {
			if (conn == null) {
				ex.printStackTrace();
			} else {
				paths.remove(conn);
			}
		}
	}
}
