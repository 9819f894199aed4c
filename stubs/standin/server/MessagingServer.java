package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/*
 * Stands in for the app's messaging server, the host that NativeService's server settings name,
 * over plain HTTP on 127.0.0.1:
 * - JSON web methods: POST <base>/<any path>/<Name> (the last path segment is the method), answered
 *   200 {"d":<value>} exactly; a malformed request or an unknown method is a 500 {"Message":...};
 * - the SOAP 1.1 update check (GetVersionInfo, MMSGetVersionInfo): any POST with a SOAPAction
 *   header, answered from this server's version setting;
 * - attachments: PUT <base>/attachments/<uid> stores the bytes of an upload slot that
 *   GetUploadAttachmentUrl handed out, GET serves them back.
 * Standalone: java -cp target/classes standin.server.MessagingServer [port, default 8181]
 */
public class MessagingServer {
	private static final String JSON_TYPE = "application/json; charset=utf-8";
	private static final String XML_TYPE = "text/xml; charset=utf-8";
	private static final Pattern CHARSET = Pattern.compile("charset=([\\w.:-]+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern OPERATION = Pattern.compile("<(?:\\w+:)?((?:MMS)?GetVersionInfo)(?:\\s+xmlns(?::\\w+)?=\"([^\"]*)\")?");
	private static final Pattern VERSION = Pattern.compile("<(?:\\w+:)?version>([^<]*)<");

	private final HttpServer http;
	private final ExecutorService executor;
	private final Service service;

	private String versionNumber = "1.0";
	private String downloadUrl = "";
	private int updateType = 1;

	/** Binds 127.0.0.1:port (0 = any free port); start() begins serving. */
	public MessagingServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		executor = Executors.newCachedThreadPool(task -> {
			Thread thread = new Thread(task, "standin-messaging-server");
			thread.setDaemon(true);
			return thread;
		});
		http.setExecutor(executor);
		http.createContext("/", this::handle);
		service = new Service(getBaseUrl());
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** "http://127.0.0.1:<port>", without a trailing slash. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/** The ids GetSubscriptionProductID answers. */
	public void setProductIds(String lifetime, String monthly, String yearly) {
		service.setProductIds(lifetime, monthly, yearly);
	}

	/** The free allowance GetTrial counts the bytes sent against, and the trial's length in days. */
	public void setTrial(long allowanceBytes, int days) {
		service.setTrial(allowanceBytes, days);
	}

	/**
	 * The latest version: a client reporting an older version gets updateType (1 new version, 2
	 * forced update, 3 blocked), any other 0 (no new version).
	 */
	public synchronized void setVersionInfo(String versionNumber, String downloadUrl, int updateType) {
		this.versionNumber = versionNumber;
		this.downloadUrl = downloadUrl;
		this.updateType = updateType;
	}

	/**
	 * The activation text last made for a number by CreateValidateMdnRequest and not yet used, as
	 * the real service also sends it by SMS; null when there is none.
	 */
	public String activationText(String mdn) {
		return service.activationText(mdn);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String method = exchange.getRequestMethod();
			String name = path.substring(path.lastIndexOf('/') + 1);
			byte[] body = readAll(exchange.getRequestBody());
			if (path.startsWith("/attachments/")) {
				Service.Upload upload = service.upload(name);
				if (method.equals("PUT") && service.storeUpload(name, body)) {
					reply(exchange, 200, "text/plain", name.getBytes(StandardCharsets.UTF_8));
				} else if (method.equals("GET") && upload != null && upload.data != null) {
					String mime = Service.mimeType(upload.filename);
					reply(exchange, 200, mime == null ? "application/octet-stream" : mime, upload.data);
				} else {
					reply(exchange, 404, "text/plain", "No such attachment.".getBytes(StandardCharsets.UTF_8));
				}
			} else if (method.equals("POST") && exchange.getRequestHeaders().containsKey("SOAPAction")) {
				soap(exchange, new String(body, StandardCharsets.UTF_8));
			} else if (method.equals("POST")) {
				json(exchange, name, new String(body, charset(exchange)));
			} else {
				reply(exchange, 404, "text/plain", "Not found.".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			exchange.close();
		}
	}

	/** The request's charset; without one ISO-8859-1, as the app's plain StringEntity encodes. */
	private static Charset charset(HttpExchange exchange) {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Matcher matcher = CHARSET.matcher(type == null ? "" : type);
		return matcher.find() ? Charset.forName(matcher.group(1)) : StandardCharsets.ISO_8859_1;
	}

	@SuppressWarnings("unchecked")
	private void json(HttpExchange exchange, String name, String request) throws IOException {
		String reply;
		int code = 200;
		try {
			Object parsed = Json.parse(request);
			if (!(parsed instanceof Map)) {
				throw new IllegalArgumentException("A JSON object is expected.");
			}
			reply = "{\"d\":" + Json.write(service.call(name, (Map<String, Object>) parsed)) + "}";
		} catch (RuntimeException e) {
			code = 500;
			reply = Json.write(Json.object("Message", String.valueOf(e.getMessage())));
		}
		reply(exchange, code, JSON_TYPE, reply.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * GetVersionInfo (namespace serverUrl, with password, did, os, version) or MMSGetVersionInfo
	 * (with Password only), answered in .NET style: <XResponse><XResult><status>1</status>
	 * <downloadUrl/><versionNumber/><updateType/></XResult></XResponse>. Other requests get a
	 * SOAP fault.
	 */
	private void soap(HttpExchange exchange, String request) throws IOException {
		Matcher operation = OPERATION.matcher(request);
		String content;
		int code = 200;
		if (operation.find()) {
			String name = operation.group(1);
			String namespace = operation.group(2) == null ? "" : operation.group(2);
			Matcher version = VERSION.matcher(request);
			String result;
			synchronized (this) {
				int type = version.find() && newer(versionNumber, version.group(1)) ? updateType : 0;
				result = "<status>1</status><downloadUrl>" + escape(downloadUrl) + "</downloadUrl><versionNumber>"
						+ escape(versionNumber) + "</versionNumber><updateType>" + type + "</updateType>";
			}
			content = "<" + name + "Response xmlns=\"" + escape(namespace) + "\"><" + name + "Result>" + result + "</" + name
					+ "Result></" + name + "Response>";
		} else {
			code = 500;
			content = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown operation.</faultstring></soap:Fault>";
		}
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>" + content + "</soap:Body></soap:Envelope>";
		reply(exchange, code, XML_TYPE, envelope.getBytes(StandardCharsets.UTF_8));
	}

	/** Whether dotted version a is above b, part by part ("1.10" > "1.9"). */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\D+");
		String[] y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
			long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	/** Every reply has a body and a Content-Length. */
	private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
	}

	public static void main(String[] args) throws IOException {
		MessagingServer server = new MessagingServer(args.length > 0 ? Integer.parseInt(args[0]) : 8181);
		server.start();
		System.out.println("Messaging server stand-in at " + server.getBaseUrl());
	}
}
