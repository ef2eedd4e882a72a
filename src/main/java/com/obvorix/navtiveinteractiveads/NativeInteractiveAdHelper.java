/*
 * Holds the texts and image file names for one of two interactive ad variants, and opens an
 * activity that shows it. The constructor picks an index from the enum and copies one element from
 * each parallel static array into instance fields, which the getters then expose.
 * showNativeInteractiveAd puts the filled helper into an Intent extra, and the receiving activity
 * reads it back under the same key. isInteractiveAdAvailable compares the installed packages with
 * the listed package names to find whether any advertised app is still missing.
 */
package com.obvorix.navtiveinteractiveads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Serializable so that an instance can travel as an Intent extra through putExtra.
 * Every instance field is a String. The static arrays and the listener are not part of the
 * serialized state.
 */
public class NativeInteractiveAdHelper implements Serializable
{
	/**
	 * The arrays below are parallel: element 0 belongs to the first enum constant and element 1 to
	 * the second. A new variant therefore needs an extra element in every array and a matching
	 * branch in the constructor.
	 */
	private static final String[] startDialogArray  = {	"TRY OUR MINI GAME AND WIN FREE CREDITS",
														"I am Ethan Hunt,Try our mini game and win free hints"}; 
	
	private static final String[] freebieBtnArray = { "Get Free Credits",
														"Get Free Hints"};
	
	private static final String[] charScreenDialogArray = { "Agent! Help me guess this movie!",
														   "Agent! Help me guess this movie!"};

	private static final String[] charNameArray = { "missionimpossible.png",
													"missionimpossible.png"};
	
	
	
	private static final String rewardArray[] = {
													"Reward: 50 credits!",
													"Reward: 1 Hint!"
												};
	
	private static final String failedRewardArray[] = {
														"Reward: 25 credits!",
														"Reward: 1 Hint!"
													};
	
	private static final String sucessDialogArray[] = {
														"Good job Agent! You will love Think if you choose to accept it.",
														"Good job Agent! You will love Think if you choose to accept it."
													  };
	
	private static final String failedDialogArray[] = {
														"Very close Agent! Unfortuntely mission failed.",
														"Very close Agent! Unfortuntely mission failed."
													  };
	
	private static final String appIconArray [] 	= {
														"guessthemovie_icon.png",
														"think_icon.png"
													  };
	
	private static final String appSubStringArray [] = {
														"Over 5 million users can't be wrong.",
														"Over 1.5 million users can't be wrong."

													  };
	
	private static final String ratingCountArray [] =  {
			    											"(87,525)",
			    											"(81,453)"
	    											  };
	
	
	private static final String appNameArray [] 	= {
														"Guess The Movie",
														"Think"
													  };
	
	private static final String featureArray[] = {
													"Featured in over 100 countries.",
													"The smartest game on Play Store."
												 };
	
	private static final String briefDescriptionArray [] = {
															"Guess the movies from their beautiful,\nminimalistic posters.",
															"A Minimalistic, beautifully designed \nvisual puzzle game."
														  };

	
	private static final String correctAnswerArray [] = {
					"Mission Impossible",
					"Fight Club"
				  };
	

	private static final String questionImageArray [] = {
					"movie_mi.jpg",
					"fightclub.png"
				  };
	
	private static final String optionOneArray [] = {
					"Mission Impossible",
					"Street Fighter"
				  };
	
	private static final String optionTwoArray [] = {
					"The Matrix",
					"Fight Club"
				  };
	
	private static final String optionThreeArray [] = {
					"Die Hard",
					"The Fighter"
				  };

	private static final String startCharImageArray [] = {
					"excited1.png",
					"missionimpossible.png"
				  };

	
	private static final String downloadLinkArray [] = {
					"https://play.google.com/store/apps/details?id=com.solrirel.guessthemovie&referrer=utm_source%3DThink%2520%26utm_medium%3DNative%2520Ad",
					"https://play.google.com/store/apps/details?id=com.solrirel.think&referrer=utm_source%3DGTM%2520Free%26utm_medium%3DNative%2520Ad"
				  };

	
	/**
	 * Scanned as a whole by isInteractiveAdAvailable rather than read by index, so its order only
	 * matters for keeping it aligned with the other arrays.
	 */
	private static final String app_package_names []  = {
					"com.solrirel.guessthemovie",
					"com.solrirel.think"
					};

	private static final String TAG = null;

	
	/**
	 * Chooses the variant: the constructor maps the first constant to index 0 and any other value
	 * to index 1.
	 */
	public static enum NativeInteractivAds
	{
		GuessTheMovie,
		Think
	};
	
	static INativeInteractiveAdListener listener =null;
	
	/**
	 * The same for both variants; it does not come from an array.
	 */
	private String startDialogImage = "speech_bubble.9.png";
	private String appIcon = null;
	private String appName = null;
	private String breifDesc = null;
	private String charName = null;
	private String charScreenDialog = null;
	private String failedReward = null;
	private String failedDialog = null;
	private String featureText = null;
	private String freebieBtnText = null;
	private String rewardText = null;
	private String startDialog = null;
	private String successDialog = null;
	private String correctAnswerString = null;
	private String optionOneString = null;
	private String optionTwoString = null;
	private String optionThreeStriong = null;
	private String questionImage = null;
	private String startCharImage = null;
	private String downloadLink = null;
	private String ratingCount = null;
	private String appSubString = null;
	private String appDescriptionString = null;
	
	
	
	
	public String getAppSubString() {
		return appSubString;
	}
	
	public String getAppDescriptionString() {
		return appDescriptionString;
	}
	
	
	public String getDownloadLink() {
		return downloadLink;
	}
	
	public String getratingCount() {
		return ratingCount;
	}
	
	

	public String getQuestionImage() {
		return questionImage;
	}

	public String getStartCharImage() {
		return startCharImage;
	}

	public String getStartDialogImage() {
		return startDialogImage;
	}
	
	
	
	public String getCorrectAnswerString() {
		return correctAnswerString;
	}

	public String getOptionOneString() {
		return optionOneString;
	}

	public String getOptionTwoString() {
		return optionTwoString;
	}

	public String getOptionThreeStriong() {
		return optionThreeStriong;
	}
	
	public String getAppIcon() {
		return appIcon;
	}

	public String getAppName() {
		return appName;
	}

	public String getBreifDesc() {
		return breifDesc;
	}

	public String getCharName() {
		return charName;
	}
	
	public String getCharScreenDialog() {
		return charScreenDialog;
	}

	public String getFailedReward() {
		return failedReward;
	}
	
	public String getFailedDialog() {
		return failedDialog;
	}

	public String getFeatureText() {
		return featureText;
	}

	public String getFreebieBtnText() {
		return freebieBtnText;
	}

	public String getRewardText() {
		return rewardText;
	}

	public String getStartDialog() {
		return startDialog;
	}

	public String getSuccessDialog() {
		return successDialog;
	}

	/**
	 * Fills every field from the same index, so a helper never mixes texts from both variants.
	 */
	public NativeInteractiveAdHelper(NativeInteractivAds adType) 
	{
		int index;
		// A null adType fails this comparison and so also gets index 1, the same as the second
		// constant.
		if (adType == NativeInteractivAds.GuessTheMovie)
			index = 0;
		else
			index = 1;
		
		
		appIcon 	  		  =  appIconArray[index];
		appName 	  		  =  appNameArray[index];
		breifDesc			  =  briefDescriptionArray[index];
		charName			  =  charNameArray[index];
		charScreenDialog 		  =  charScreenDialogArray[index];
		failedReward		  	  =  failedRewardArray[index];
		failedDialog		  	  =  failedDialogArray[index];
		featureText	  				  =  featureArray[index];
		freebieBtnText  			  =  freebieBtnArray[index];
		rewardText  				  =  rewardArray[index];
		startDialog					  =  startDialogArray[index];
		successDialog  				  =  sucessDialogArray[index];
		correctAnswerString			  =  correctAnswerArray[index];
		optionOneString       		  =  optionOneArray[index];
		optionTwoString   			  =  optionTwoArray[index];
		optionThreeStriong   		  =  optionThreeArray[index];
		questionImage   		      =  questionImageArray[index];
		startCharImage   		      =  startCharImageArray[index];
		downloadLink   		 		  =  downloadLinkArray[index];
		ratingCount   				  =	 ratingCountArray[index];
		appSubString 				  =	 appSubStringArray[index];
		// Reads the same array as breifDesc, so getAppDescriptionString and getBreifDesc return
		// the same text.
		appDescriptionString 	      =  briefDescriptionArray[index];

	}
	
	
	/**
	 * Builds a fresh helper for the variant and starts InteractiveAdShowActivity with it. Always
	 * returns true, whether or not the activity ends up showing anything.
	 */
	public static boolean showNativeInteractiveAd(Context context, NativeInteractivAds adType)
	{
	
		NativeInteractiveAdHelper helper = new NativeInteractiveAdHelper(adType);
		
		Intent intent = new Intent(context, InteractiveAdShowActivity.class);
		// The receiving activity must read the extra under this exact key to rebuild the helper.
		intent.putExtra("NATIVE_INTERACTIVE_ADSETTINGS", helper);
		context.startActivity(intent);
		return true;
	}
	
	
	
	// True when at least one of the advertised apps is not installed yet.
	public static boolean isInteractiveAdAvailable(Context context)
	{

		List<String> listPkgName  = getAllInstalledPackages(context);
		String [] packageNames    = getNativeAdPackageNames();
		
		// For each advertised package, the inner loop scans the installed list with a
		// case-insensitive match. The first package not found returns true at once. Example: if
		// the first package is installed and the second is absent, j=0 sets isFound and moves on,
		// and j=1 finds no match and returns true.
		for (int j=0; j<packageNames.length; j++ )
		{
			boolean isFound =false;
			
			for (int i=0; i<listPkgName.size(); i++)
			{
				if (packageNames[j].equalsIgnoreCase(listPkgName.get(i)))
				{
					isFound=true;
					break;
				}
			}
			if (isFound==false)
				return true;
			
		}
		// Reached only when every advertised package was found among the installed ones.
		return false;
		
	}
	
	
	private static List<String>  getAllInstalledPackages(Context context)
	{
		List <String> installedPackageNames = new ArrayList<String>();

		PackageManager pm = context.getPackageManager();
		// GET_META_DATA asks for each application's meta-data bundle, but this method collects
		// only packageName.
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

	
		for (ApplicationInfo packageInfo : packages) {
		    installedPackageNames.add(packageInfo.packageName);
		    Log.d(TAG, "Installed package :" + packageInfo.packageName);
		    // getLaunchIntentForPackage returns null for packages that have no launcher entry, so
		    // for those the log shows null. It is called once per installed package, only for
		    // logging.
		    Log.d(TAG, "Launch Activity :" + pm.getLaunchIntentForPackage(packageInfo.packageName));
		}
		
		return installedPackageNames;
	}
	
	
	/**
	 * Returns the static array itself rather than a copy.
	 */
	private static String [] getNativeAdPackageNames()
	{
		return app_package_names;
	}
	
	/**
	 * Works like the two-argument overload, but the caller chooses which activity class receives
	 * the helper under the same extra key. It also always returns true.
	 */
	public static boolean showNativeInteractiveAd(Context context, NativeInteractivAds adType, Class<?> activityToStart)
	{
		NativeInteractiveAdHelper helper = new NativeInteractiveAdHelper(adType);

		Intent intent = new Intent(context, activityToStart );
		intent.putExtra("NATIVE_INTERACTIVE_ADSETTINGS", helper);
		context.startActivity(intent);
		return true;
	}
	
}
