/*
 * Fetches an HTTP response lazily from a wrapped HttpConnection. The first call to getHeader,
 * getContentLength or getInputStream asks the connection for the status code. When that code is
 * 100, the reader opens the input stream itself and parses the next status line and headers into a
 * table keyed by lower-cased name. Otherwise every lookup goes straight to the connection. A
 * responseCode of -1 means the response has not been fetched yet, and the shared inputStream lets
 * the body be read from where header parsing stopped.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public final class HttpResponseReader {

	public InputStream inputStream;
	private HttpConnection connection;
	private Hashtable headers;
	private StringBuffer lineBuffer;
	private int responseCode;
	private static boolean isOpen = true;

	public HttpResponseReader(HttpConnection connection) {
		this.connection = connection;
		this.lineBuffer = new StringBuffer();
		// -1 makes the first read fetch the response
		this.responseCode = -1;
	}

	/**
	 * The name is lower-cased to match how readResponse stores keys, so lookups in the parsed
	 * table ignore case: "Content-Length" finds "content-length". When no table was parsed, the
	 * connection answers instead.
	 */
	public final String getHeader(String name) throws IOException { if (isOpen) {
			if (responseCode == -1) {
				readResponse();
			}
			if (headers == null) {
				return this.connection.getHeaderField(name);
			}
			return (String)this.headers.get(name.toLowerCase());
		}
		return "";
	}

	public final long getContentLength() { if (isOpen) {
			try {
				if (this.responseCode == -1) {
					readResponse();
				}
				if (this.headers == null) {
					return ((ContentConnection)this.connection).getLength();
				}
				String contentLength;
				// Integer.parseInt limits the value to int range. A larger or malformed value
				// throws NumberFormatException, which is caught below and turned into -1.
				if ((contentLength = getHeader("Content-Length")) == null) {
					return -1L;
				}
				return Integer.parseInt(contentLength);
			}
			catch (IOException ignored) {}
			catch (NumberFormatException ignored) {}
		}
		return -1L;
	}

	// On a "100 Continue" answer the real status line and headers are read from the stream.
	private int readResponse() throws IOException { if (isOpen) {
			this.responseCode = this.connection.getResponseCode();
			if (this.responseCode != 100) {
				return this.responseCode;
			}

				this.inputStream = ((InputConnection)this.connection).openInputStream();
			String statusLine;
			if ((statusLine = readLine()) == null) {
				throw new IOException("Response Null");
			}
			int statusStart;
			if ((statusStart = statusLine.indexOf(" ")) < 0) {
				throw new IOException(new StringBuffer().append("HTTPA ").append(statusLine).toString());
			}
			String statusValue;
			int statusEnd;
			// For "HTTP/1.1 200 OK" the first space is at 8, so statusValue becomes "200 OK". The
			// next space is at 3, which leaves "200". A line with no text after the code keeps the
			// whole remainder.
			if ((statusEnd = (statusValue = statusLine.substring(statusStart + 1)).indexOf(" ")) > 0) {
				statusValue = statusValue.substring(0, statusEnd);
			}
			this.responseCode = Integer.parseInt(statusValue);
			this.headers = new Hashtable();
			String line;
			// readLine also returns an empty string at end of stream, so this loop stops on a
			// blank line or when the stream ends. Lines without a colon are skipped, and a
			// repeated name keeps its last value.
			while (((line = readLine()) != null) && (line.trim().length() > 0)) {

					int separatorPos;
				if ((separatorPos = line.indexOf(":")) < 0) {
					continue;
				}
				String headerName = line.substring(0, separatorPos);
				String headerValue = line.substring(separatorPos + 1).trim();
				this.headers.put(headerName.toLowerCase(), headerValue);
			}
			return this.responseCode;
		}
		return 999;
	}

	public final InputStream getInputStream() throws IOException { if (isOpen) {
			if (this.responseCode == -1) {
				readResponse();
			}
			if (this.inputStream == null) {
				this.inputStream = ((InputConnection)this.connection).openInputStream();
			}
			return this.inputStream;
		}
		return null;
	}

	private String readLine() throws IOException {
		this.lineBuffer.setLength(0);
		char c;
		// end of stream: read() returns -1, which becomes 65535 as a char
		while ((c = (char)this.inputStream.read()) != 65535) {
			if (c == '\r')
				continue;
			if (c == '\n')
				break;
			this.lineBuffer.append(c);
		}

		if (this.lineBuffer.length() > 0) {
			String line = this.lineBuffer.toString();
			this.lineBuffer.setLength(0);
			return line;
		}
		return "";
	}

	/**
	 * HttpConnection accepts request properties only before it connects, so call this before any
	 * getter that fetches the response.
	 */
	public final void setHeader(String headerName, String headerValue) throws IOException { if (isOpen)
			this.connection.setRequestProperty(headerName, headerValue);
	}
}
