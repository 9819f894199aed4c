package standin.mmsc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.eldetor.pro.mms.pdu.MmsParts;
import com.eldetor.pro.mms.pdu.MmsResponse;
import com.eldetor.pro.mms.protocol.MmsParser;
import com.eldetor.pro.mms.protocol.MmsPdu;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/*
 * Stands in for the carrier's MMSC (the MMS relay/server that the APN's MMSC URL, the app's "mmsurl"
 * setting, names), over plain HTTP on 127.0.0.1, per OMA-MMS-ENC 1.2:
 * - POST <url> of an M-Send.req (application/vnd.wap.mms-message): its parts are stored for the
 *   recipient (the To address without "/TYPE=PLMN"), answered 200 with an M-Send.conf (status Ok);
 * - GET <url>/msg/<id>: the stored message as an M-Retrieve.conf (multipart/related); unknown id 404.
 * For tests: getMessages(recipient) for assertions, store(...) to make an incoming message, and
 * notification(message) for the M-Notification.ind that a WAP push carries to the phone.
 * The app's own MmsParser reads the posted PDU (one To per request, as the app sends).
 * Standalone: java -cp <classes> standin.mmsc.MmscServer [port, default 8282]
 */
public class MmscServer {
	private static final String MMS_TYPE = "application/vnd.wap.mms-message";

	/** One body part: MIME type (without parameters), content location (may be null), data. */
	public static final class Part {
		public final String contentType;
		public final String contentLocation;
		public final byte[] data;

		public Part(String contentType, String contentLocation, byte[] data) {
			this.contentType = contentType;
			this.contentLocation = contentLocation;
			this.data = data;
		}
	}

	/** A stored message; addresses are without "/TYPE=PLMN", subject "" when none. */
	public static final class Message {
		public final String id;
		public final String contentLocation;
		public final String transactionId;
		public final String from;
		public final String to;
		public final String subject;
		public final long date;
		public final List<Part> parts;

		Message(String id, String contentLocation, String from, String to, String subject, List<Part> parts) {
			this.id = id;
			this.contentLocation = contentLocation;
			this.transactionId = "T" + id;
			this.from = from;
			this.to = to;
			this.subject = subject == null ? "" : subject;
			this.date = System.currentTimeMillis() / 1000;
			this.parts = Collections.unmodifiableList(new ArrayList<Part>(parts));
		}
	}

	private final HttpServer http;
	private final ExecutorService executor;
	private final Map<String, Message> messages = new LinkedHashMap<String, Message>();
	private int nextId = 1;

	/** Binds 127.0.0.1:port (0 = any free port); start() begins serving. */
	public MmscServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		executor = Executors.newCachedThreadPool(task -> {
			Thread thread = new Thread(task, "standin-mmsc");
			thread.setDaemon(true);
			return thread;
		});
		http.setExecutor(executor);
		http.createContext("/mmsc", this::handle);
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

	/** The MMSC URL, "http://127.0.0.1:<port>/mmsc". */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/mmsc";
	}

	/** The messages stored for the recipient ("/TYPE=PLMN" ignored), oldest first. */
	public synchronized List<Message> getMessages(String recipient) {
		String to = strip(recipient);
		List<Message> list = new ArrayList<Message>();
		for (Message m : messages.values()) {
			if (m.to.equals(to)) {
				list.add(m);
			}
		}
		return list;
	}

	/** Stores a message as if posted to the MMSC; its content location is <url>/msg/<id>. */
	public synchronized Message store(String from, String to, String subject, Part... parts) {
		String id = String.valueOf(nextId++);
		Message m = new Message(id, getUrl() + "/msg/" + id, strip(from), strip(to), subject, Arrays.asList(parts));
		messages.put(id, m);
		return m;
	}

	/**
	 * The M-Notification.ind for a stored message, the body of the WAP push (intent extra "data",
	 * type application/vnd.wap.mms-message): class personal, expiry 7 days, size and content location.
	 */
	public byte[] notification(Message m) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(0x8C);
		o.write(0x82);
		o.write(0x98);
		text(o, m.transactionId);
		o.write(0x8D);
		o.write(0x92);
		from(o, m.from);
		o.write(0x8A);
		o.write(0x80);
		o.write(0x8E);
		longInteger(o, retrieveConf(m).length);
		ByteArrayOutputStream v = new ByteArrayOutputStream();
		v.write(0x81);
		longInteger(v, 7 * 24 * 3600);
		o.write(0x88);
		valueLength(o, v);
		o.write(0x83);
		text(o, m.contentLocation);
		return o.toByteArray();
	}

	/** M-Retrieve.conf: headers, then a multipart/related body with each part's type, location, data. */
	private static byte[] retrieveConf(Message m) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(0x8C);
		o.write(0x84);
		o.write(0x98);
		text(o, m.transactionId);
		o.write(0x8D);
		o.write(0x92);
		o.write(0x8B);
		text(o, m.id);
		o.write(0x85);
		longInteger(o, m.date);
		from(o, m.from);
		o.write(0x97);
		text(o, m.to + "/TYPE=PLMN");
		if (m.subject.length() > 0) {
			o.write(0x96);
			text(o, m.subject);
		}
		o.write(0x84);
		o.write(0xB3); // application/vnd.wap.multipart.related
		uintvar(o, m.parts.size());
		for (Part part : m.parts) {
			ByteArrayOutputStream headers = new ByteArrayOutputStream();
			text(headers, part.contentType);
			if (part.contentLocation != null) {
				headers.write(0x8E);
				text(headers, part.contentLocation);
			}
			uintvar(o, headers.size());
			uintvar(o, part.data.length);
			o.write(headers.toByteArray(), 0, headers.size());
			o.write(part.data, 0, part.data.length);
		}
		return o.toByteArray();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (exchange.getRequestMethod().equals("POST") && path.equals("/mmsc")) {
				MmsPdu pdu = MmsParser.parse(readAll(exchange.getRequestBody()));
				if (pdu.getMessageType() != 0x80) {
					respond(exchange, 400, new byte[0]);
					return;
				}
				List<Part> parts = new ArrayList<Part>();
				MmsParts body = ((MmsResponse) pdu).getBody();
				for (int i = 0; i < body.getPartCount(); i++) {
					byte[] name = body.getPart(i).getName();
					parts.add(new Part(new String(body.getPart(i).getContentType(), StandardCharsets.UTF_8),
							name == null ? null : new String(name, StandardCharsets.UTF_8), body.getPart(i).getData()));
				}
				Message m = store(pdu.getFrom().getString(), decode(pdu.getHeaderBytes(0x97)), decode(pdu.getHeaderBytes(0x96)), parts.toArray(new Part[0]));
				// M-Send.conf: same transaction id, response status Ok, the message id
				ByteArrayOutputStream o = new ByteArrayOutputStream();
				o.write(0x8C);
				o.write(0x81);
				o.write(0x98);
				text(o, decode(pdu.getHeaderBytes(0x98)));
				o.write(0x8D);
				o.write(0x92);
				o.write(0x92);
				o.write(0x80);
				o.write(0x8B);
				text(o, m.id);
				respond(exchange, 200, o.toByteArray());
				return;
			}
			Message m;
			synchronized (this) {
				m = path.startsWith("/mmsc/msg/") ? messages.get(path.substring(10)) : null;
			}
			if (exchange.getRequestMethod().equals("GET") && m != null) {
				respond(exchange, 200, retrieveConf(m));
			} else {
				respond(exchange, 404, new byte[0]);
			}
		} catch (RuntimeException e) {
			respond(exchange, 400, new byte[0]);
		}
	}

	private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", MMS_TYPE);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream os = exchange.getResponseBody();
			os.write(body);
		}
		exchange.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			data.write(buf, 0, n);
		}
		return data.toByteArray();
	}

	/** An address without its "/TYPE=..." suffix. */
	private static String strip(String address) {
		int i = address.toUpperCase().indexOf("/TYPE=");
		return i < 0 ? address : address.substring(0, i);
	}

	/** A header's text; an Encoded-string-value with a charset (Char-set, text, NUL) as UTF-8 text. */
	private static String decode(byte[] value) {
		if (value.length == 0 || value[value.length - 1] != 0) {
			return new String(value, StandardCharsets.UTF_8);
		}
		int start = (value[0] & 0x80) != 0 ? 1 : 1 + value[0];
		if (start < value.length - 1 && value[start] == 0x7F) {
			start++;
		}
		return new String(value, start, value.length - 1 - start, StandardCharsets.UTF_8);
	}

	/** From: Value-length, then Address-present-token and the address as a PLMN number, or Insert-address-token. */
	private static void from(ByteArrayOutputStream o, String from) {
		ByteArrayOutputStream v = new ByteArrayOutputStream();
		if (from.length() > 0) {
			v.write(0x80);
			text(v, from + "/TYPE=PLMN");
		} else {
			v.write(0x81);
		}
		o.write(0x89);
		valueLength(o, v);
	}

	/** Value-length (short length or 31 + uintvar) followed by the value. */
	private static void valueLength(ByteArrayOutputStream o, ByteArrayOutputStream v) {
		if (v.size() <= 30) {
			o.write(v.size());
		} else {
			o.write(31);
			uintvar(o, v.size());
		}
		o.write(v.toByteArray(), 0, v.size());
	}

	/** Text-string, quoted with 0x7F when the first octet has the high bit, NUL-terminated. */
	private static void text(ByteArrayOutputStream o, String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		if (b.length > 0 && (b[0] & 0x80) != 0) {
			o.write(0x7F);
		}
		o.write(b, 0, b.length);
		o.write(0);
	}

	private static void longInteger(ByteArrayOutputStream o, long n) {
		int len = 1;
		while (len < 8 && (n >>> (8 * len)) != 0) {
			len++;
		}
		o.write(len);
		for (int i = len - 1; i >= 0; i--) {
			o.write((int) (n >>> (8 * i)) & 0xFF);
		}
	}

	private static void uintvar(ByteArrayOutputStream o, long n) {
		for (int shift = 63 / 7 * 7; shift > 0; shift -= 7) {
			if ((n >>> shift) != 0) {
				o.write((int) ((n >>> shift) & 0x7F) | 0x80);
			}
		}
		o.write((int) (n & 0x7F));
	}

	public static void main(String[] args) throws IOException {
		MmscServer server = new MmscServer(args.length > 0 ? Integer.parseInt(args[0]) : 8282);
		server.start();
		System.out.println("MMSC stand-in at " + server.getUrl());
	}
}
