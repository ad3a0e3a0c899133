/*
 * Wraps an HttpConnection and resolves its status code, headers and body stream lazily, on the
 * first call to any public accessor. Status and headers normally come from the connection itself.
 * When the connection reports 100, the class reads the next status line and header block from the
 * raw input stream and stores the headers in a table. That stream is then left at the start of the
 * body.
 */
package app.messaging;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

public final class HttpResponse {
   /**
    * Non-null only after the 100 path parsed the headers itself; while null, header and length
    * lookups go to the connection.
    */
   private Hashtable headers;
   /**
    * -1 means the status has not been fetched yet; each public accessor tests it and fetches the
    * status before doing anything else.
    */
   private int responseCode = -1;
   private InputStream stream;
   private final StringBuffer buffer = new StringBuffer();
   private final HttpConnection connection;

   public HttpResponse(HttpConnection connection) {
      this.connection = connection;
   }

   public final DataInputStream getDataInputStream() throws IOException {
      if (this.responseCode == -1) {
         this.fetchResponseCode();
      }

      if (this.stream == null) {
         this.stream = this.connection.openDataInputStream();
      }

      // A plain stream opened by the 100 path is wrapped, so reading continues right after the
      // parsed headers.
      return this.stream instanceof DataInputStream ? (DataInputStream)this.stream : new DataInputStream(this.stream);
   }

   public final int fetchResponseCode() throws IOException {
      this.responseCode = this.connection.getResponseCode();
      if (this.responseCode != 100) {
         return this.responseCode;
      }

      // a 100 Continue answer is followed by the real status line and headers
      this.stream = this.connection.openInputStream();
      String responseStatus;
      if ((responseStatus = this.readLine()) == null) {
         throw new IOException("Response Null");
      }

      int index;
      if ((index = responseStatus.indexOf(" ")) < 0) {
         throw new IOException("HTTPA " + responseStatus);
      }

      // Example: "HTTP/1.1 200 OK" leaves "200 OK", which is cut at the next space to "200"; a
      // non-numeric code throws NumberFormatException to the caller.
      String status = responseStatus.substring(index + 1);
      if ((index = status.indexOf(" ")) > 0) {
         status = status.substring(0, index);
      }

      this.responseCode = Integer.parseInt(status);
      this.headers = new Hashtable();

      String line;
      // readLine returns an empty string both for a blank line and at end of stream, so either one
      // ends the header block.
      while((line = this.readLine()) != null && line.trim().length() > 0) {
         // Lines without a colon are skipped, a repeated name keeps its last value, and names keep
         // their case, so getHeader must match it exactly.
         if ((index = line.indexOf(":")) >= 0) {
            String key = line.substring(0, index);
            String value = line.substring(index + 1).trim();
            this.headers.put(key, value);
         }
      }

      return this.responseCode;
   }

   /**
    * Casts each byte straight to a char, drops every carriage return and stops at a line feed.
    */
   private String readLine() throws IOException {
      this.buffer.setLength(0);

      int c;
      while((c = this.stream.read()) != -1) {
         if (c != '\r') {
            if (c == '\n') {
               break;
            }

            this.buffer.append((char)c);
         }
      }

      if (this.buffer.length() > 0) {
         String data = this.buffer.toString();
         this.buffer.setLength(0);
         return data;
      } else {
         return "";
      }
   }

   /**
    * Returns -1 when reading fails, the header is absent or its value does not parse.
    */
   public final long getContentLength() {
      try {
         if (this.responseCode == -1) {
            this.fetchResponseCode();
         }

         if (this.headers == null) {
            return this.connection.getLength();
         }

         String length = this.getHeader("Content-Length");
         return null != length ? Long.parseLong(length.trim()) : -1L;
      } catch (IOException e) {
         return -1L;
      } catch (NumberFormatException e) {
         return -1L;
      }
   }

   public final String getHeader(String name) throws IOException {
      if (this.responseCode == -1) {
         this.fetchResponseCode();
      }

      return null == this.headers ? this.connection.getHeaderField(name) : (String)this.headers.get(name);
   }
}
