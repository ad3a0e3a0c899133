package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.kxml2.io.KXmlSerializer;

/**
 * XML-RPC client for one service URL. A call posts a methodCall with String, Integer and Boolean
 * parameters and returns the value of the methodResponse; a fault is thrown as ServerException, a
 * reply that is not XML-RPC as ProtocolException2.
 */
public final class Identity {
	private final String userName;

	public Identity(String userName) {
		this.userName = userName;
	}

	/**
	 * The service URL this client posts to.
	 */
	public final String getUserName() {
		return userName;
	}

	public final Object call(String method, Object[] params) {
		try {
			return invoke(method, params);
		} catch (IOException e) {
			throw Identity.<RuntimeException>rethrow(e);
		}
	}

	public final Object invoke(String method, Object[] params) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		KXmlSerializer xml = new KXmlSerializer();
		xml.setOutput(new OutputStreamWriter(body, "UTF-8"));
		xml.startDocument(null, null);
		xml.startTag(null, "methodCall");
		xml.startTag(null, "methodName").text(method).endTag(null, "methodName");
		xml.startTag(null, "params");
		for (int i = 0; params != null && i < params.length; i++) {
			xml.startTag(null, "param").startTag(null, "value");
			String type;
			String text;
			if (params[i] instanceof Integer) {
				type = "i4";
				text = params[i].toString();
			} else if (params[i] instanceof Boolean) {
				type = "boolean";
				text = ((Boolean) params[i]).booleanValue() ? "1" : "0";
			} else if (params[i] instanceof String) {
				type = "string";
				text = (String) params[i];
			} else {
				throw new IllegalArgumentException("Unsupported parameter " + params[i]);
			}
			xml.startTag(null, type).text(text).endTag(null, type);
			xml.endTag(null, "value").endTag(null, "param");
		}
		xml.endTag(null, "params");
		xml.endTag(null, "methodCall");
		xml.endDocument();
		byte[] request = body.toByteArray();

		HttpConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpConnection) Connector.open(userName, Connector.READ_WRITE);
			conn.setRequestMethod(HttpConnection.POST);
			conn.setRequestProperty("Content-Type", "text/xml");
			conn.setRequestProperty("Content-Length", String.valueOf(request.length));
			OutputStream out = conn.openOutputStream();
			out.write(request);
			out.close();
			if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
				throw new ProtocolException2("HTTP " + conn.getResponseCode() + " from " + userName);
			}
			in = conn.openInputStream();
			Slot parser = new Slot();
			parser.setInput(new InputStreamReader(in, "UTF-8"));
			return parseResponse(parser);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Reads a methodResponse: the value of its single param, or its fault.
	 */
	static Object parseResponse(Slot parser) {
		parser.nextTag();
		parser.require(2, null, "methodResponse");
		parser.nextTag();
		if ("fault".equals(parser.getName())) {
			parser.nextTag();
			Hashtable fault = (Hashtable) new XmlRpcValueParser(parser).parseValue();
			Object code = fault.get("faultCode");
			throw Identity.<RuntimeException>rethrow(new ServerException(
					code instanceof Integer ? ((Integer) code).intValue() : -1,
					(String) fault.get("faultString")));
		}
		parser.require(2, null, "params");
		if (parser.nextTag() != 2) {
			return null;
		}
		parser.require(2, null, "param");
		parser.nextTag();
		return new XmlRpcValueParser(parser).parseValue();
	}

	// Passes any exception on unchanged without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
