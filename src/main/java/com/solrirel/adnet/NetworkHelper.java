package com.solrirel.adnet;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.BasicHttpEntity;
import org.json.JSONArray;

public class NetworkHelper {

	private static NetworkHelper instance = null;

	private String serverUrl;

	public static NetworkHelper getInstance(Context context) {
		if (instance == null)
			instance = new NetworkHelper();
		instance.serverUrl = context.getString(R.string.adnet_server_url);
		return instance;
	}

	public String FetchAppList() {
		return call("GET", "/apps", null);
	}

	public String SubmittAppList(List<String> installedApps) {
		return call("POST", "/apps/installed", new JSONArray(installedApps).toString());
	}

	public String requestAdDNA() {
		return call("GET", "/dna", null);
	}

	public String getDFPSettings() {
		return call("GET", "/dfp", null);
	}

	public String LogImpression(String adId) {
		return call("POST", "/impression?ad=" + Uri.encode(adId), "");
	}

	public String LogAdClicked(String adId, String appId) {
		return call("POST", "/click?ad=" + Uri.encode(adId) + "&app=" + Uri.encode(appId), "");
	}

	public HttpEntity getS3Command(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		BasicHttpEntity entity = new BasicHttpEntity();
		entity.setContent(conn.getInputStream());
		entity.setContentLength(conn.getContentLengthLong());
		return entity;
	}

	private String call(String method, String path, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + path).openConnection();
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1)
				response.write(buffer, 0, count);
			in.close();
			return response.toString("UTF-8");
		} catch (IOException e) {
			Utils.debugLog("NetworkHelper", method + " " + path + " failed: " + e);
			return null;
		}
	}
}
