// Stand-in for the game's server (the Think backend ThinkApi talks to): an HTTP server on loopback answering every call from its own small data set and keeping what it is sent.
package com.solrirel.think.server;

import android.app.AppGlobals;

import com.solrirel.think.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call is a POST of form fields to /&lt;ThinkApi method name&gt;; files are GETs of their path.
 * Start it with {@link #start()} (it listens on the port of the think_server_url setting), stop it with {@link #stop()};
 * {@link #received(String)} gives the form fields of every call of that name it was sent, plus "ts", the server time (seconds) of the call.
 */
public class ThinkServerStandIn {

	private static final int LATEST_DATA_VERSION = 2;
	private static final long PERCENTILES_UPDATED = 1420070400L;
	private static final String PERCENTILES = "{'1':82.5,'2':64.0,'3':41.5,'4':23.0,'5':9.5}";
	private static final int[] DAILY_REWARDS = {10, 15, 20, 25, 30, 40, 50, 60, 80, 100};
	private static final String SERVER_GIFTS = "[{'_id':'sg1','snm':'Think','gt':'Hint','gv':3},{'_id':'sg2','snm':'Think','gt':'Hint','gv':2}]";
	private static final String NEWS = "[{'_id':1,'hd':'Welcome to Think','st':'How to play','ar':'news/news1.html','pt':1420070400},"
			+ "{'_id':2,'hd':'Chapter 5 is out','st':'New pictures to solve','ar':'news/news2.html','pt':1422748800}]";
	private static final String UPDATES = "[{'update_no':1,'file':'updates/Postcard.png'}]";
	private static final String STORE = "[{'i':'com.solrirel.think.inapp.packof3hints','p':'$1.99','n':'Pack of 3 hints','d':'A pack of 3 hints.','a':'hints3.png','hg':3,'cg':0,'s':1,'os':false,'eaf':false,'epr':false,'epl':false,'pt':'consumable','en':'Store-Hints','ep':['PC','HR']},"
			+ "{'i':'com.solrirel.think.inapp.premium','p':'$4.99','n':'Go Premium!','d':'10 Hints and No Ads','a':'premium.png','hg':10,'cg':0,'s':2,'os':false,'eaf':true,'epr':true,'epl':false,'pt':'non-consumable','en':'Store-Premium','ep':['PC','HR']},"
			+ "{'i':'com.solrirel.think.inapp.unlimited','p':'$39.99','n':'Premium Unlimited','d':'Unlimited Hints and No Ads','a':'platinum.png','hg':0,'cg':0,'s':3,'os':false,'eaf':true,'epr':false,'epl':true,'pt':'non-consumable','en':'Store-Unlimited','ep':['PC','HR']},"
			+ "{'i':'com.solrirel.think.inapp.credits1000','p':'$0.99','n':'1000 Credits','d':'A pack of 1000 credits.','a':'credits.png','hg':0,'cg':1000,'s':4,'os':false,'eaf':false,'epr':false,'epl':false,'pt':'consumable','en':'Store-Purchase1kCredits','ep':['PC','CRC']}]";
	private static final int NEW_LEVEL = 5;
	private static final String NEW_LEVEL_NAME = "Chapter 5";
	private static final String[] NEW_LEVEL_FILES = {"questions/l5_moonlight.json", "questions/l5_snowman.json",
			"images/l5_moon.png", "images/l5_light.png", "images/l5_snow.png", "images/l5_man.png"};
	private static final String NEW_LEVEL_SERIES = "{'questions':{'0':'l5_moonlight.json','1':'l5_snowman.json'},"
			+ "'notes':{'0':{'event':'before','ques_seq':'0','message':'Chapter 5\\nPictures from the server.','font':{'color':'#000000','size':18}}}}";
	private static final String LATER_LEVEL_SERIES = "{'questions':{'0':'q1_sunflower.json'},'notes':{}}";
	// the new chapter's pictures (NEW_LEVEL_FILES[2..5], at their 290 x 290 frame) and the update's postcard: a plain shape each
	private static final String[] NEW_LEVEL_IMAGES = {
			"iVBORw0KGgoAAAANSUhEUgAAASIAAAEiAQMAAABncE31AAAABlBMVEUAAADJ1v/BeZkUAAAAAXRSTlMAQObYZgAAA25JREFUeF7tmL1u1EAQgPccBEFCBDoKBH4ESko/yj1C6KjQlpR5BB7FoqLkERwqygRRBJTLkfnZ2ZmJvd5riBD7Fevx+PN6dtaX6C6ERqPRaDQajcY/wegTIWzc+aOr2+G8d1lnnVzgYd/Z9JE5e/STjpt3H03eWtcpON6MKh3M1K9z+CGHwVqbScVUIKOtVyoOJ/pEW5OK7ZmyzN0hvFSxsk5zCBzFHGdLZxF1V7b0E5CnOczWNicJ1Vix7jwwhLcSifVEUsJDicR6IylhE1OULLu7zDYFycqzK16kIFmS0MitydqmhEYKS1Y6t2z5yJZ9ZYVUB1sz3QJSYWzNdAtIhbE1pLxjoANZucuOng5kyT55uHy6vlB8CA/oQNYzdcHAHSJrm/OOiCNZFM8x4IiW//OkoEaitbjE2z8rOKKwuMS0SLQWl5gWiVav844IA1qDTjsGGNCKOu3oYQCr0AiuGaxCI7gVYPCWzoMXwaLOLSBtL7SLiwart3lHDCuVC2ANPmkYAlnRph19QKvYVFpbt1oa9GlFYbqV1tPl6rmKG0TzdCsbRC2ofmLvc454wFyDzzmGA+aKPufoD5irgm7txcGu185VQ7fuHdfPVUOttfJC4ytdO1cN92GtfNBwotq5avg/LPiiUeSmfq4a7sOSbzdLXNfPVUOtdeNTnqv6uWrowt6nPBf1c9XQrf9XmA6Ya/Q5x3jAXJPPOeIBc5nvuXeBrne4myXgbah+4sorDZer51p5DaHsjhZRAFoAT4wub5kCWaNNO8ZwQPUrGxkDWcUtwrWBVdwi7BNYxebjRbCKbcUHgVVsKxaNnYgmb5lgQGvUaccIA1qTTjsiDGh9N3kD1YxWoRW/cUSr0ArqOFr7qC8YaPfonRhV3jLhSBbFcww4krW4SN4WshYXSUtka6cuGPilImtxJ7/Sga1R8paRDmzxPZ7USLb4F0APF5+shfJTh9ji7nkmPiZrvrCBj8maLUzqSNZsYXJrsmYLO0uBWDOF5ddOrJnCUreUtYuSS3yRSKxchDBIlK0fEjG/cpit/ZCzSH6gsnQW0HcpSz0B+KZi/VPbp1N1Ep6rWM1l7g6X+sT8bHf2PsePc2jnCpeDhOc5G5wVPqdg16vsnR8K+Zl7l77z7RE+87vVb1KlH9YajUaj0Wg0Gn+JPxCDhHfZisAwAAAAAElFTkSuQmCC",
			"iVBORw0KGgoAAAANSUhEUgAAASIAAAEiAQMAAABncE31AAAABlBMVEUAAAD/4GbhULqjAAAAAXRSTlMAQObYZgAABI5JREFUeF7tmFGO1EgMhquHFszDSswJdnMTciVOsPW4x+ijZG/ACVAeeeSBB0A0Q5fLVbZ/OxEpCVZa9T8zFZfzteM47qQyKd31P9WMjpQe0BFqmLqgI6QCeer0hJ6IiuSph0f0RFSkUep8Rk9ERfLUo3cFVKRR6umEnoiK5KkpZXQFVCRPzbcflKcijVL5lj/KU5Ecdaupb2lHhRqkbg7f+I4K5agz/YIcFcpRj4Ev8EQapJ6o/CBHhXLUlEpbgBwVapCa+c/IUaEclVM9AyNHhUKKKupaGqlYYxTNXUsjFQsp6mbX0kjFGqMocXR6RyikqOyupZGKNUZNNGbj81QspGY1ipCKhVSmcTI+T8Uaorjq2PhDsXiKLT0Ua0NAccdj4w/F4rTxsziPBRSXE1t6KNaGgJp4m5UvOWpDQM2wZQ3F2hBQmbeT8iVHbchSvebQ0iOx+gxa+oWenK7NOr/9x+xQ9l+rmpg9Yr/4ptxFX+Sw/Yhv3ncf65xPC5sc69Vnnltd+WtSqb+z7LH6dy5joV5/tHuMnkt1TnhqXieq416km54TUXHiXd8TUVgnUNl9o/plifUh1eubwW+1pkot1g1aUqVW6wblVKndUpRCELVbilIIor7CDqNPZSgUBd0SpUOdno3fai0DUYt2g5YyELVqNyiXgaidUtSciaLziFXPnyiqSaxaS6J2SlGTIWqnFCuNlVrEDVporNQqblCmsVKlH0NxH1dqs/V5R6U2S8FNVanNUvBVqdRmKda6YWppbtBSN0y9636j51y3TG20fjsrpjZK0dxMbZSiHYKpjVK09mRqoxQrbxt14a3VzNtGha3f82hUWIp+To0KS9GdjQpL0Q/QqLAUPdlG9dPRujSjU2szlHIzOhWUQrLoVFAKOaNOBaUQV6eCUkj4TrW2VJIG7lTQ+uIRau1WU+6WUK4U6nII5UqhzkcoVwrlEMo9JtWNSCjX+quYilrExLmiVjFJWUxFQSl0XyoKSqEvrKLgMakfKIqC1tcJKGpH/ykFLxtPyj4ca0eHKfiAXkofjrWjwxS8NOrp4Vg7OkzBu4b+/OFYO/pFlG67ZJvycKwdHaYmMUlZzMOxdnSYmsXE+eFYOzpMZTFJk5iHY+3oKIX/UdH9djTWnn4N1a2Jt+q77mNdg1cCT31zj/mI+uAe85pq975Lmq0jRbGye4AH1DV6o3HUJ/doTpri8nzsj2YVwMW63P5m8HkqJ7/+cBQVy6UvVG06WkXU9FVbYixaRbhFNVIXGmfjcxSvR/ElSqipDLwEqgujzHtcLF4CYfWB4kPhQhioBbYsS/UYkL5Qc1LrN0q/eKpsrL5+g/Qt1Q8E6VtqCawiobKJUKJOfWZiqWzsvywMpVas9jXEUKpKNv1OlZ6bxV9aSG6GOpZpPrOq1pQppUlfU2a5bdLv1ANc4lv6cpvTsWZl27dmRf3cmvxn1vdn/EZf1W1OxVrFJGUxFTWLSbqIKZS76YbvVu4GHr2nPbrb0VUiiLV2qymjI6XX6EjpT3Sk9Ac6UnrZrX7EgHJnfdddd91112/VDyfR0r7ZOTtdAAAAAElFTkSuQmCC",
			"iVBORw0KGgoAAAANSUhEUgAAASIAAAEiAQMAAABncE31AAAABlBMVEUAAAD///+l2Z/dAAAAAXRSTlMAQObYZgAAA3tJREFUeF7tWEuOHSEM7LxkMcscgaNwNI7GUTjCLCfSaBIBtjFufhVFWXUtABWlMm3Xqq/rwYMHD/4fvsnp+6eiM369yfGl6Dma6odiLYF6tVcQlAHq9VOxBe3zlco1khDkhFb0jbwxqFdoJMHJCfRS381ovRHVwPSvM3GLhKZAr1sktAPodYuEbo6onFANgQ9gRa9IhucD6BUUyXB8YNVg2Oq7sYpDtcxjeHsDqwaRUCTmNYiEsuDDYNiqPVhFp0lBoB3z8poUeNoxr6BJgaOdVMNItP5AFSdinsjk2oBUw0g0GvIaRqJ50D6MRGsQVNF1ZEOoG+TlO7LB141UgWkDVzek4iQS0iHEa6qlmUzvO1TVJBJyUVWTYUsppOIkEtIixMv1pEIoK+Lle1LBl7WqQqMNXFmBitNIcI8Ar4W0zm4hUCiqaST4qqimkeBaQMVpJLhJgJczpEbIS1F5TRv4vAAVgyE1XF7OvRaRoC6dey2VZXpZsRg2XS59BFm1iATZnHstIkFtOvdyluwQrqryPW3gL6RisGQHdwFey0jUPh17bYR5fq9NJOr1xojw2kSi+hx7LSNRG/XaDbuM5riit5yBB7yC5QzcudcmEqVTr73b23nFTSRKKE69NpEoRq/rw7IWX+cV7a+XGz7Pvb4sZfGRVb8ta/F+XnGbnAR4RcsZRMArWc4gFNW7pXvkTh1X3IQiz+bYaxOKfH3stQlFfvarfuoCuVHHFTehSBfiFS3ZIV5VlXraIFxIxWUoSp/OvZahKJM591qGolxm1XLc5TnnFZehKG0691qGIuUF8IqG1Ih5KaqkaYOQF6DiIhS1S4DXIhR1eoDXIhT1qqgWoaiPASouQlGbBHgtQpHKWlWx0QaxrEjF1JMKoayI1zQU1CPEaxoKml1VTcdNF0jFaSjoKYjXNBTUIsRrGopUN1JFpg1i3aCKqSMbQt0gr0kouENrL54JqaahqCDVJBRMrysySDUJBT8E8pqEghvEXoH2Hol2qOIkFJF2zCtpUhBox7yGoZD+sGo4bpkIVnEYCiExr2Eo5LGY1zAU0h7xCnxQSHzAKg5DEfkAeiVFMgIfRDUYd/tusOIgFG0eoNcgFI0CvQahaE8V1WDcrTlgxUEokpxQr9jIG4N6pUYSgpya6hYK1Ru04i0Uahqo1y0UijjzevDgwYN/gz9n8IfOEGnrvwAAAABJRU5ErkJggg==",
			"iVBORw0KGgoAAAANSUhEUgAAASIAAAEiAQMAAABncE31AAAABlBMVEUAAAD/s4rZehpnAAAAAXRSTlMAQObYZgAAAxdJREFUeF7tlkty3DAMRGXXLGbpI+AoPBqO4qNmRPHTaICqgIssUurEEoR5bsyAXbaP49F/qsKN4/jmRqiA+uVGSAXy1NcPdyLq+82diIrkqdeLOxEVyVNv3wqony/uRFQkT8mh3AqoSJ4qn38sT0XylH7eGctRnz3443ZUKEd9Gj4UjgrlqFf9T3JUKEe9g57v/NRlkBwVylFynOsnOSqUo0r7MnJUKEfpcb03I6bqFlwomIrFVH12oWAqFlM1Dy4UTNVh3PSNUEzVJbhQMBWLKalXNT1PxWKqwHWKKa1XMT1PxSKq7YBDseXVHjkUW14tDRwKotoonsDPsYhqK+BQbHlJuyv0DkctRFShexNR2u4CvcNRC1lqbIBCseM1nigUlhqnTMe9M3EMom/e8RoLoFDseMmodFSnLFWC6tTORB2VjOrUhhd8fhuKDS94sKEwFCTBhmJjIoyx373hBR/fhmLDS6BWqC1VFvXORIVaoN7wMp/ehAKp1TnsTDQ5MA95r/VbyXuZD2/WgpRAbQ8iP7FAbZ/yXgq1fZdpL/opiXsBimzxJNIT6fcFPqa9bn5Dpb3oNycuBiiZZZXOMj2xzJKf0146yyqZ5aTosM1nzk50/PIn9kqTokiYRtaL/5JFg1ny3864muxEmc0mHVXWq8ym62S9dDabZFSDcpHA3SQnBvg8jeDFQINykcBW0stFAh1G5SKBy0lOFGh2aS+SXgWaXaUXg9JegKQXuYlBJGA7Oa+QXv25v1CngkhAs1PBYcOg3MQgErCenJdgc0jbPedVsDlU2r1T2u5W0u6piWEk5n5SXgu4n9viZVKjwkjMdqPCSMxJqYlhJOaCUl5imlN63RpVeptUrltqoprmlFy3jNciEmNDGa8l207uen1x2OOFpYvRRS0iMUwyXotIjBVlvMQ2QVqvF1Vmm1TqNTNRbRMk9ZrwWkai76hSN4bXqdwAoEotI9FfSngtI9FdEl7LSPQlVUqwT9LzkphYqIkq5yXhpdREyXn5e6+bSLQtndSt3825PHr06NGjR48ePXr06F/pDwbMHm477djvAAAAAElFTkSuQmCC",
	};
	private static final String POSTCARD = "iVBORw0KGgoAAAANSUhEUgAAArIAAAN6AQMAAABIeziuAAAABlBMVEUAAADd7v/NyS5DAAAAAXRSTlMAQObYZgAABMBJREFUeF7t1j2WG0UUQGFJ5uAJOByHBARaAiGhljIsgR10SMgSvBSFhCxBAQEh9iEwP+Nhum5Vd7sz9N4L4NwbdJcr+FxqVdfocDAz+3903I4/bv7x73v3ZvOPjfv6wzq+q6fP1vGrZXT8a529r9P3P6zjZfTlMrq7DbGuN/oUXjp+9+MYLut9PQaRvl5Gi/vtMhXo1TRGi3sdg1CPYzDc9TmH+moMhvvFmIj1+RgM95sxEes49cFwr/0e7bHfu5v0eNcH3N3Nmx1rQN1dvsdo44N39zzmw03cunsd0+EeueFuT/dg/XDHXU/LcA/cENO2w0Lhpm2HZUPgntf5cFO74l7W6XCXdsWd1ulw53ZtbuI2GxutuYnbbGy0RiZus4E1t+/lnDZv2vaHVTi+rOaet/PhpvmS+pVtau5lNxnrMl+aO22nw53ny+ymvhZ9F8xu8jNuuzbZXJrd1Netc7Ob+rpVHDmbZjf1Ne7ba3bPn86Hmw61z+Gynwx2OdSud9pPBjsfStebfOywbwvXm07P50I62julH2eAhetNPiZZa+F6SzqlH7+8aIXrLemU/+eiHZCF6y2p0L3s58JdStdb0in/z2bbuYXrLUmXTvk/S9qJXrfemnRJl+rcAvmhcr016ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu6ZIu/ffcj/upeB8q11uTLulSnfu8n4r3W+V6a9KlF3faz4W7la63pBf3up8Ldy1db0mF7m0/F24qXW9Jp3Za5jaf6IXrLenUfqXlNv+SLFzv3/u5aDNYuN70H9bzF1a43vQfJvOLVrje9D+ct0Pteq/7yWDXQ+16b/vJYNMBN/kAbvu28jkkH5TtXJjd5AOtcZXPIflAa491dpMPnra92nOYPpmPdpsvzb1up8Nd50vl95b8Ik/zpbmpLzK7oLmpLxy7trmpLxxYc1NfDD58c1NfDL4s9tm0mY92a1fc6zod7tquuLd1OtzUrri/buaDPXHDTdxoncJN3Gj9HcNN3Gj9TOjn2WWZj/aWW3dvYzrcxK27aRuib4fhpm2IAXV3/DfhxgfvbtoX97bfh/tzvwd7nvpguL/3e7A/x2C4SQ942VfDTXrAb8dgcX8ag0hP0xgt7h9jEOmXZbS4hzfL6O6ez8twdd8vo7vbEKv7/LDO3tfT5iMf1+HhGDve3yU8STOzu/sHEThx4s2LP0YAAAAASUVORK5CYII=";

	private static final Map<String, byte[]> FILES = new HashMap<String, byte[]>();
	private static final Map<String, List<Map<String, String>>> sReceived = new HashMap<String, List<Map<String, String>>>();
	private static HttpServer sServer;

	static {
		FILES.put("news/news1.html", "<html><body><h1>Welcome to Think</h1><p>Add the pictures together to find the word.</p></body></html>".getBytes());
		FILES.put("news/news2.html", "<html><body><h1>Chapter 5 is out</h1><p>Get it from Settings, New Chapters.</p></body></html>".getBytes());
		FILES.put("levels/level5.json", json("{'level':{'id':5,'name':'" + NEW_LEVEL_NAME + "','series':{'1':" + NEW_LEVEL_SERIES + ",'2':" + NEW_LEVEL_SERIES + ",'3':" + NEW_LEVEL_SERIES + "}}}").getBytes());
		// chapters 6 and 7 come as their level file alone, their questions being the game's own; chapter 7's file is cut short
		FILES.put("levels/level6.json", json("{'level':{'id':6,'name':'Chapter 6','series':{'1':" + LATER_LEVEL_SERIES + ",'2':" + LATER_LEVEL_SERIES + ",'3':" + LATER_LEVEL_SERIES + "}}}").getBytes());
		FILES.put("levels/level7.json", json("{'level':{'id':7,'name':'Chapter 7','series':{'1':").getBytes());
		FILES.put(NEW_LEVEL_FILES[0], json(question("Light", "moon", "light")).getBytes());
		FILES.put(NEW_LEVEL_FILES[1], json(question("Winter", "snow", "man")).getBytes());
		for (int i = 2; i < NEW_LEVEL_FILES.length; i++)
			FILES.put(NEW_LEVEL_FILES[i], Base64.getDecoder().decode(NEW_LEVEL_IMAGES[i - 2]));
		FILES.put("updates/Postcard.png", Base64.getDecoder().decode(POSTCARD));
	}

	public static void start() throws IOException {
		synchronized (sReceived) {
			sReceived.clear();
		}
		int port = URI.create(AppGlobals.getInitialApplication().getString(R.string.think_server_url)).getPort();
		sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		sServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath().substring(1);
				byte[] body = FILES.get(path);
				if ("POST".equals(exchange.getRequestMethod())) {
					JSONObject answer = answer(path, new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), exchange.getRequestHeaders().getFirst("Host"));
					body = answer == null ? null : answer.toString().getBytes("UTF-8");
				}
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null)
					exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		sServer.start();
	}

	public static void stop() {
		if (sServer != null)
			sServer.stop(0);
		sServer = null;
	}

	/**
	 * The form fields of every call of this name the server was sent, oldest first, each with "ts" (server time, seconds).
	 */
	public static List<Map<String, String>> received(String call) {
		synchronized (sReceived) {
			return new ArrayList<Map<String, String>>(calls(call));
		}
	}

	private static JSONObject answer(String call, String body, String host) throws UnsupportedEncodingException {
		Map<String, String> in = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.indexOf('=') > 0)
				in.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
		}
		long now = System.currentTimeMillis() / 1000;
		in.put("ts", "" + now);
		synchronized (sReceived) {
			try {
				JSONObject answer = answer(call, in, now, host);
				if (answer != null) {
					if (!sReceived.containsKey(call))
						sReceived.put(call, new ArrayList<Map<String, String>>());
					sReceived.get(call).add(in);
				}
				return answer;
			} catch (JSONException e) {
				return null;
			}
		}
	}

	private static JSONObject answer(String call, Map<String, String> in, long now, String host) throws JSONException {
		JSONObject out = new JSONObject().put("error", false);
		String di = get(in, "di");
		String fbid = get(in, "fbid");
		switch (call) {
		case "profileSync":
		case "logIncorrectWord":
		case "acceptServerGifts":
		case "acceptFriendsGifts":
		case "sendGiftsToFriends":
		case "SendInvites":
		case "claimInvites":
		case "readNews":
		case "logPurchase":
		case "logHintUsed":
			// kept with the received calls, where the later answers read them
			return out;
		case "getServerTime":
			return out.put("ts", now);
		case "checkLatestVersionFromServer": {
			// the newest data version a game has synced with is the latest one
			int latest = LATEST_DATA_VERSION;
			for (Map<String, String> sync : calls("profileSync"))
				latest = Math.max(latest, Integer.parseInt(sync.get("dv")));
			return out.put("latest_dv", latest);
		}
		case "getPlayerProfile": {
			Map<String, String> profile = last("profileSync", "fbid", fbid);
			if (profile == null) // a player the server has never seen is a new one, with no progress
				return out.put("profile", new JSONObject().put("l", 1).put("q", 0).put("dv", LATEST_DATA_VERSION));
			return out.put("profile", new JSONObject().put("l", Integer.parseInt(profile.get("l"))).put("q", Integer.parseInt(profile.get("q")))
					.put("dv", Integer.parseInt(profile.get("dv"))));
		}
		case "getServerGifts": {
			JSONArray gifts = new JSONArray();
			JSONArray all = new JSONArray(json(SERVER_GIFTS));
			for (int i = 0; i < all.length(); i++) {
				if (!listed("acceptServerGifts", "di", di, "accepted", all.getJSONObject(i).getString("_id")))
					gifts.put(all.getJSONObject(i));
			}
			return out.put("gifts", gifts);
		}
		case "getFriendsGifts": {
			JSONArray gifts = new JSONArray();
			for (JSONObject gift : perFriend("sendGiftsToFriends", "fg")) {
				String id = gift.getString("_id");
				if (gift.getString("rfid").equals(fbid) && !listed("acceptFriendsGifts", "fbid", fbid, "accepted", id)
						&& !listed("acceptFriendsGifts", "fbid", fbid, "ignored", id))
					gifts.put(gift.put("snm", gift.getString("sfid")).put("gt", "Hint").put("gv", 1));
			}
			return out.put("gifts", gifts);
		}
		case "checkInvitesStatus": {
			JSONArray invites = new JSONArray();
			for (JSONObject invite : perFriend("SendInvites", "inv")) {
				if (invite.getString("sfid").equals(fbid) && !listed("claimInvites", "fbid", fbid, "invites", invite.getString("_id")))
					invites.put(invite.put("ic", false).put("rr", last("profileSync", "fbid", invite.getString("rfid")) != null)
							.put("_id", new JSONObject().put("$oid", invite.getString("_id")))); // ids as a Mongo store gives them
			}
			return out.put("invites", invites);
		}
		case "getUpdatesList": {
			JSONArray updates = new JSONArray();
			JSONArray all = new JSONArray(json(UPDATES));
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getInt("update_no") > Integer.parseInt(in.get("update_no")))
					updates.put(all.getJSONObject(i));
			}
			return out.put("updates", updates);
		}
		case "getNewsUpdatesWithLastFetchedId": {
			JSONArray news = new JSONArray();
			JSONArray all = new JSONArray(json(NEWS));
			for (int i = 0; i < all.length(); i++) {
				JSONObject item = all.getJSONObject(i);
				if (item.getInt("_id") > Integer.parseInt(in.get("lid")))
					news.put(item.put("ar", "http://" + host + "/" + item.getString("ar")));
			}
			return out.put("news", news);
		}
		case "getDailyRewardsList": {
			JSONArray list = new JSONArray();
			long lastClaim = 0;
			for (int day = 0; day < DAILY_REWARDS.length; day++) {
				Map<String, String> claim = firstClaim(di, day);
				list.put(new JSONObject().put("d", day).put("v", DAILY_REWARDS[day]).put("rt", "Credits").put("cs", claim != null));
				lastClaim = claim == null ? lastClaim : Math.max(lastClaim, Long.parseLong(claim.get("ts")));
			}
			return out.put("list", list).put("ts", now).put("drlc", lastClaim);
		}
		case "claimDailyReward": {
			int day = Integer.parseInt(in.get("day"));
			return out.put("error", day < 0 || day >= DAILY_REWARDS.length || firstClaim(di, day) != null);
		}
		case "getPercentileDataForSequence":
			return out.put("updated", Long.parseLong(in.get("lts")) < PERCENTILES_UPDATED).put("uts", PERCENTILES_UPDATED)
					.put("data", new JSONObject(json(PERCENTILES)));
		case "checkForNewLevels": {
			JSONArray levels = new JSONArray();
			if (Integer.parseInt(in.get("lvl")) < NEW_LEVEL)
				levels.put(new JSONObject().put("nm", NEW_LEVEL_NAME).put("lvl", NEW_LEVEL));
			return out.put("l", levels);
		}
		case "getNewLevels":
			if (FILES.containsKey("levels/level" + in.get("lvl") + ".json") && Integer.parseInt(in.get("lvl")) > NEW_LEVEL)
				return out.put("nm", "Chapter " + in.get("lvl")).put("lvl", Integer.parseInt(in.get("lvl"))).put("lf", "levels/level" + in.get("lvl") + ".json");
			if (Integer.parseInt(in.get("lvl")) != NEW_LEVEL)
				return out.put("error", true);
			return out.put("nm", NEW_LEVEL_NAME).put("lvl", NEW_LEVEL).put("lf", "levels/level" + NEW_LEVEL + ".json")
					.put("qf", new JSONArray(NEW_LEVEL_FILES));
		case "getStore":
			return out.put("s", new JSONArray(json(STORE)));
		default:
			return null;
		}
	}

	private static List<Map<String, String>> calls(String call) {
		return sReceived.containsKey(call) ? sReceived.get(call) : new ArrayList<Map<String, String>>();
	}

	private static String get(Map<String, String> fields, String name) {
		return String.valueOf(fields.get(name));
	}

	private static JSONArray list(Map<String, String> fields, String name) throws JSONException {
		return new JSONArray(fields.containsKey(name) ? fields.get(name) : "[]");
	}

	/** The latest received call whose field has this value. */
	private static Map<String, String> last(String call, String field, String value) {
		Map<String, String> found = null;
		for (Map<String, String> fields : calls(call)) {
			if (get(fields, field).equals(value))
				found = fields;
		}
		return found;
	}

	/** Whether a received call whose field has this value named the item in its list field. */
	private static boolean listed(String call, String field, String value, String listField, String item) throws JSONException {
		for (Map<String, String> fields : calls(call)) {
			JSONArray items = list(fields, listField);
			for (int i = 0; get(fields, field).equals(value) && i < items.length(); i++) {
				if (items.getString(i).equals(item))
					return true;
			}
		}
		return false;
	}

	private static Map<String, String> firstClaim(String di, int day) {
		for (Map<String, String> fields : calls("claimDailyReward")) {
			if (get(fields, "di").equals(di) && get(fields, "day").equals("" + day))
				return fields;
		}
		return null;
	}

	/** One entry per friend named in the received calls (gifts sent or invites): _id, sfid, rfid, sts. */
	private static List<JSONObject> perFriend(String call, String idPrefix) throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		List<Map<String, String>> sent = calls(call);
		for (int i = 0; i < sent.size(); i++) {
			JSONArray friends = list(sent.get(i), "friends");
			for (int j = 0; j < friends.length(); j++)
				result.add(new JSONObject().put("_id", idPrefix + i + "-" + j).put("sfid", get(sent.get(i), "fbid")).put("rfid", friends.getString(j))
						.put("sts", Long.parseLong(sent.get(i).get("ts"))));
		}
		return result;
	}

	private static String question(String category, String first, String second) {
		return "{'question':{'c':'" + category + "','a':'" + first + second + "','o':[{'m':['Not quite. Think again!'],'t':[],'a':false},"
				+ "{'m':['Close, write it as one word.'],'t':['" + first + " " + second + "'],'a':true}],"
				+ "'img':{'0':" + image(1, first, 20) + ",'1':" + image(2, second, 330) + "},'hints':{'0':1,'1':2}}}";
	}

	private static String image(int id, String word, int left) {
		return "{'id':" + id + ",'i':'l5_" + word + ".png','a':'" + word + "','h':'Starts with " + word.charAt(0) + "','ci':false,"
				+ "'d':{'l':" + left + ",'t':220,'w':290,'h':290},'o':[{'m':['Look again at this picture.'],'t':[],'a':false}]}";
	}

	/** The data set is written with ' for " to keep it readable. */
	private static String json(String text) {
		return text.replace('\'', '"');
	}
}
