/*
 * Keeps one process-wide ad configuration parsed from JSON and caches ad resource files on
 * external storage in the background. SetDNA builds a new instance from the keys "up", "ha" and
 * "ta", fills a frequency and an option list per ad kind for house ads and third-party ads,
 * publishes the instance and starts a Downloader task. The Downloader first fetches incentivized
 * house-ad resources and checks each against its SHA-1 key, then fetches every resource URL
 * gathered while parsing house ads, skipping files already on disk. Callers read lists and
 * frequencies through getters. getAllAdverstisingAppPackages derives app links from the lists and
 * saves them to shared preferences, so they can be returned when no instance exists.
 */
package com.solrirel.adnet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdDNA {

	/**
	 * Stays null until the first SetDNA call parses without error, so getInstance returns null
	 * before that; each later successful call replaces it with a new object.
	 */
	private static AdDNA instance= null;
	private String prependURL=null;
	/**
	 * Each value comes from the "f" key of its ad kind; the incentivized value stays 0 when the
	 * "n" block is absent.
	 */
	private float houseAdFrequency_Interstitial=0,houseAdFrequency_Banner=0,houseAdFrequency_Stamp=0,houseAdFrequency_Fullscreen=0,houseAdFrequency_Incentivized=0;
	/**
	 * All five lists are created in setHouseAds before any parsing, so a published instance never
	 * holds a null list; the incentivized list is empty when "n" is absent.
	 */
	private List<AdOptions> houseAdList_Interstitial=null,houseAdList_Banner,houseAdList_Stamp,houseAdList_Fullscreen,houseAdList_Incentivized;
	private List<ThirdPartyAdOptions> taList_Interstitial=null,taList_Banner,taList_Fullscreen,taList_Stamp,taList_Incentivized;
	private float taFrequency_Interstitial=0,taFrequency_Banner=0,taFrequency_Stamp=0,taFrequency_Fullscreen=0,taFrequency_Incentivized=0;
	private Context context;
	/**
	 * Maps a resource URL to an ad id and is filled by getAdOption; its keys are what the
	 * downloader fetches, so a URL shared by several ads keeps only the last id and is downloaded
	 * once.
	 */
	private Map<String, String> resourceList;
	public static AdDNA getInstance(){
		return instance;
	}

	public static void SetDNA(Context context,JSONObject object){
		// parsed apart and taken up only when complete, so a configuration missing a key leaves the previous one
		AdDNA dna= new AdDNA();
		dna.context=context;
		try {
			dna.prependURL= object.getString("up");
			JSONObject houseAdobject= object.getJSONObject("ha");
			dna.setHouseAds(houseAdobject);
			houseAdobject= object.getJSONObject("ta");
			dna.setThirdPartyAds(houseAdobject);
			// Published before downloads start; a JSONException in any earlier step skips both the
			// assignment and the download.
			instance= dna;
			// AsyncTask.execute is expected on the main thread, so SetDNA should be called from
			// there.
			instance.startDownlaoding();
		}catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The key set is a view of this instance's map, which no later SetDNA call touches because
	 * each call builds a new instance.
	 */
	private void startDownlaoding() {
		Downloader down= new Downloader();
		down.execute(resourceList.keySet());
	}

	/**
	 * Reads the blocks "i", "b", "f" and "s", each required, plus an optional "n"; every block
	 * needs a number "f" and an array "o" of entries.
	 */
	private void setThirdPartyAds(JSONObject thirdPartyAdObject) throws JSONException {
		taList_Interstitial=new ArrayList<ThirdPartyAdOptions>();
		taList_Banner=new ArrayList<ThirdPartyAdOptions>();
		taList_Fullscreen=new ArrayList<ThirdPartyAdOptions>();
		taList_Stamp=new ArrayList<ThirdPartyAdOptions>();
		taList_Incentivized= new ArrayList<ThirdPartyAdOptions>();

		JSONObject taItem=thirdPartyAdObject.getJSONObject("i");
		taFrequency_Interstitial= (float)taItem.getDouble("f");
		JSONArray taArray=taItem.getJSONArray("o");
		for(int i=0;i<taArray.length();i++){
			taList_Interstitial.add(getThirdPartyAd(taArray.getJSONObject(i)));
		}

		taItem=thirdPartyAdObject.getJSONObject("b");
		taFrequency_Banner= (float)taItem.getDouble("f");
		taArray=taItem.getJSONArray("o");
		for(int i=0;i<taArray.length();i++){
			taList_Banner.add(getThirdPartyAd(taArray.getJSONObject(i)));
		}

		taItem=thirdPartyAdObject.getJSONObject("f");
		taFrequency_Fullscreen= (float)taItem.getDouble("f");
		taArray=taItem.getJSONArray("o");
		for(int i=0;i<taArray.length();i++){
			taList_Fullscreen.add(getThirdPartyAd(taArray.getJSONObject(i)));
		}

		taItem=thirdPartyAdObject.getJSONObject("s");
		taFrequency_Stamp= (float)taItem.getDouble("f");
		taArray=taItem.getJSONArray("o");
		for(int i=0;i<taArray.length();i++){
			taList_Stamp.add(getThirdPartyAd(taArray.getJSONObject(i)));
		}

		if(thirdPartyAdObject.has("n")){
			taItem=thirdPartyAdObject.getJSONObject("n");
			taFrequency_Incentivized= (float)taItem.getDouble("f");
			taArray=taItem.getJSONArray("o");
			for(int i=0;i<taArray.length();i++){
				taList_Incentivized.add(getThirdPartyAd(taArray.getJSONObject(i)));
			}
		}

	}

	/**
	 * Each entry needs a string "v" and a number "f"; the double is narrowed to float.
	 */
	private ThirdPartyAdOptions getThirdPartyAd(JSONObject taObject) throws JSONException {
		return new ThirdPartyAdOptions(taObject.getString("v"), (float)taObject.getDouble("f"));
	}

	/**
	 * Resets resourceList, so it has to run before any getAdOption call; SetDNA calls it before
	 * setThirdPartyAds and after prependURL is set.
	 */
	private void setHouseAds(JSONObject houseAdobject) throws JSONException {
		resourceList= new HashMap<String, String>();

		houseAdList_Banner=new ArrayList<AdOptions>();
		houseAdList_Fullscreen=new ArrayList<AdOptions>();
		houseAdList_Interstitial=new ArrayList<AdOptions>();
		houseAdList_Stamp=new ArrayList<AdOptions>();
		houseAdList_Incentivized=new ArrayList<AdOptions>();


		JSONObject houseAdItem=houseAdobject.getJSONObject("i");
		houseAdFrequency_Interstitial= (float)houseAdItem.getDouble("f");
		JSONArray houseAdArray=houseAdItem.getJSONArray("o");
		for(int i=0;i<houseAdArray.length();i++){
			houseAdList_Interstitial.add(getAdOption(houseAdArray.getJSONObject(i),AdType.ANAdNetAdTypeInterstitial));
		}

		houseAdItem=houseAdobject.getJSONObject("b");
		houseAdFrequency_Banner= (float)houseAdItem.getDouble("f");
		houseAdArray=houseAdItem.getJSONArray("o");
		for(int i=0;i<houseAdArray.length();i++){
			houseAdList_Banner.add(getAdOption(houseAdArray.getJSONObject(i),AdType.ANAdNetAdTypeBanner));
		}

		houseAdItem=houseAdobject.getJSONObject("f");
		houseAdFrequency_Fullscreen= (float)houseAdItem.getDouble("f");
		houseAdArray=houseAdItem.getJSONArray("o");
		for(int i=0;i<houseAdArray.length();i++){
			houseAdList_Fullscreen.add(getAdOption(houseAdArray.getJSONObject(i),AdType.ANAdNetAdTypeFullScreen));
		}

		houseAdItem=houseAdobject.getJSONObject("s");
		houseAdFrequency_Stamp= (float)houseAdItem.getDouble("f");
		houseAdArray=houseAdItem.getJSONArray("o");
		for(int i=0;i<houseAdArray.length();i++){
			houseAdList_Stamp.add(getAdOption(houseAdArray.getJSONObject(i),AdType.ANAdNetAdTypeStamp));
		}

		if(houseAdobject.has("n")){
			houseAdItem=houseAdobject.getJSONObject("n");
			houseAdFrequency_Incentivized= (float)houseAdItem.getDouble("f");
			houseAdArray=houseAdItem.getJSONArray("o");
			for(int i=0;i<houseAdArray.length();i++){
				houseAdList_Incentivized.add(getAdOption(houseAdArray.getJSONObject(i),AdType.ANAdNetAdTypeIncentivized));
			}
		}

	}

	/**
	 * AdOptions parses the entry with its ad type and prependURL, so "up" must already be read;
	 * the option's resource URL is then registered for download.
	 */
	private AdOptions getAdOption(JSONObject adObject, AdType type) throws JSONException {
		AdOptions options= new AdOptions().initWithJson(adObject, type, prependURL);
		resourceList.put(options.getResourceUrl(), options.getAdId());
		return options;
	}


	public String getPrependURL() {
		return prependURL;
	}

	public float getHouseAdFrequency_Interstitial() {
		return houseAdFrequency_Interstitial;
	}

	public float getHouseAdFrequency_Incentivized() {
		return houseAdFrequency_Incentivized;
	}

	public float getHouseAdFrequency_Banner() {
		return houseAdFrequency_Banner;
	}

	public float getHouseAdFrequency_Stamp() {
		return houseAdFrequency_Stamp;
	}

	public float getHouseAdFrequency_Fullscreen() {
		return houseAdFrequency_Fullscreen;
	}

	public List<AdOptions> getHouseAdList_Interstitial() {
		return houseAdList_Interstitial;
	}

	public synchronized List<AdOptions> getAvailableHouseAdList_Incentivized() {

		// a copy: ads still downloading stay in the stored list for later
		List<AdOptions> availableList= new ArrayList<AdOptions>(houseAdList_Incentivized);
		// Walks backwards so removing by index never skips an element: for [A,B,C] with B already
		// shown, i=2 keeps C, i=1 removes B, i=0 keeps A, giving [A,C].
		for(int i=availableList.size()-1;i>=0;i--){
			if(Utils.hasAdAlreadyShown(context, availableList.get(i).getAdId()) || 
					!Utils.isAdAvailable(context, availableList.get(i).getResourceUrl())){
				availableList.remove(i);
			}
		}

		return availableList;
	}
	
	/**
	 * Unlike the method above, this prunes shown ads from the stored list itself and returns that
	 * live list, so the removal is permanent. Being synchronized, it cannot run while the
	 * Downloader takes its snapshot.
	 */
	public synchronized List<AdOptions> getHouseAdList_Incentivized() {

		for(int i=houseAdList_Incentivized.size()-1;i>=0;i--){
			if(Utils.hasAdAlreadyShown(context, houseAdList_Incentivized.get(i).getAdId())){
				houseAdList_Incentivized.remove(i);
			}
		}

		return houseAdList_Incentivized;
	}

	public List<AdOptions> getHouseAdList_Banner() {
		return houseAdList_Banner;
	}

	public List<AdOptions> getHouseAdList_Stamp() {
		return houseAdList_Stamp;
	}

	public List<AdOptions> getHouseAdList_Fullscreen() {
		return houseAdList_Fullscreen;
	}

	public List<ThirdPartyAdOptions> getTaList_Interstitial() {
		return taList_Interstitial;
	}

	public List<ThirdPartyAdOptions> getTaList_Incentivized() {
		return taList_Incentivized;
	}

	public List<ThirdPartyAdOptions> getTaList_Banner() {
		return taList_Banner;
	}

	public List<ThirdPartyAdOptions> getTaList_Fullscreen() {
		return taList_Fullscreen;
	}

	public List<ThirdPartyAdOptions> getTaLIst_Stamp() {
		return taList_Stamp;
	}

	public float getTaFrequency_Interstitial() {
		return taFrequency_Interstitial;
	}

	public float getTaFrequency_Incentivized() {
		return taFrequency_Incentivized;
	}

	public float getTaFrequency_Banner() {
		return taFrequency_Banner;
	}

	public float getTaFrequency_Stamp() {
		return taFrequency_Stamp;
	}

	public float getTaFrequency_Fullscreen() {
		return taFrequency_Fullscreen;
	}

	@Override
	public String toString() {
		return "AdDNA [prependURL=" + prependURL
				+ ", houseAdFrequency_Interstitial="
				+ houseAdFrequency_Interstitial + ", houseAdFrequency_Banner="
				+ houseAdFrequency_Banner + ", houseAdFrequency_Stamp="
				+ houseAdFrequency_Stamp + ", houseAdFrequency_Fullscreen="
				+ houseAdFrequency_Fullscreen
				+ ", houseAdFrequency_Incentivized="
				+ houseAdFrequency_Incentivized + ", houseAdList_Interstitial="
				+ houseAdList_Interstitial + ", houseAdList_Banner="
				+ houseAdList_Banner + ", houseAdList_Stamp="
				+ houseAdList_Stamp + ", houseAdList_Fullscreen="
				+ houseAdList_Fullscreen + ", houseAdList_Incentivized="
				+ houseAdList_Incentivized + ", taList_Interstitial="
				+ taList_Interstitial + ", taList_Banner=" + taList_Banner
				+ ", taList_Fullscreen=" + taList_Fullscreen
				+ ", taList_Stamp=" + taList_Stamp
				+ ", taList_Incentivized=" + taList_Incentivized
				+ ", taFrequency_Interstitial=" + taFrequency_Interstitial
				+ ", taFrequency_Banner=" + taFrequency_Banner
				+ ", taFrequency_Stamp=" + taFrequency_Stamp
				+ ", taFrequency_Fullscreen=" + taFrequency_Fullscreen
				+ ", taFrequency_Incentivized=" + taFrequency_Incentivized
				+ ", context=" + context + ", resourceList=" + resourceList
				+ "]";
	}

	/**
	 * Takes one set of resource URLs; progress and result values are unused. currentOption holds
	 * the ad whose file is being fetched, so checkForDownloadCompletion knows which key to
	 * compare.
	 */
	class Downloader extends AsyncTask<Set<String>, String, String>{
		AdOptions currentOption=null;
		@Override
		protected String doInBackground(Set<String>... key) {

			List<AdOptions> options= new ArrayList<AdOptions>();
			// Copies under the instance lock through getHouseAdList_Incentivized, which also drops
			// shown ads, so the loop never walks the shared list while another thread changes it.
			synchronized (AdDNA.this) {
				options.addAll(getHouseAdList_Incentivized());
			}
			Iterator<AdOptions> iter= options.iterator();
			while (iter.hasNext()) {
				AdOptions	ao=  iter.next();
				currentOption=ao;
				downlaodResource(ao.getResourceUrl());
			}

			// Incentivized resource URLs are also keys of resourceList, so they come up again
			// here; a kept file stops at the existence check, while a file the first pass deleted
			// is fetched again.
			Iterator<String> iter2= key[0].iterator();
			while(iter2.hasNext()) {
				String string = iter2.next();
				downloadImageAndInterstitial(string);
			}
			return null;
		}

		/**
		 * Judges success by reaching end of stream rather than by hash, and removes anything left
		 * incomplete.
		 */
		private void downloadImageAndInterstitial(String fileUrl) {
			Utils.debugLog("Downloader", "DOWNLAODING"+fileUrl);

			OutputStream output=null;
			InputStream input =null;
			HttpURLConnection conn = null;
			File file = null;
			// Set to true only after the read loop ends normally; an exception or cancellation
			// leaves it false.
			boolean complete = false;
			try {
				File sdCard = Environment.getExternalStorageDirectory();
				File logoHuntDir= new File(sdCard.getAbsolutePath()+"/"+".LogoNinjaSupportFiles");
				if(!logoHuntDir.exists()){
					logoHuntDir.mkdirs();
				}

				// The file name from Utils.getFileName is the only cache key, so two URLs with the
				// same file name share one file and the second is never fetched.
				File checkConfirmationFile= new File(logoHuntDir.getAbsolutePath()+"/"+Utils.getFileName(fileUrl));
				if(checkConfirmationFile.exists()){
					return;
				}



				file = new File(logoHuntDir,Utils.getFileName(fileUrl));
				input  = NetworkHelper.getInstance(context).getS3Command(fileUrl).getContent();
				byte[] data            = new byte[4096];
				long total             = 0;
				int count;
				output = new FileOutputStream(file);
				while ((count = input.read(data)) != -1) {
					// Returning here still runs finally, which closes both streams and deletes the
					// partial file because complete is false.
					if (isCancelled()) {
						return;
					}
					total += count;
					output.write(data, 0, count); 
				}
				complete = true;

			} 

			catch (Exception e) {e.printStackTrace();} 
			finally {
				try { 
					if (output != null) 
						output.close();
					if (input != null) 
						input.close();
				} 
				catch (IOException ignored) { } 
				// a download cut short leaves no partial file, which would later pass for a finished one
				if (!complete && file != null)
					file.delete();
				if (conn != null)  
					conn.disconnect();
			} 
		}

		/**
		 * Same copy loop as downloadImageAndInterstitial, but the kept file is judged afterwards
		 * by its SHA-1 against currentOption's key instead of by a completion flag.
		 */
		private void downlaodResource(String fileUrl) {
			Utils.debugLog("Downloader", "DOWNLAODING"+fileUrl);

			OutputStream output=null;
			InputStream input =null;
			HttpURLConnection conn = null;
			File file = null;
			try {
				File sdCard = Environment.getExternalStorageDirectory();
				File logoHuntDir= new File(sdCard.getAbsolutePath()+"/"+".LogoNinjaSupportFiles");
				if(!logoHuntDir.exists()){
					logoHuntDir.mkdirs();
				}

				File checkConfirmationFile= new File(logoHuntDir.getAbsolutePath()+"/"+Utils.getFileName(fileUrl));
				if(checkConfirmationFile.exists()){
					return;
				}



				file = new File(logoHuntDir,Utils.getFileName(fileUrl));
				Utils.debugLog(this.getClass().getCanonicalName(),"SAVED TO PATH"+file.getAbsolutePath());
				HttpEntity entity= NetworkHelper.getInstance(context).getS3Command(fileUrl);

				input  = entity.getContent();
				byte[] data            = new byte[4096];
				Utils.debugLog(this.getClass().getCanonicalName(),"SAVED TO PATH WITH SIZE****?N?N??/n/n/n/*********"+entity.getContentLength());
				long total             = 0;
				int count;
				output = new FileOutputStream(file);

				while ((count = input.read(data)) != -1) {
					// Returning mid-copy still runs finally, where the truncated file is checked
					// and removed if its hash does not match.
					if (isCancelled()) {
						return;
					}total += count; 
					output.write(data, 0, count); 
				}

			} 

			catch (Exception e) {e.printStackTrace();} 
			finally {
				try { 
					if (output != null) 
						output.close();
					if (input != null) 
						input.close();
					// drop files whose hash does not match the one sent with the ad
					if(!checkForDownloadCompletion(fileUrl) && file!=null){
						file.delete();
					}
				} 
				catch (IOException ignored) { 
					ignored.printStackTrace();
				} 
				if (conn != null)  
					conn.disconnect();
			} 
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * Reads the whole file into a buffer sized by its length, hashes it and compares the hex
		 * digest with the key of currentOption. Returns false when the file is missing, reading
		 * fails or SHA-1 is unavailable.
		 */
		private boolean checkForDownloadCompletion(String fileUrl ) {

			File sdCard = Environment.getExternalStorageDirectory();
			File logoHuntDir= new File(sdCard.getAbsolutePath()+"/"+".LogoNinjaSupportFiles");

			File file= new File(logoHuntDir.getAbsolutePath()+"/"+Utils.getFileName(fileUrl));
			if(file.exists()){
				StringBuilder text = new StringBuilder();
				boolean validityCheck=false;

				try {
					byte[] data = new byte[(int) file.length()];
					DataInputStream dis = new DataInputStream(
							new FileInputStream(file));
					dis.readFully(data);
					dis.close();
					// The text read line by line feeds only the debug log below; the hash uses the
					// raw bytes.
					BufferedReader br = new BufferedReader(new FileReader(file));
					String line;

					while ((line = br.readLine()) != null) {
						text.append(line);
						text.append('\n');
					}
					br.close();
					try {

						String sha1Hash= AdDNA.SHA1(data);
						Utils.debugLog(this.getClass().getCanonicalName(),"KEY GENERATED FOR "+ text);

						Utils.debugLog(this.getClass().getCanonicalName(),"GENERATED HASH"+ sha1Hash+" SENT HASH"+currentOption.getDataConfimationKey());
						// convertToHex emits lowercase digits, so the comparison ignores case to
						// accept a key sent in uppercase.
						if(sha1Hash.equalsIgnoreCase(currentOption.getDataConfimationKey())){
							validityCheck=true;
						}
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}
				}

				catch (IOException e) {
				}
				if(validityCheck){
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Turns each byte into two lowercase hex digits, high half first; two_halfs makes the inner
	 * loop run twice per byte. For 0xA3 the sign-extended int shifted and masked gives 10, written
	 * as 'a', then the low half 3 gives '3', so the byte becomes "a3".
	 */
	private static String convertToHex(byte[] data) { 
		StringBuilder buf = new StringBuilder();
		for (byte b : data) { 
			int halfbyte = (b >>> 4) & 0x0F;
			int two_halfs = 0;
			do { 
				buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10))); 
				halfbyte = b & 0x0F; 
			} while(two_halfs++ < 1); 
		} 
		return buf.toString(); 
	}
	/**
	 * A SHA-1 digest is 20 bytes, so the result is always 40 hex characters.
	 */
	public static String SHA1(byte[] data) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md; 
		md = MessageDigest.getInstance("SHA-1");
		md.update(data, 0, data.length);
		byte[] sha1hash = md.digest(); 
		return convertToHex(sha1hash); 
	}


	/**
	 * Hashes the string's bytes in the platform default charset. Returns null if MD5 is
	 * unavailable, since the catch swallows the exception.
	 */
	public static final String md5(final String s) throws NoSuchAlgorithmException {
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
				hexString.append(Integer.toHexString((0xFF & messageDigest[i]) | 0x100).substring(1, 3));
			return new String(hexString);
		} catch (NoSuchAlgorithmException e) {
		}
		return null;
	}

	public boolean getThirdPartyIncentivisedAdsAvailablity() {
    	// Always reports that no third-party incentivized ads are available.
    	return false;
	}

	/**
	 * With no instance it rebuilds the list saved by an earlier call: a size key, then one key per
	 * index, with a missing entry read as null. With an instance it collects one link per app id
	 * from all five house-ad lists and overwrites the saved list.
	 */
	public static List<String> getAllAdverstisingAppPackages(Context mContext){
		
		// a map keeps only one value per app id
		
		Map<String,String> appMap = new HashMap<String, String>();
		List<String> appList = new ArrayList<String>();
		if(instance==null){
			SharedPreferences pref = mContext.getSharedPreferences("AD_NET_PREFERENCES", Context.MODE_PRIVATE);
			pref.edit();
			appList.clear();
			// Defaults to 0, so a device where nothing was saved gets an empty list.
			final int arraySize =pref.getInt("ADVERSTING_APP_PACKAGE_ARRAY_SIZE", 0) ;
				for (int i = 0; i < arraySize; i++) 
					appList.add(pref.getString("ADVERSTING_APP_PACKAGE_" + i, null));
				return appList;
		}
		
		if(instance!=null){
			for(int i=0;i<instance.getHouseAdList_Banner().size();i++){
				appMap.put(instance.getHouseAdList_Banner().get(i).getAppId(), instance.getHouseAdList_Banner().get(i).getLinkToOpen());
			}
			for(int i=0;i<instance.getHouseAdList_Fullscreen().size();i++){
				appMap.put(instance.getHouseAdList_Fullscreen().get(i).getAppId(), instance.getHouseAdList_Fullscreen().get(i).getLinkToOpen());
			}
			// getHouseAdList_Incentivized is called on every iteration and prunes shown ads each
			// time, so only incentivized ads not yet shown contribute links.
			for(int i=0;i<instance.getHouseAdList_Incentivized().size();i++){
				appMap.put(instance.getHouseAdList_Incentivized().get(i).getAppId(), instance.getHouseAdList_Incentivized().get(i).getLinkToOpen());
			}
			for(int i=0;i<instance.getHouseAdList_Interstitial().size();i++){
				appMap.put(instance.getHouseAdList_Interstitial().get(i).getAppId(), instance.getHouseAdList_Interstitial().get(i).getLinkToOpen());
				Utils.debugLog("AD DNA CLASS", "value of the instance.getHouseAdList_Interstitial().get(i).getLinkToOpen():------" + instance.getHouseAdList_Interstitial().get(i).getLinkToOpen());
			}
			for(int i=0;i<instance.getHouseAdList_Stamp().size();i++){
				appMap.put(instance.getHouseAdList_Stamp().get(i).getAppId(), instance.getHouseAdList_Stamp().get(i).getLinkToOpen());
				Utils.debugLog("AD DNA CLASS", "value of the instance.getHouseAdList_Stamp().get(i).getLinkToOpen():------" + instance.getHouseAdList_Stamp().get(i).getLinkToOpen());
			}
			// Values come out in HashMap order, which is not defined, so saved indices can change
			// between calls; two app ids with the same link give the link twice.
			appList.addAll(appMap.values());
			// Uses the context stored by SetDNA rather than mContext.
			SharedPreferences sharedPreferences = instance.context.getSharedPreferences("AD_NET_PREFERENCES", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putInt("ADVERSTING_APP_PACKAGE_ARRAY_SIZE", appList.size());
			// Entries past the new size from an older, longer list stay stored but are never read,
			// because reading stops at the saved size: with 5 saved and 3 new, keys 3 and 4
			// remain.
			for(int i=0;i<appList.size();i++){
				edit.putString("ADVERSTING_APP_PACKAGE_" + i, appList.get(i));
			}
			// commit writes synchronously, so the saved list is on disk before this returns.
			edit.commit();
			return appList;
		}
		return appList;
	}


}
