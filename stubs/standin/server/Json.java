package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Stands in for the JSON library of the app's messaging server: a small reader and writer for the
 * JSON the app exchanges with it (the server runs on the JDK alone, which has none). Objects are
 * Maps in key order, arrays Lists, numbers Long or Double.
 */
final class Json {
	private final String text;
	private int pos;

	private Json(String text) {
		this.text = text;
	}

	/** Reads one JSON value; anything else is an IllegalArgumentException. */
	static Object parse(String text) {
		Json reader = new Json(text);
		Object value = reader.value();
		reader.skipSpace();
		if (reader.pos != text.length()) {
			throw reader.error();
		}
		return value;
	}

	/** A JSON object of the given keys and values, in that order. */
	static Map<String, Object> object(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/** The JSON text of a Map, List, String, Number, Boolean or null. */
	static String write(Object value) {
		StringBuilder out = new StringBuilder();
		write(out, value);
		return out.toString();
	}

	private static void write(StringBuilder out, Object value) {
		if (value instanceof Map) {
			out.append('{');
			String separator = "";
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				out.append(separator);
				quote(out, entry.getKey().toString());
				out.append(':');
				write(out, entry.getValue());
				separator = ",";
			}
			out.append('}');
		} else if (value instanceof List) {
			out.append('[');
			String separator = "";
			for (Object item : (List<?>) value) {
				out.append(separator);
				write(out, item);
				separator = ",";
			}
			out.append(']');
		} else if (value instanceof String) {
			quote(out, (String) value);
		} else {
			out.append(value);
		}
	}

	private static void quote(StringBuilder out, String s) {
		out.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		out.append('"');
	}

	private Object value() {
		skipSpace();
		if (pos >= text.length()) {
			throw error();
		}
		switch (text.charAt(pos)) {
		case '{':
			return object();
		case '[':
			return array();
		case '"':
			return string();
		default:
			for (Object literal : new Object[] { Boolean.TRUE, Boolean.FALSE, null }) {
				String word = String.valueOf(literal);
				if (text.startsWith(word, pos)) {
					pos += word.length();
					return literal;
				}
			}
			return number();
		}
	}

	private Map<String, Object> object() {
		Map<String, Object> map = new LinkedHashMap<>();
		pos++;
		skipSpace();
		if (take('}')) {
			return map;
		}
		do {
			skipSpace();
			if (pos >= text.length() || text.charAt(pos) != '"') {
				throw error();
			}
			String key = string();
			skipSpace();
			expect(':');
			map.put(key, value());
			skipSpace();
		} while (take(','));
		expect('}');
		return map;
	}

	private List<Object> array() {
		List<Object> list = new ArrayList<>();
		pos++;
		skipSpace();
		if (take(']')) {
			return list;
		}
		do {
			list.add(value());
			skipSpace();
		} while (take(','));
		expect(']');
		return list;
	}

	private String string() {
		StringBuilder s = new StringBuilder();
		pos++;
		while (pos < text.length()) {
			char c = text.charAt(pos++);
			if (c == '"') {
				return s.toString();
			}
			if (c != '\\' || pos >= text.length()) {
				s.append(c);
				continue;
			}
			char escaped = text.charAt(pos++);
			switch (escaped) {
			case 'b': s.append('\b'); break;
			case 'f': s.append('\f'); break;
			case 'n': s.append('\n'); break;
			case 'r': s.append('\r'); break;
			case 't': s.append('\t'); break;
			case 'u':
				if (pos + 4 > text.length()) {
					throw error();
				}
				s.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
				pos += 4;
				break;
			default: s.append(escaped);
			}
		}
		throw error();
	}

	private Number number() {
		int start = pos;
		while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
			pos++;
		}
		String number = text.substring(start, pos);
		try {
			return number.matches("-?\\d+") ? (Number) Long.valueOf(number) : Double.valueOf(number);
		} catch (NumberFormatException e) {
			throw error();
		}
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private boolean take(char c) {
		if (pos < text.length() && text.charAt(pos) == c) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(char c) {
		if (!take(c)) {
			throw error();
		}
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("Invalid JSON at position " + pos + ".");
	}
}
