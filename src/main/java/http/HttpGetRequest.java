package http;

import logging.Log2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpGetRequest {
	
	/**
	 * The URL to connect to.
	 */
	private final String url;
	
	/**
	 * A map of parameters to append to the URL.
	 */
	private final Map<String, String> params;
	
	/**
	 * A map of HTTP headers to add to the request.
	 */
	private final Map<String, String> headers;

	/**
	 * Constructs a new HttpGetRequest.
	 * 
	 * @param url The base URL to use.
	 * @param params A map of parameters to append.
	 */
	public HttpGetRequest(String url, Map<String, String> params) {
		this.url = url;
		this.params = params;
		
		this.headers = new HashMap<String, String>();
	}
	
	/**
	 * Joins entries as key=value pairs separated by "&", in the map's iteration order, each key and
	 * value URL-encoded as UTF-8; a null value leaves an empty value, so {a=1, b=null} gives
	 * "a=1&b=". An empty map gives "".
	 */
	private String buildQuery(Map<String, String> params) throws IOException {
		StringBuilder query = new StringBuilder();
		
		Iterator<Map.Entry<String, String>> entries = params.entrySet().iterator();
		// no parameters give an empty query
		if(!entries.hasNext()) return query.toString();
		Map.Entry<String, String> entry = entries.next();
		StringBuilder q = new StringBuilder();
		q.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
		q.append("=");
		q.append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"));
		query.append(q.toString());
		
		while(entries.hasNext()) {
			entry = entries.next();
			q = new StringBuilder();
			q.append("&");
			q.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			q.append("=");
			q.append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"));
			query.append(q.toString());
		}
		
		return query.toString();
	}
	
	private String appendQuery(String url, Map<String, String> params) throws IOException {
		String query = this.buildQuery(params);
		
		if(query.isEmpty()) return url;
		
		if(url.contains("?")) {
			if(!url.endsWith("&")) {
				query = "&" + query;
			}
		} else {
			query = "?" + query;
		}
		
		url = url + query;
		return url;
	}
	
	/**
	 * Reads the specified stream.
	 * 
	 * @param stream The stream to read.
	 * @return A string containing the stream's contents.
	 * @throws IOException An error occured.
	 */
	private String readStream(InputStream stream) throws IOException {
		// The body is always decoded as UTF-8, whatever charset the response declares.
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
		char[] buffer = new char[8192];
		StringBuilder body = new StringBuilder();

		while(true) {
			int read = reader.read(buffer);
			if(read == -1) break;
			body.append(buffer, 0, read);
		}
		
		return body.toString();
	}
	
	/**
	 * Executes this request (synchronously).
	 * 
	 * @return An HttpResponse containing the response.
	 * @throws IOException An error occured.
	 */
	public HttpResponse execute() throws IOException {
		HttpsURLConnection con = null;
		
		InputStream is = null;
		
		int statusCode;
		String body = null;
		
		try {
			String url = this.appendQuery(this.url, this.params);

			Log2.getInstance().info("GET Request URL: " + url);
			
			// The cast means only https URLs work; any other scheme fails with a
			// ClassCastException.
			con = (HttpsURLConnection) new URL(url).openConnection();
			// Both timeouts are in milliseconds, 10 seconds each.
			con.setReadTimeout(10000);
			con.setConnectTimeout(10000);
			con.setRequestMethod("GET");
			
			// Headers must be added before connect(); request properties cannot be set on a
			// connected connection.
			Iterator<Map.Entry<String, String>> headers = this.headers.entrySet().iterator();
			while(headers.hasNext()) {
				Map.Entry<String, String> header = headers.next();
				con.addRequestProperty(header.getKey(), header.getValue());
			}
			
			con.connect();
			
			// For error statuses getInputStream throws, so execute ends with an IOException rather
			// than returning a response.
			statusCode = con.getResponseCode();
			is = con.getInputStream();
			
			if(is != null) {
				body = this.readStream(is);
			}
		} finally {
			// Runs on success and failure alike; the stream is closed before the connection is
			// released.
			if(is != null) {
				is.close();
			}
			
			if(con != null) {
				con.disconnect();
			}
		}
		
		return new HttpResponse(statusCode, body);
	}
	
	/**
	 * Add an HTTP header to the request.
	 * 
	 * @param name The header name.
	 * @param value The header value.
	 * @return This request, for chaining.
	 */
	public HttpGetRequest addHeader(String name, String value) {
		// A second header with the same name replaces the first.
		this.headers.put(name, value);
		return this;
	}
	
}
