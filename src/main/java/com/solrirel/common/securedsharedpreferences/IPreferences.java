package com.solrirel.common.securedsharedpreferences;

public interface IPreferences
{
	public void setLong(String key, long value);

	public long getLong(String key, long defaultValue);

	public void setInt(String key, int value);

	public int getInt(String key, int defaultValue);

	public void setBoolean(String key, boolean value);

	public boolean getBoolean(String key, boolean defaultValue);

	public void putString(String key, String value);

	public String getString(String key, String defaultValue);

	// Called when the stored values were tampered with; clears the store
	public void reset();
}
