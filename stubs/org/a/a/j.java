package org.a.a;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Stand-in for the SOAP client's SoapSerializationEnvelope (ksoap2, obfuscated as org.a.a.j), SOAP
 * 1.1: b is the request (an h), a the reply body read back (an h whose properties are nested h
 * objects or element text), p the .NET flag (request children in the operation's namespace).
 */
public class j {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** dotNet. */
	public boolean p;
	/** bodyOut. */
	public Object b;
	/** bodyIn. */
	public Object a;

	/** The request envelope, preceded by xmlVersionTag when not null. */
	public byte[] writeRequest(String xmlVersionTag) {
		StringBuilder xml = new StringBuilder();
		if (xmlVersionTag != null) {
			xml.append(xmlVersionTag);
		}
		xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		h request = (h) b;
		if (p) {
			xml.append('<').append(request.name).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
			writeProperties(xml, request);
			xml.append("</").append(request.name).append('>');
		} else {
			xml.append("<n0:").append(request.name).append(" xmlns:n0=\"").append(escape(request.namespace)).append("\">");
			writeProperties(xml, request);
			xml.append("</n0:").append(request.name).append('>');
		}
		xml.append("</soap:Body></soap:Envelope>");
		return xml.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void writeProperties(StringBuilder xml, h object) {
		for (int i = 0; i < object.propertyNames.size(); i++) {
			String name = object.propertyNames.get(i);
			Object value = object.propertyValues.get(i);
			xml.append('<').append(name).append('>');
			if (value instanceof h) {
				writeProperties(xml, (h) value);
			} else if (value != null) {
				xml.append(escape(value.toString()));
			}
			xml.append("</").append(name).append('>');
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Reads a reply envelope into a: the first element of the Body. A SOAP Fault is thrown as an
	 * IOException with its faultstring.
	 */
	public void readResponse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, null);
		int event = parser.next();
		while (!(event == XmlPullParser.START_TAG && "Body".equals(parser.getName()) && ENV.equals(parser.getNamespace()))) {
			if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("no SOAP Body in the reply");
			}
			event = parser.next();
		}
		a = null;
		if (parser.nextTag() == XmlPullParser.START_TAG) {
			boolean fault = "Fault".equals(parser.getName()) && ENV.equals(parser.getNamespace());
			h body = (h) readElement(parser, true);
			if (fault) {
				int index = body.propertyNames.indexOf("faultstring");
				throw new IOException("SOAP fault: " + (index < 0 ? "" : body.propertyValues.get(index)));
			}
			a = body;
		}
	}

	/**
	 * Reads the element the parser stands on, up to its end tag: an h of its child elements, or
	 * its text when it has none and asObject is false.
	 */
	private static Object readElement(XmlPullParser parser, boolean asObject) throws XmlPullParserException, IOException {
		h element = new h(parser.getNamespace(), parser.getName());
		boolean hasChildren = false;
		StringBuilder text = new StringBuilder();
		for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				hasChildren = true;
				element.b(parser.getName(), readElement(parser, false));
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		return (hasChildren || asObject) ? element : text.toString();
	}
}
