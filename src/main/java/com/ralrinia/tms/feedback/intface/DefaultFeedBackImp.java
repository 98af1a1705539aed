/*
 * Sends user feedback to a remote HTTP endpoint as a JSON object and reports the outcome through
 * an IResponse callback. With an attachment, commentReport starts a CreatLogFile thread that
 * captures logcat output into crash.log; when its listener fires, the file is read, compressed,
 * encoded, sent with the message and deleted. Without one, the message goes out directly on the
 * caller's thread with an empty log. init must run first because the context supplies the package
 * name and version in the request.
 */
package com.ralrinia.tms.feedback.intface;

import android.content.Context;
import android.util.Log;

import com.ralrinia.tms.feedback.listener.IResponse;
import com.ralrinia.tms.feedback.listener.LogFileListener;
import com.ralrinia.tms.feedback.tool.CommonUtil;
import com.ralrinia.tms.feedback.tool.CreatLogFile;
import com.ralrinia.tms.feedback.tool.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultFeedBackImp implements IFeedBack {
	/**
	 * Null until init; getResult reads the package name and version from it, and CreatLogFile uses
	 * it to build the log path.
	 */
	private Context mContext;
	private static final String TAG = "DefaultFeedBackImp";

	@Override
	public void commentReport(final String message, boolean isAttach,
			final IResponse response) {
		if (isAttach) {
			// Captures I-level logcat output in "time" format into crash.log with a 512 KB limit;
			// callUpload runs on CreatLogFile's checking thread once the file stops growing or
			// hits the limit.
			CreatLogFile creatLogFile = new CreatLogFile("crash.log", "", "I",
					"time", "512", mContext, new LogFileListener() {
						@Override
						public void callUpload(String filePath, String fileName) {
							FileInputStream inStream = null;
							// Stays false if any step throws, so the finally block reports
							// onFailed.
							boolean commflag = false;
							try {
								/**
								 * 压缩文件
								 */
								File file = new File(filePath + "/" + fileName);
								file.setReadable(true);
								file.setExecutable(true);
								inStream = new FileInputStream(file);
								String readInStream = Tools
										.readInStream(inStream);
								byte[] compressedStr = Tools
										.compress(readInStream);
								// If compression returns null, an empty log string is sent with
								// the message.
								String log = "";
								if (compressedStr != null) {
									log = Tools.encode(compressedStr);
								}
								commflag = sendToServer(message, log);
								// The file is deleted whether or not the upload succeeded.
								Log.i(TAG, "upload crash.log " + commflag
										+ " delete native file "
										+ file.delete());
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// One callback fires per attempt, even after an exception.
								if (commflag) {
									response.onSuccess();
								} else {
									response.onFailed();
								}
								if (inStream != null) {
									try {
										inStream.close();
									} catch (IOException e) {
									}
								}
							}
						}
					});
			// Returns at once; the response callback runs later on another thread.
			creatLogFile.start();
		} else {
			// Blocking network call on the calling thread.
			boolean commflag = sendToServer(message, null);
			if (commflag) {
				response.onSuccess();
			} else {
				response.onFailed();
			}
		}

	}

	/**
	 * Success means only that the server returned a non-empty body; its content is not inspected.
	 */
	private boolean sendToServer(String message, String log) {
		if (log == null) {
			log = "";
		}
		String responseJSON = getResult(message, log);
		if (responseJSON == null || responseJSON.equals("")) {
			return false;
		}
		return true;
	}

	/**
	 * Returns null if building the JSON fails, which sendToServer counts as failure.
	 */
	private String getResult(String text, String log) {
		JSONObject json1 = new JSONObject();
		try {
			json1.put("ifid", "AppIdea");
			json1.put("pkgName", CommonUtil.getAppPkgName(mContext));
			json1.put("text", text);
			json1.put("os", "Android");
			json1.put("sysVer", CommonUtil.getOsVersionString());
			json1.put("softVer", CommonUtil.getAppVersionName(mContext));
			// Seconds, not milliseconds: 12345 ms becomes 12.
			json1.put("time", System.currentTimeMillis() / 1000);
			json1.put("cliType", CommonUtil.getProductOsName());
			json1.put("log", log);
			json1.put("log-m", "0");
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}
		return getJsonString(json1, 60000);
	}

	/**
	 * 向服务器发送json字符串，返回服务器响应内容，出错时返回null。
	 * 
	 * @param json
	 * @param timeOutLimit
	 * @return
	 */
	private String getJsonString(JSONObject json, int timeOutLimit) {
		// Prints the whole payload, encoded log included, to standard output.
		System.out.println("send:" + json);
		if (timeOutLimit < 0) {
			timeOutLimit = 0;
		}
		URL url;
		HttpURLConnection conn = null;
		StringBuffer buffer = new StringBuffer();

		try {
			// 访问服务器地址
			url = new URL(
					"http://feedback.example/interface/clientService.jsp");
			// 打开连接
			conn = (HttpURLConnection) url.openConnection();
			// 添加消息头
			conn.setRequestProperty("Content-Type",
					"text/json; charset=UTF-8");
			// 设置超时时间
			conn.setConnectTimeout(timeOutLimit * 1000);
			// Enabling output makes the connection send the JSON as a POST body.
			conn.setDoOutput(true);
			Writer writer = new OutputStreamWriter(conn.getOutputStream(),
					"utf-8");
			writer.write(json.toString());
			writer.flush();
			conn.connect();
			InputStream u = conn.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(u,
					"utf-8"));
			String line = "";
			// Lines are joined without separators, so line breaks in the response are dropped.
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
		} catch (Exception e) {
			// Any connection, write or read failure returns null, which the caller reports as
			// failure.
			Log.e(TAG, "buffer is null...");
			e.printStackTrace();
			return null;
		}
		if (buffer.toString() == null) {
			Log.i(TAG, "buffer.toString is null...");
			return null;
		}
		return buffer.toString();
	}

	/**
	 * 获得消息头
	 */

	private Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "text/json; charset=UTF-8");
		return headers;
	}

	@Override
	public void init(Context context) {
		// Must be called before commentReport.
		mContext = context;
	}

}
