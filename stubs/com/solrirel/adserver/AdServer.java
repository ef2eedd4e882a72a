// Stand-in for the company's ad server (adnet): on loopback it answers NetworkHelper's calls from a small data set of its own, records impressions and clicks, and serves plain creatives (a shape with a word).
package com.solrirel.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class AdServer {

	// the creative of every full-screen house ad (320 x 480) and of the house banner (320 x 50): a plain shape with a word
	private static final byte[] CREATIVE = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAUAAAAHgAgMAAACp4lzXAAAADFBMVEWORK0sPlD///8/QGOqLw7QAAAFLklEQVR4Xu2cP4skRRiH63pEj1XBwODMOjvZSwxNFiYylgOXCyc3Mzao4D6AkfGEw0Z+hEUTQQMxWM6sA0FFM2W4Q27Xqbequqtrqrpn6lcDd/h7YLtr3pp+9q2uP9ssdN37TNWliQMoFOJQiPPqC98Iys0m+HAMN3oo3xsWh4dPh/CRXDzoi0OTAZ/67ve+2AsbwLczal/qhR/4Qhkf+4IXNl/5SBl/a1fwQjDBIUUv/NRXlLJ158UjOb31xVBVxt3b78nZZfh+UFXIM3tyQrjFfZutsFn6cDkvtZzsPXzz57CqkB/kJtoMK9xCfxOtsMIt9DfRCpdBvJiXchRhpVVWm4N0SpU+cb0iyf0T1RTykzmIsB3Fi7lvDiIUNY40VIR6FC9m6ODlKF6MjBsjrDRqbEuNzI7ICiyVFUrv1KBVFZvrMcJK49oOv5Nk2MbBUkxnnCTDSjPPdsZJMqzK6yHUcbCUqiuNh0IcCnEoxKEQh0IcCnEoxKEQh0IcCnEoxKEQh0IcCnEoxKEQh0IcCnEoxKEQh0IcCnEoxKEQh0IcCnEoxKEQh0IcCnEoxKEQh0IcCnEoxKEQh0IcCnEoxPkfCsOXyo/nbK1un8jL6Jc+dMIMz7X5bTAnzHAGe7vmqZ4hhTgU4lQXpqdes/HTbDfjRlteGHbLyLBcxewJr4xgo5r1ynwyPnW+eWLCqrkyIrsVx1XOmGzymfJv+K7l2Oi+SqkP7Sm3w0dS2ConSdZaclWp+JDQ1IvIOg5YUkKrad1PjjYOWFLCVo5Gq8NwRCb7lPAwMldmwkpq8pV5Zq/ZXu6NuBsb0lHYkhTeBo6VnRWXKxMWk5k4+T9XSeEzo7HcmsPo8q324SRJoVbP5ei5HYpKdXIMIyNSwvyvH9HGASElfB44U/WT7K02MYllRZagHJMZSJ5X8boy6UsKu/HHaC+iZj36GJMSDmg5jhWZOeyZFjrMgtuzDj/sMy3s3FkHsRmmhX5bnXYITV8wW7+KA3O3cG4cbrU2p8iyXcmf0iQzGaqbVRxRqbwH5oS79VCPvtXOzPVZYb+b0IBZirIcIEwmpOOA5wDhcUwLdRzw5C/L1xjcc4zDf/f+3jgKmBbKsjB8Rfelti/FTAvV2canabr2fLc2drtr9OhxbMzMTJFnwr2OPo/X3ICZDI/nMGHwZ2tyVKtDhfvoOOA5TNipXmEzTc4e4TChVtHqnW/4tHBlT7Jw+9W7CyoSTAvlwchf7h6ZjDjfYtm77/NlHB0Y/U+mD+0/TQiLx/MDO3xUzIcCpptcAIU4FOJQiEMhDoU4FOJQiEMhDoU4FOJQiEMhDoU4FOJQiEMhDoU4FOJQiEMhDoU4FOJQiEMhDoU4FOJQiEMhDoU4FOJQiEMhDoU4FOJQiEMhDoU4FOJQiEMhDoU4RqjjYCnm9amTZFiV10P4URws5R11ogy7OFiKeS3wJBmaplfBdMZJMsy/EXkknbLCRRQv5nr3s3ik1N1NXFPIn8rdw+txvBRpqQj1KF6MvPwpwkpzT4afCLtRvBgZLSKsNLKloSL8d1xRytoczLCpNW7MqHFT7zqMl2LnhxV+E1aUYje6sMK/wopS7OvxVlilV9ZylE5Rd1/bTwiLP+Tk1sMKN9HtFeKEFW6i2wjBCV9c9xWFLFp7dkK8zX53FC/8zVeU8r07217e9fMnPlLGu7+6gs8QTbFPx2eo7h5/62MFXPzoS32G6pcv++LRXDzoi+ZNf0+01c7hhHughcIqDE2uBIU4FOK8+sL/AE+wvc5mJM2TAAAAAElFTkSuQmCC");
	private static final byte[] BANNER = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAUAAAAAyAgMAAABQY+pHAAAADFBMVEWORK0sPlD///8yP1cr5AwPAAABGUlEQVR4Xu2XPWrDQBBGx4sDRgRyhS2NKze+RxrFKVL4KHMUlUancWPjUkdIEYQhsFjawqAvI3bCLCE2eqAf3sBjJW2jWUl5cSjMlJ9oLLyUtEVn40gfqGxssr9D94XGxiH/ClFYmYJ2Hi644hWjG5IIFhWaFIngDbdHM4I2qObvg0VVk6t52T1zXeFQIBmkgnhBy3hT4EwgHQzs/Wl3Du/hjRiHP0kHL01/igcPJyJzFCK+P3Vv8QReIL3Cnri/F2hFVMEmfg7fMg4EVMF2Fy/NQI6gClKLYhxVsN+FHZ4HVkYVdHUIbt9o9rUueI578BIYBxKvKGw8qVb4G6agnSlo5w6Cz2hsrPOv8BuNjcqFvD+PPPv3/8tXBxkv8uC39tcAAAAASUVORK5CYII=");

	private static final String GTM = "https://play.google.com/store/apps/details?id=com.solrirel.guessthemovie&referrer=adnet";
	private static final String LOGO = "https://play.google.com/store/apps/details?id=com.solrirel.logoninja&referrer=adnet";

	// the data set: the network's apps, the DFP settings and the ad DNA (house ads and vendor weights per ad type)
	private static final String APPS = "{'error':false,'data':['think','guessthemovie','logoninja']}";
	private static final String DFP = "{'apps':[{'code':'think','name':'Think','urlscheme':'think://','package':'com.solrirel.think'},"
			+ "{'code':'gtm','name':'Guess The Movie','urlscheme':'guessthemovie://','package':'com.solrirel.guessthemovie'}]}";
	private static final String DNA = "{'error':false,'dna':{'up':'URL/creatives/',"
			+ "'ha':{'i':{'f':0.5,'o':[{'id':'i1','appId':'gtm','resource':'i1.png','link':'" + GTM + "','weight':0.6,'sha1':'SHA1'},"
			+ "{'id':'i2','appId':'logoninja','resource':'i2.png','link':'" + LOGO + "','weight':0.4,'sha1':'SHA1'}]},"
			+ "'b':{'f':1,'o':[{'id':'b1','appId':'gtm','resource':'b1.png','link':'" + GTM + "','bannerUrl':'" + GTM + "&banner=1','weight':1,'sha1':'BANNER_SHA1'}]},"
			+ "'f':{'f':0.5,'o':[{'id':'f1','appId':'logoninja','resource':'f1.png','link':'" + LOGO + "','weight':1,'sha1':'SHA1'}]},"
			+ "'s':{'f':0,'o':[]},"
			+ "'n':{'f':1,'o':[{'id':'n1','appId':'gtm','resource':'n1.png','link':'" + GTM + "','weight':1,'sha1':'SHA1','reward':25}]}},"
			+ "'ta':{'i':{'f':1,'o':[{'v':'Heyzap','f':0.7},{'v':'fan','f':0.3}]},'b':{'f':1,'o':[{'v':'dfp','f':1}]},"
			+ "'f':{'f':1,'o':[{'v':'Flurry','f':1}]},'s':{'f':0,'o':[]},'n':{'f':1,'o':[{'v':'AdColony','f':1}]}}}}";

	public final List<String> impressions = new CopyOnWriteArrayList<String>();
	public final List<String> clicks = new CopyOnWriteArrayList<String>();
	public final List<String> installedApps = new CopyOnWriteArrayList<String>();
	// the paths asked for, in order
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	// the ad DNA answer; a test may change it, and null answers 404
	public volatile String dna;

	private final HttpServer server;

	private AdServer(String url) throws Exception {
		dna = DNA.replace("URL", url).replace("BANNER_SHA1", sha1(BANNER)).replace("SHA1", sha1(CREATIVE));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(url).getPort()), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange);
				} catch (JSONException e) {
					send(exchange, 400, new byte[0]);
				}
			}
		});
		server.start();
	}

	private static String sha1(byte[] data) throws Exception {
		StringBuilder sha1 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(data))
			sha1.append(String.format("%02x", b));
		return sha1.toString();
	}

	// url: the app's setting adnet_server_url
	public static AdServer start(String url) throws Exception {
		return new AdServer(url);
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException, JSONException {
		String path = exchange.getRequestURI().getPath();
		requests.add(path);
		String query = exchange.getRequestURI().getQuery();
		String json = null;
		byte[] body = read(exchange.getRequestBody());
		if (path.equals("/apps")) {
			json = APPS;
		} else if (path.equals("/apps/installed")) {
			JSONArray apps = new JSONArray(new String(body, "UTF-8"));
			installedApps.clear();
			for (int i = 0; i < apps.length(); i++)
				installedApps.add(apps.getString(i));
			json = "{'error':false}";
		} else if (path.equals("/dna")) {
			json = dna;
		} else if (path.equals("/dfp")) {
			json = DFP;
		} else if (path.equals("/impression")) {
			impressions.add(param(query, "ad"));
			json = "{'error':false}";
		} else if (path.equals("/click")) {
			clicks.add(param(query, "ad") + "/" + param(query, "app"));
			json = "{'error':false}";
		} else if (path.startsWith("/creatives/") && path.endsWith(".png")) {
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			send(exchange, 200, path.startsWith("/creatives/b") ? BANNER : CREATIVE);
			return;
		}
		if (json == null)
			send(exchange, 404, new byte[0]);
		else
			send(exchange, 200, json.replace('\'', '"').getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int status, byte[] data) throws IOException {
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1)
			data.write(buffer, 0, count);
		return data.toByteArray();
	}

	private static String param(String query, String name) throws IOException {
		for (String pair : query.split("&"))
			if (pair.startsWith(name + "="))
				return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
		return null;
	}

	// run alone: reads the address from the app's setting adnet_server_url
	public static void main(String[] args) throws Exception {
		String values = new String(Files.readAllBytes(Paths.get("src/main/res/values/adnet.xml")), "UTF-8");
		Matcher m = Pattern.compile("name=\"adnet_server_url\">([^<]+)<").matcher(values);
		m.find();
		start(m.group(1));
		System.out.println("ad server stand-in on " + m.group(1));
	}
}
