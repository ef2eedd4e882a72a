/*
 * Checked exception thrown when stored preference values no longer match their saved digest.
 */
package com.solrirel.common.securedsharedpreferences;

public class PreferenceHackedException
		extends Exception
{
	
	public PreferenceHackedException(String string)
	{
		super(string);
	}
  public PreferenceHackedException(String string, Throwable cause)
  {
    super(string,cause);
  }
}
