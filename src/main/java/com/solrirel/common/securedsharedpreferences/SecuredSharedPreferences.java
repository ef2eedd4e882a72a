/*
 * Stores preference values in Android SharedPreferences under hashed key names, with each value's
 * characters rotated, and guards the whole store with a digest. Each put hashes the key through
 * getSecuredKey and rotates the value with getCustomString. setValues then writes the value and
 * saves a digest of every other value under a hashed MYVALUES key. getString first runs
 * checkValidity, which rebuilds that digest and throws PreferenceHackedException on a mismatch,
 * then rotates the stored value back. Key hashing mixes in a per-installation id and a device id,
 * and the preference file name is a static field shared by all instances and static methods.
 */
package com.solrirel.common.securedsharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SecuredSharedPreferences {
	/**
	 * Set by both init and the constructor; the last value written is used by every instance and
	 * by the static getters.
	 */
	private static String preferenceName = null;
	
	public static void init(Context context,String prefName){
		preferenceName = prefName;
	}

	public SecuredSharedPreferences(String prefName){
		preferenceName = prefName;
	}

	/**
	 * Hashing failures are printed and swallowed, so nothing is written; the boolean is stored as
	 * the rotated text of "true" or "false".
	 */
	public void putBoolean(Context mContext,String key,boolean value){
		try {
			key=getSecuredKey(mContext,key);
			String securedValue=getCustomString(String.valueOf(value));
			setValues(mContext, key, securedValue);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void putString(Context mContext,String key,String value){
		try {
			key=getSecuredKey(mContext,key);
			// A null value reaches String.valueOf(Object) and becomes the text "null" before
			// rotation.
			value=getCustomString(String.valueOf(value));
			setValues(mContext, key, value);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void putInt(Context mContext,String key,int value){
		try {
			key=getSecuredKey(mContext,key);
			String securedValue=getCustomString(String.valueOf(value));
			setValues(mContext, key, securedValue);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the key is absent or hashing fails. The integrity check runs before the
	 * lookup, so a tampered store throws before anything is read. Rotating the stored text again
	 * restores the original, because the rotation undoes itself.
	 */
	public static String getString(Context mContext,String key) throws PreferenceHackedException
	{
		String value = null;
		try {
			if(checkValidity(mContext)){
				key=getSecuredKey(mContext,key);
				SharedPreferences pref = mContext.getSharedPreferences(preferenceName,Context.MODE_PRIVATE);
				value = pref.getString(key,null);
				if(value!=null)
					value = getCustomString(value);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return value;
	}

	// Stores the value, then saves a hash of all stored values under MYVALUES to detect tampering.
	private void setValues(Context mContext,String key,String value) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		SharedPreferences pref = mContext.getSharedPreferences(preferenceName,Context.MODE_PRIVATE);  	   
		pref.edit().putString(key,value).commit();

		// Keys are sorted so that the concatenation order, and therefore the digest, matches the
		// one rebuilt in checkValidity.
		Map<String, String> map = (Map<String, String>) pref.getAll();
		StringBuffer buff=new StringBuffer();
		List<String> s=sortedList(map.keySet());
		for(int i=0;i<s.size();i++)
		{
			String key1=s.get(i);
			// The digest entry is left out; otherwise each save would fold the previous digest
			// into the next one.
			if(!key1.equalsIgnoreCase(getSecuredKey(mContext,"MYVALUES")))
				buff.append(map.get(key1));
		}
		pref.edit().putString(getSecuredKey(mContext,"MYVALUES"),getSecuredKey(mContext,buff.toString())).commit();
	}

	/**
	 * Only tests whether the hashed key is present; checkValidity is not run here.
	 */
	public static boolean hasKeyExists(Context mCntext,String key) throws PreferenceHackedException
	{
		boolean exists=false;
		try {
			key=getSecuredKey(mCntext,key);
			SharedPreferences pref = mCntext.getSharedPreferences(preferenceName,Context.MODE_PRIVATE);
			exists=pref.contains(key);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return exists;
	}

	/**
	 * Builds the stored key name as the SHA-1 hex of the rotated key, the rotated installation id
	 * and the device id, joined by "&", giving 40 lowercase hex characters. If the installation
	 * file or the device id changes, the same logical key maps to a new name and older entries are
	 * not found.
	 */
	public static String getSecuredKey(Context mContext,String key) throws NoSuchAlgorithmException, UnsupportedEncodingException{

		String Id =Installation.id(mContext);
		String securedKey=SHA1(getCustomString(key)+"&"+getCustomString(Id)+"&"+getMeId(mContext));
		debugLog("SECURED SHARED PREFERNCE ", "SECURED KEY:: FOR"+key+": VALUE:"+securedKey);

		return securedKey;
	}

	public static void debugLog(String t,String m){
	}

	// Recomputes the hash of all stored values and compares it with the one saved under MYVALUES; empty storage is valid.
	private static boolean checkValidity(Context mContext) throws NoSuchAlgorithmException, UnsupportedEncodingException, PreferenceHackedException{
		SharedPreferences pref = mContext.getSharedPreferences(preferenceName,Context.MODE_PRIVATE);  	   

		Map<String, String> map = (Map<String, String>) pref.getAll();
		StringBuffer buff=new StringBuffer();
		List<String> s=sortedList(map.keySet());
		for(int i=0;i<s.size();i++)
		{
			String key=s.get(i);
			if(!key.equalsIgnoreCase(getSecuredKey(mContext,"MYVALUES")))
				buff.append(map.get(key));
		}
		debugLog("CPMARING THESE FOR VALIDITY SHARED PREFERNCE ","SECURED KEY:: FOR"+getSecuredKey(mContext, buff.toString())+": VALUE:"+pref.getString(getSecuredKey(mContext,"MYVALUES"),null));

		// A non-empty store with no digest entry also fails, because equalsIgnoreCase with null
		// returns false.
		if(!map.isEmpty() && !getSecuredKey(mContext,buff.toString()).equalsIgnoreCase(pref.getString(getSecuredKey(mContext,"MYVALUES"),null)))
			throw new PreferenceHackedException("PREFERNCES HACKED");

		return true;
	}

	public static <T extends Comparable<? super T>> List<T> sortedList(Collection<T> c) {

		List<T> list = new ArrayList<T>(c);
		java.util.Collections.sort(list);
		return list;
	}



	// Rotates printable ASCII characters; other characters are left unchanged.
	public static String getCustomString(String unEncrypted){
		// Characters 33 to 126 map to 33+((c+14)%94). For example 'A' (65) becomes 33+79=112,
		// which is 'p', and 'p' (112) becomes 33+(126%94)=65, which is 'A', so applying the
		// rotation twice restores the input. Space and control characters fail the range test and
		// are kept as they are.
		char[] ch=unEncrypted.toCharArray();
		for(int i=0;i<ch.length;i++)
		{

			if(ch[i]>32 && ch[i]<127)
			{
				int number=(int)ch[i];
				ch[i]=(char)(33+((number+14)%94));
			}
		}
		return new String(ch);
	}



	/**
	 * Tries the telephony device id, then the secure Android ID, then a fixed string, so the
	 * returned value is never null.
	 */
	public static String getMeId(Context mContext){
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

		String androidId = tm.getDeviceId();

		if (androidId == null){
			// use the secure android ID instead
			androidId = Settings.Secure.getString(mContext.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if(androidId==null)
				androidId="X896dbiahladad!alsd;aldanaldsja;da";
		}
		return androidId;
	}

	/**
	 * Writes each byte as two lowercase hex digits, high nibble first; the do-while runs exactly
	 * twice per byte. For the byte 0xA3 the output is "a3".
	 */
	private  static String convertToHex(byte[] data) { 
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
	 * Encodes the text as ISO-8859-1 before hashing and returns the digest as hex through
	 * convertToHex.
	 */
	public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException{ 
		MessageDigest md; 
		md = MessageDigest.getInstance("SHA-1"); 
		byte[] sha1hash ; 
		md.update(text.getBytes("iso-8859-1"), 0, text.length()); 
		sha1hash = md.digest(); 
		return convertToHex(sha1hash); 
	}

	/**
	 * Acts only while the hashed VERSION_NO key is missing from the named file. When the given
	 * version equals the literal checked below, it clears the whole file and records that version,
	 * so later calls with the same file do nothing.
	 */
	public static void checkAndUpgrade(Context context,String versionNo,String prefName) throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
		SharedPreferences pref = context.getSharedPreferences(prefName,Context.MODE_PRIVATE);
		if(!pref.contains(SecuredSharedPreferences.getSecuredKey(context,"VERSION_NO")))
		{
			if(versionNo.equalsIgnoreCase("Think1.41"))
			{
				pref.edit().clear().commit();
				SecuredSharedPreferences.debugLog("checkAndUpgrade", pref.getAll().size()+"KEYS COUNTS");
				// Constructing an instance here also overwrites the shared static preference name
				// with prefName.
				new SecuredSharedPreferences(prefName).putString(context,"VERSION_NO", versionNo);
			}

		}
	}

	/**
	 * Supplies a random id that is created once per app files directory and cached for the life of
	 * the process.
	 */
	static class Installation {
	    private static String sID = null;
	    private static final String INSTALLATION = "nomediadummy";

	    /**
	     * Synchronized so that concurrent first calls create and read the file only once; any
	     * failure is rethrown unchecked. The file holds the rotated UUID and reading rotates it
	     * again, so the cached id is the plain UUID text.
	     */
	    public synchronized static String id(Context context) {
	        if (sID == null) {  
	            File installation = new File(context.getFilesDir(), INSTALLATION);
	            try {
	                if (!installation.exists())
	                    writeInstallationFile(installation);
	                sID = getCustomString(readInstallationFile(installation));
	            } catch (Exception e) {
	                throw new RuntimeException(e);
	            }
	        }
	        return sID;
	    }

	    /**
	     * Reads the whole file into memory and decodes it with the platform default charset.
	     */
	    private static String readInstallationFile(File installation) throws IOException {
	        RandomAccessFile f = new RandomAccessFile(installation, "r");
	        byte[] bytes = new byte[(int) f.length()];
	        f.readFully(bytes);
	        f.close();
	        return new String(bytes);
	    }

	    private static void writeInstallationFile(File installation) throws IOException {
	        FileOutputStream out = new FileOutputStream(installation);
	        String id = getCustomString(UUID.randomUUID().toString());
	        out.write(id.getBytes());
	        out.close();
	    }
	
	}

}
