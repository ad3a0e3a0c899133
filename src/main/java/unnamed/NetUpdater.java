/*
 * Static helper that POSTs identifying headers to a host and reads back a result string. The
 * result comes from the ZenviLor_Result response header, or else from the base64-decoded body. A
 * non-null result is cached in lastResult for getLastResult. openPlatformUrl hands a URL to the
 * platform and ends the MIDlet.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.midlet.MIDlet;

public final class NetUpdater 
{
	private static String lastResult;
	
	private NetUpdater()
	{
	}
	
	/**
	 * Returns 3 when no result was obtained, 0 when it starts with http, and 1 otherwise. On 302,
	 * the first body is opened and closed, then the same POST is repeated on a new connection to
	 * the same host URL. Any other non-200 code just opens and closes the body and yields 3.
	 */
	public static short postRequest(String host, MIDlet midlet, String ServiceVersion, String subno) throws SecurityException, IOException
	{
		String parseResult = null;
		HttpConnection pollConn = null;
		HttpConnection getConn = null;
		InputStream in = null;
		try {
			int RESULTCODE = 0;
			pollConn = (HttpConnection)Connector.open(host);
			pollConn.setRequestMethod("POST");
			// Headers must be set before getResponseCode, which sends the request.
			setRequestProperties(pollConn, midlet, ServiceVersion, subno);
			RESULTCODE = pollConn.getResponseCode();
			if (RESULTCODE == 302) {
				in = null;
				in = ((InputConnection)pollConn).openInputStream();
				in.close();
				getConn = (HttpConnection)Connector.open(host);
				getConn.setRequestMethod("POST");
				setRequestProperties(getConn, midlet, ServiceVersion, subno);
				RESULTCODE = getConn.getResponseCode();
				if (RESULTCODE == 200){
					parseResult = decodeResponse(new HttpResponseReader(getConn));
				}
			} else if (RESULTCODE == 200) {
				parseResult = decodeResponse(new HttpResponseReader(pollConn));
			} else {				
				InputStream is = null;
				is = ((InputConnection)pollConn).openInputStream();
				is.close();		
			}
			if (parseResult == null) {
				return 3;
			} else if (parseResult.startsWith("http")) {
				lastResult = parseResult;
				return 0;
			}
			lastResult = parseResult;
			return 1;
		} finally {
			try{
				if (pollConn != null)
					pollConn.close();
			} catch (Exception e) {}
			try{
				if (getConn != null)
					getConn.close();
			} catch (Exception e) {}
		}    		
	}
	
	/**
	 * Only HttpResponseReader and HttpConnection are handled; any other type is logged and yields
	 * null. Exceptions, such as a negative length failing the array allocation, are logged and
	 * leave parseResult as the header value or null.
	 */
	private static String decodeResponse(Object obj) {
		String parseResult = null;
		InputStream stream = null;
		ErrorReporter.log("Inside decodeResponseString");
		try {
			if (obj instanceof HttpResponseReader) 
			{
				HttpResponseReader xHttp = (HttpResponseReader)obj;
				parseResult = xHttp.getHeader("ZenviLor_Result");
				ErrorReporter.log("checkUpdateResult XHttp = " + parseResult);
				if (parseResult == null) {
					if ((stream = xHttp.getInputStream()) != null) {
						int time = 0;
						byte data[] = null;
						int datLen = (int) xHttp.getContentLength();
						data = new byte[datLen];
						int alon;
						// Reads single bytes until the content length is reached or the stream
						// ends; a short stream leaves trailing zero bytes that are still decoded.
						while ((time < datLen) && ((alon = stream.read()) > -1)) 
						{
							data[time] = (byte)alon;
							time++;
						}
						parseResult = Base64Codec.decode(data, 0 ,data. length);
					}
				}
			} 
			else if (obj instanceof HttpConnection) 
			{
				HttpConnection conn= (HttpConnection)obj;
				parseResult = conn.getHeaderField("ZenviLor_Result");
				ErrorReporter.log("checkUpdateResult HttpConnection= " + parseResult);
				if (parseResult == null) {
					if ((stream = ((InputConnection)conn).openInputStream()) != null) {
						int i = 0;
						byte[] data;
						int filelen = (int) ((ContentConnection)conn).getLength();
						data = new byte[filelen];
						int alon;
						while ((i < filelen) && (alon = stream.read()) > -1 ) 
						{
							data[i] = (byte)alon;
							i++;
						}
						parseResult= Base64Codec.decode(data, 0 , data.length); 	
					}
				}
			} 
			else 
			{
			    ErrorReporter.log("type error inside decodeResponseString()"); 	  	
			}
		} catch (Exception e) {
		    ErrorReporter.log("exception inside decodeResponseString()"); 		
		} finally {
	    	try 
	    	{
	    		if (stream != null)
		    		stream.close();
	    	} catch (Exception exp) {/*Nothing to do*/}
		}
		return parseResult;
	}


	/**
	 * On success the MIDlet is destroyed after the request; if the platform cannot handle the URL,
	 * false is returned and the MIDlet keeps running.
	 */
	public static boolean openPlatformUrl(String homepage, MIDlet midlet)
	{
		try 
		{
			midlet.platformRequest(homepage);
			midlet.notifyDestroyed();
			return true;
		} 
		catch (ConnectionNotFoundException exp) 
		{
			exp.printStackTrace();
			return false;
		}
	}
	
	public static String getLastResult()
	{
		return lastResult;
	}
	
	/**
	 * Values come from getAppProperty. If any of them or either argument is null, a
	 * RuntimeException is thrown that the IOException handler does not catch, so it also leaves
	 * postRequest.
	 */
	private static void setRequestProperties(Object conn, MIDlet midlet, String ServiceVersion, String subno) throws IOException 
	{	
		try {
			String pid = midlet.getAppProperty("X-PID");
			String version = midlet.getAppProperty("MIDlet-Version");
			String language = midlet.getAppProperty("X-Language");
			if (pid == null || version == null || language == null || ServiceVersion == null || subno == null) {
				throw new RuntimeException("Required AppProperty not found");
			}
			else if (conn instanceof HttpResponseReader) 
			{
				((HttpResponseReader)conn).setHeader("X-PID", pid);
				((HttpResponseReader)conn).setHeader("X-Version", version);
				((HttpResponseReader)conn).setHeader("X-Language", language);
				((HttpResponseReader)conn).setHeader("mCool_ServiceVersion", ServiceVersion);
				((HttpResponseReader)conn).setHeader("Subno", subno);
			} 
			else if (conn instanceof HttpConnection) 
			{
				((HttpConnection)conn).setRequestProperty("X-PID", pid);
				((HttpConnection)conn).setRequestProperty("X-Version", version);
				((HttpConnection)conn).setRequestProperty("X-Language",language);
				((HttpConnection)conn).setRequestProperty("mCool_ServiceVersion", ServiceVersion);
				((HttpConnection)conn).setRequestProperty("Subno", subno);				
			}
		} catch (IOException e) {
			throw new IOException("exception inside setConnProperty()");
		}
	}	
}
