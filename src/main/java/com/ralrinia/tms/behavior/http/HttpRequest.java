/*
 * Sends a JSON body by HTTP POST and returns the response body as a string, with an empty string
 * standing for any failure.
 */
package com.ralrinia.tms.behavior.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 行为统计 发送数据至服务器
 *
 */
public class HttpRequest {

	private static final String TAG = "HttpRequest";
	
	public static String doPost(String json, Map<String, String> headers, String url){
		Log.d(TAG, "send:"+json );
		Log.d(TAG, "Tcip:"+headers.get("Tcip") );
		Log.d(TAG, "Ttag:"+headers.get("Ttag") );
		HttpURLConnection httpConn = null;
		StringBuffer result = new StringBuffer();
		try {
			URL u = new URL(url);
			httpConn = (HttpURLConnection) u.openConnection();
			// Connecting and reading each give up after 60 000 ms.
			httpConn.setConnectTimeout(60 * 1000);
			httpConn.setReadTimeout(60 * 1000);
			httpConn.setDoOutput(true);
			// Headers must be set before the output stream is opened, because opening it starts
			// the request.
			if (headers != null && !headers.isEmpty()) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					httpConn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			httpConn.setRequestMethod("POST");
			// The body is sent as UTF-8. getOutputStream already opens the connection, so the
			// later connect call does nothing more.
			OutputStream out = httpConn.getOutputStream();
			out.write(json.getBytes("utf-8"));
			out.flush();
			out.close();
			httpConn.connect();
			BufferedReader br = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "utf-8"));
			char[] chrs = new char[8192];
			int len = -1;
			while (-1 != (len = br.read(chrs))) {
				result.append(new String(chrs, 0, len));
			}
			br.close();

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (httpConn != null) {
				httpConn.disconnect();
			}
			httpConn = null;
		}
		Log.d(TAG, "response:"+result.toString());
		return result.toString();
	}

}
