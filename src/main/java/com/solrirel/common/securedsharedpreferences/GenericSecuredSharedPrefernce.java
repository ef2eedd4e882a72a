/*
 * Stores typed preference values in a named SharedPreferences file with obscured keys and values,
 * plus a digest that detects outside edits. Every setter turns its value into text and goes
 * through setGenericValues, and every getter goes through genericGet. Both first run
 * checkValidity, which recomputes the digest over the other stored values and calls reset() when
 * it differs. Keys are replaced by getSecuredKey, a SHA-1 hex of the rotated key, a per-install id
 * and a device id. Values pass through getCustomString, which undoes itself when applied twice,
 * and after each write setValues stores a fresh digest under the hashed name of MYVALUES.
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

public abstract class GenericSecuredSharedPrefernce implements IPreferences
{

	/**
	 * Context and file name used by every read, write and validity check of this instance.
	 */
	private Context mContext = null;
	private String preferenceName = null;

	public GenericSecuredSharedPrefernce(Context context, String prefernceName)
	{
		mContext = context;
		preferenceName = prefernceName;
	}
	@Override
	public void setLong(String key, long value) {
		// Numbers and booleans are stored as their decimal or "true"/"false" text, so the typed
		// getters must parse the same text back.
		setGenericValues(key, String.valueOf(value));
	}

	@Override
	public long getLong(String key, long defaultValue) {
		
		// The default goes through String.valueOf and back, so it returns unchanged when the key
		// is absent; stored text that is not a long, such as one written by putString, makes
		// parseLong throw NumberFormatException.
		return Long.parseLong(genericGet(key, String.valueOf(defaultValue)));
	}

	@Override
	public void setInt(String key, int value) {
		setGenericValues(key, String.valueOf(value));
		
	}

	@Override
	public int getInt(String key, int defaultValue) {
		// Text written by setLong outside the int range, such as "3000000000", makes parseInt
		// throw NumberFormatException.
		return Integer.parseInt(genericGet(key, String.valueOf(defaultValue)));
	}

	@Override
	public void setBoolean(String key, boolean value) {
		setGenericValues(key, String.valueOf(value));
		
	}

	@Override
	public boolean getBoolean(String key, boolean defaultValue) {
		// parseBoolean yields true only for "true" in any letter case, so any other stored text
		// reads as false.
		return Boolean.parseBoolean(genericGet(key, String.valueOf(defaultValue)));
	}

	@Override
	public void putString(String key, String value) {
		setGenericValues(key, value);
	}

	@Override
	public String getString(String key, String defaultValue)
	{
		return genericGet(key, defaultValue);
	}
	
	
	/**
	 * A found value is un-rotated by a second getCustomString pass, because the rotation shifts
	 * each printable character by 47 within a 94-character range and so reverses itself; if
	 * hashing throws, value stays null and null is returned.
	 */
	private String genericGet(String key, String defaultValue)
	{
		String value = null;
		try
		{
			try
			{
				// A digest mismatch triggers reset(), but the read still goes ahead afterwards;
				// other check failures are only logged.
				checkValidity(mContext);
			}
			catch (PreferenceHackedException e)
			{
				reset();
				e.printStackTrace();
			}
			catch (NoSuchAlgorithmException e)
			{
				e.printStackTrace();
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			String securedKey = getSecuredKey(mContext, key);
			
			SharedPreferences pref = mContext.getSharedPreferences(preferenceName, mContext.MODE_PRIVATE);
			// contains is checked first so that a missing key gives the caller's default rather
			// than getString's null.
			value = pref.contains(securedKey) ? getCustomString(pref.getString(securedKey, null)) : defaultValue;
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		return value;
	}
	
	/**
	 * The check runs before the write, so a mismatched file is reset before the new entry and its
	 * fresh digest are added.
	 */
	private  void setGenericValues(String key, String value)
	{
		try
		{
			checkValidity(mContext);
		}
		catch (NoSuchAlgorithmException e2)
		{
			e2.printStackTrace();
		}
		catch (UnsupportedEncodingException e2)
		{
			e2.printStackTrace();
		} catch (PreferenceHackedException e2)
		{
			reset();
			e2.printStackTrace();
		}
		
		try
		{
			String securedKey = getSecuredKey(mContext, key);
			// String.valueOf turns a null value into the text "null" before rotation.
			String securedValue = getCustomString(String.valueOf(value));
		
			setValues(mContext, securedKey, securedValue);
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	

	/**
	 * The parameter mContext shadows the field of the same name.
	 */
	private void setValues(Context mContext, String securedKey, String securedValue)throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
	
		SharedPreferences pref = mContext.getSharedPreferences(preferenceName, mContext.MODE_PRIVATE);

		// Committed before the digest is built, so that the new value is included in it.
		pref.edit().putString(securedKey, securedValue).commit();
		
		Map<String, String> map = (Map<String, String>) pref.getAll();
		StringBuffer buff = new StringBuffer();
		// Sorting fixes the concatenation order, since getAll returns a map with no defined order;
		// checkValidity builds its string the same way, so both digests match.
		List<String> sortedKeys = sortedList(map.keySet());
		
		for (int i = 0; i < sortedKeys.size(); i++)
		{
			String key = sortedKeys.get(i);
			
			// Skips the digest entry itself, whose hashed name is recomputed on each pass of the
			// loop.
			if (!key.equalsIgnoreCase(getSecuredKey(mContext, "MYVALUES")))
			{
				buff.append(map.get(key));
			}
		}
		
			
		
		// Store a hash over all other values so tampering can be detected
		pref.edit().putString(getSecuredKey(mContext, "MYVALUES"), getSecuredKey(mContext, buff.toString())).commit();

	}

	
	/**
	 * Returns 40 lowercase hex characters; because the install id and device id are mixed in, the
	 * same name hashes differently on another install or device. The same call also serves as the
	 * digest of the concatenated values.
	 */
	public static String getSecuredKey(Context mContext, String key) throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
		
		String Id = Installation.id(mContext);
		String securedKey = SHA1(getCustomString(key) + "&" + getCustomString(Id) + "&" + getMeId(mContext));
		debugLog("SECURED SHARED PREFERNCE ", "SECURED KEY:: FOR" + key +": VALUE:" + securedKey);
		return securedKey;
	}
	
	/**
	 * The body is empty, so calls to it have no effect.
	 */
	public   static void debugLog(String tag, String value)
	{
	}
	/**
	 * On a file with no digest entry yet, getString returns null and equalsIgnoreCase(null) is
	 * false, so a fresh or cleared file also throws PreferenceHackedException; true is returned
	 * only when the digests match.
	 */
	private boolean checkValidity(Context mContext) throws NoSuchAlgorithmException, UnsupportedEncodingException, PreferenceHackedException
	{
		SharedPreferences pref = mContext.getSharedPreferences(preferenceName, mContext.MODE_PRIVATE);
		
		Map<String, String> map = (Map<String, String>) pref.getAll();
		StringBuffer buff = new StringBuffer();
		List<String> sortedKeys = sortedList(map.keySet());
		
		for (int i = 0; i < sortedKeys.size(); i++)
		{
			String key = sortedKeys.get(i);
			
			if (!key.equalsIgnoreCase(getSecuredKey(mContext, "MYVALUES")))
			{
				buff.append(map.get(key));
			}
		}
		
		debugLog("CPMARING THESE FOR VALIDITY SHARED PREFERNCE ", "SECURED KEY:: FOR" + getSecuredKey(mContext, buff.toString()) +": VALUE:" + 	pref.getString(getSecuredKey(mContext, "MYVALUES"), null));	
		if (!getSecuredKey(mContext, buff.toString()).equalsIgnoreCase(pref.getString(getSecuredKey(mContext, "MYVALUES"), null)))
		{
			throw new PreferenceHackedException("PREFERNCES HACKED");
		}
		return true;
	}

	/**
	 * Copies the collection before sorting, leaving the caller's set untouched.
	 */
	public static  <T extends Comparable<? super T>> List<T> sortedList(Collection<T> c) {
	    List<T> list = new ArrayList<T>(c);
	    Collections.sort(list);
	    return list;
	}

	

	// Rotates printable ASCII characters (33..126); other characters are kept
	public static String getCustomString(String text)
	{
		char[] chars = text.toCharArray();

		for (int i=0;i<chars.length;i++){

		       // Example: 'A' (65) becomes (79 % 94) + 33 = 112, which is 'p'; 'p' (112) becomes
		       // (126 % 94) + 33 = 65, which is 'A' again.
		       int number = (int)chars[i];
		       if (number >=33 && number <=126){

		           chars[i] = (char)(((number + 14)%94)+33);
		       }                   
		}
		
		return new String(chars);
	}

	

	/**
	 * Prefers the telephony device id, then the Settings.Secure ANDROID_ID, and finally a fixed
	 * literal, so the result is never null.
	 */
	public static  String getMeId(Context mContext)
	{
	
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String androidId = tm.getDeviceId();
		
		if (androidId == null)
		{
			androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			
			if (androidId == null)
			{
				androidId = "X896dbiahladad!alsd;aldanaldsja;da";
			}
		}
		
		
		return androidId;
	}
	/**
	 * Emits two lowercase hex digits per byte, high nibble first, because the do-while runs
	 * exactly twice; for example byte 0x3A gives "3a".
	 */
	private static String convertToHex(byte[] data)
	{
		StringBuilder buf = new StringBuilder();

		for (byte b : data)
		{
			 
			int halfbyte = (b >>> 4) & 0x0F;
			int halfIndex = 0;
			do
			{
				buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
				halfbyte = b & 0x0F;
			}
			while (halfIndex++ < 1);
		}

		return buf.toString();
	}

	public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		// ISO-8859-1 encodes one byte per character, so text.length() equals the byte count;
		// characters outside that charset become '?' bytes.
		md.update(text.getBytes("iso-8859-1"), 0, text.length());
		byte[] sha1hash = md.digest();
		
		return convertToHex(sha1hash); 
	}

	/**
	 * Acts only when this file has no entry under the hashed VERSION_NO name and versionNo matches
	 * the one literal. It then clears every entry, including the digest, and writes the version
	 * through SecuredSharedPreferences.
	 */
	public static void checkAndUpgrade(Context context, String  versionNo, String prefName) throws NoSuchAlgorithmException, UnsupportedEncodingException
	{

		SharedPreferences pref = context.getSharedPreferences(prefName, context.MODE_PRIVATE);
		if (!pref.contains(GenericSecuredSharedPrefernce.getSecuredKey(context,"VERSION_NO")))
		{	
		// Just Need upgrade for this version	
				
			if  (versionNo.equalsIgnoreCase("Think1.41"))
			{
				pref.edit().clear().commit();	
				debugLog("checkAndUpgrade", pref.getAll().size() + "KEYS COUNTS");
				SecuredSharedPreferences spf = new SecuredSharedPreferences(prefName);
				spf.putString(context, "VERSION_NO", versionNo); 
			}
		}
	}   
	
	
	/**
	 * Once read, the id is cached in the static sID for the life of the process; id is
	 * synchronized so that concurrent first calls do not both create the file.
	 */
	static class Installation
	{
		private static String sID = null;
		private static final String INSTALLATION = "nomediadummy";

		public synchronized static String id(Context context)
		{
			
			if (sID == null)
			{
				File installation = new File(context.getFilesDir(), INSTALLATION);
				try
				{
					if (!installation.exists())
						writeInstallationFile(installation);
					// The file holds a rotated UUID, so rotating it again here yields the plain
					// UUID string; any I/O or other failure is rethrown unchecked.
					sID = GenericSecuredSharedPrefernce.getCustomString(readInstallationFile(installation));
				}
				catch (Exception e)
				{
					
					throw new RuntimeException(e);
				}
			}
			
			return sID;
		}

		private static String readInstallationFile(File installation) throws IOException
		{
			RandomAccessFile f = new RandomAccessFile(installation, "r");
			byte[] bytes = new byte[(int) f.length()];
			f.readFully(bytes);
			f.close();
			return new String(bytes);
		}

		private static void writeInstallationFile(File installation) throws IOException
		{
			FileOutputStream out = new FileOutputStream(installation);
			
			// The UUID is written rotated, and id reverses the rotation on read.
			String id = GenericSecuredSharedPrefernce.getCustomString(UUID.randomUUID().toString());
			out.write(id.getBytes());
			out.close();
		}
	}

	
}
