/*
 * Keeps one process-wide JuneFacebookActivity reference in a static field with a setter and a
 * getter.
 */
package com.solrirel.facebooklibrary;

public class FacebookHelper {
	public static JuneFacebookActivity helper = null;

	public static void setFacebookHelper(JuneFacebookActivity fbHelper){
		helper= fbHelper;
	}
	public static JuneFacebookActivity getHelper(){
		return helper;
	}

}
