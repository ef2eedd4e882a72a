/*
 * Decides for each ad request whether to show a house ad from the server-supplied AdDNA
 * configuration or hand the request to a third-party vendor manager, and keeps that configuration
 * fresh. startUp creates the shared singleton and starts a request chain: the DFP settings fetch
 * runs on its own, while the advertising-app fetch is followed by an installed-app check,
 * submitting that list, and finally fetching the DNA, which marks vendors for re-initialisation.
 * The showAd overloads call init to create vendor managers lazily, count calls per ad type, and
 * use the type's frequency plus a weighted random pick to choose an ad or vendor. The static
 * instance must exist (via startUp or init) before showBannerAd, showDFPBannerAd, initBannerAds or
 * isIncentivizedAdAvailable run.
 */
package com.solrirel.adnet.universal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrirel.adnet.AdActivity;
import com.solrirel.adnet.AdDNA;
import com.solrirel.adnet.AdOptions;
import com.solrirel.adnet.AdType;
import com.solrirel.adnet.IAdListener;
import com.solrirel.adnet.NetworkHelper;
import com.solrirel.adnet.R;
import com.solrirel.adnet.RequestHandler;
import com.solrirel.adnet.ThirdPartyAdOptions;
import com.solrirel.adnet.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JuneAdManager {
	

	private static final String TAG = "JuneAdManager";
	
	/**
	 * Shared singleton; startUp and init create it only when null, so the context passed to the
	 * first of them is the one kept for later requests and activity starts.
	 */
	static JuneAdManager instance = null;
	
	/**
	 * Listener from the latest showAd call; showThirdPartyAd hands it to the Heyzap manager, so it
	 * is global across ad types rather than per request.
	 */
	public static IAdListener adEventListener = null;
	
	Context context = null;
	
	/**
	 * App ids from the last successful advertising-app fetch; stays null when the server returned
	 * an empty list.
	 */
	private List<String> appList = null;
	
	/**
	 * Subset of appList whose action, built from the universal-app prefix plus the id, resolves on
	 * this device; null rather than empty when none match.
	 */
	private List<String> installedAppList = null;
	
	private FlurryAdManager flurryAdManager = null;
	
	private HeyzapAdManager heyzapAdManager = null;
	
	private AdColonyAdManager adColonyAdManager = null;
	
	private FacebookAdManager facebookAdManager = null;
	
	private DfpAdManager dfpAdManager = null;
	
	/**
	 * Set after init has walked the vendor list once; RequestDNA clears it so the next init also
	 * sets up vendors that a new configuration adds.
	 */
	private boolean isThirdPartyInitialised = false;
	
	/**
	 * Per-vendor guards so a vendor manager is created and initialised at most once, even when
	 * init runs again or a vendor appears in several ad-type lists.
	 */
	private boolean flurryIntialized = false;
	private boolean heyzapIntialized = false;
	private boolean adColonyIntialized = false;
	private boolean facebookIntialized = false;
	private boolean dfpIntialized = false;
	
	/**
	 * Codes of DFP-settings apps that are not installed, rebuilt on each settings poll and stored
	 * through Utils.setAllAppsArray.
	 */
	private ArrayList<String> notInsalledAppList = null;

	/**
	 * Starts at 1 and rises only when a known vendor is asked to show an ad; showThirdPartyAd
	 * tests it against the fallback weightage.
	 */
	private int thirdPartyAdShownCount = 1; 
	
	/**
	 * Checks that an activity named by the universal-app prefix plus this app's AdNet id can be
	 * resolved, and shows an error dialog if not; the dialog needs a context that can display
	 * windows.
	 */
	private JuneAdManager(Context context) {
		this.context = context;
		if (!Utils.isCallable(context, new Intent().setClassName( context, "com.solrirel.adnet.universal.app" + Utils.getAdNetAppId(context)))) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setTitle("Error");
			dialog.setMessage("Forgot to add Adnet Id Activity ");
			dialog.setPositiveButton("OK", null);
			AlertDialog ad = dialog.create();
			ad.show();
		}
	}
	
	/**
	 * Every call re-polls the server, even when the instance already exists; later calls keep the
	 * first context.
	 */
	public static void startUp(Context context) {

		if( instance == null ) {
			instance = new JuneAdManager(context);
		}
		instance.pollServer();
	}
	
	/**
	 * The two handlers are only constructed here, with no further call, and each performs its own
	 * request; they are not ordered relative to each other.
	 */
	private void pollServer() {
		
		Utils.debugLog(TAG, "START POLLINGS");
		new CheckDFPSettings();
		new GetAdvertisingApps();	
	}
	
	/**
	 * Rebuilt from scratch on each poll, so apps removed since the last poll drop out of the list
	 * that SubmitInstalledAppList sends.
	 */
	private void checkInstalledApps() {
		
		installedAppList = null;
		context.getPackageManager();
		if (appList != null) {
			for (int i = 0; i < appList.size(); i++) {
				Utils.debugLog(TAG, "CHECKING FOR" + "com.solrirel.adnet.universal.app" + appList.get(i));
				Intent intent = new Intent();
				intent.setAction("com.solrirel.adnet.universal.app" + appList.get(i));
				if (Utils.isCallable(context, intent)) {
					if (installedAppList == null) {
						installedAppList = new ArrayList<String>();
					}
					installedAppList.add(appList.get(i));
				}
			}
		}
		
	}
	
	/**
	 * Fills the given ImageView with a house banner; adView must be an ImageView, and the instance
	 * must already exist since its context is read.
	 */
	public static void showBannerAd(View adView, Context mContext, IAdListener adEventListener) {
		
		if( AdDNA.getInstance() == null )
			return;
		
		// re-poll the server when no ad has been shown for 30 minutes
		if( System.currentTimeMillis() - Utils.getLastAdShownTimeStamp(mContext) > 1800000L ) {
			JuneAdManager.startUp(instance.context);
		}
		
		float frequency = AdDNA.getInstance().getHouseAdFrequency_Banner();
		List<AdOptions> adList = AdDNA.getInstance().getHouseAdList_Banner();
		// The count is read through the singleton's context but written through mContext; both
		// address the same per-type counter that showAd and getVendorId also advance.
		int adShownCount = Utils.getAdShownCount(instance.context, AdType.ANAdNetAdTypeBanner);
		Utils.setAdShownCount(mContext, AdType.ANAdNetAdTypeBanner, ++adShownCount);
		
		// Pre-incremented count against ceil(1/frequency): with frequency 0.25 the divisor is 4,
		// so the 4th, 8th and later calls pick an ad; 0.3 also gives 4.
		if( adShownCount%Math.ceil(1f/frequency) == 0 && adList != null && adList.size() > 0) {

			// weighted random pick: each ad covers a slice of 0..max proportional to its weightage
			int max = 500; 
			// Weights are scaled by 500 into consecutive slices: weights 0.2 and 0.5 cover (0,100]
			// and (100,350], so a draw of 400 selects nothing and no banner is shown for that
			// call.
			int random = new Random().nextInt(max) + 1;
			float w = 0;
			AdOptions selectedAd = null;
			for (int i = 0; i < adList.size(); i++) {
				float optionWeightage = adList.get(i).getWieghtage();
				float newW = w + max * optionWeightage;
				if (random > w && random <= newW ) {
					selectedAd = adList.get(i);
					break;
				}
				w = newW;
			}

			final AdOptions adToShow = selectedAd;
			
			// The image is read from a file on external storage named after the last part of the
			// resource URL, so it must have been downloaded there beforehand.
			if (adToShow != null) {
				((ImageView) adView).setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/.LogoNinjaSupportFiles/" +
						Utils.getFileName(adToShow.getResourceUrl())));
				final IAdListener fAdEventListener = adEventListener;
				final Intent intent = new Intent(Intent.ACTION_VIEW,
											Uri.parse(adToShow.getBannerUrl()));
				final Context fContext = mContext; 

				((ImageView)adView).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						fAdEventListener.adClicked();
						fContext.startActivity(intent);		
						Utils.setCurrentTimeStamp(fContext);

					}
				});
				// The impression is logged on the server before the caller's listener hears
				// adShown.
				instance.adShown(adToShow.getAdId());
				adEventListener.adShown();
			}
		}
	}
	
	/**
	 * Queries DFP availability first, catching any exception, then shows with fallbackWeightage 0,
	 * which turns off the fallback vendor in showThirdPartyAd.
	 */
	public static void showAd(Context mContext, AdType type, IAdListener adEventListener) {

		try {
			instance.IsAdAvailableForVendor(DfpAdManager.Dfp_Ad_Type);
		} catch(Exception ex) {
			
			ex.printStackTrace();
			Utils.debugLog(TAG, "CRASHED U IDIOT!!!!!");
		}
		showAd(mContext, type, adEventListener, 0, null);
	}
	
	public static void showAd(Context mContext, AdType type, IAdListener adEventListener,float fallbackWeightage,
			String fallbackAdVendor) {
		showAd(mContext, type, adEventListener, fallbackWeightage, fallbackAdVendor, null);
	}
	
	/**
	 * Creates the DFP manager bound to adLayout on first use only; later calls reuse it, so a
	 * different layout passed later is ignored here.
	 */
	public static void showDFPBannerAd(Context context, LinearLayout adLayout) {
	
		if( !instance.dfpIntialized ) {
			instance.dfpAdManager = new DfpAdManager();
			instance.dfpAdManager.init(context, AdType.ANAdNetAdTypeBanner,adLayout);
			instance.dfpIntialized = true;
		}
		
		
			instance.dfpAdManager.showAd(context,AdType.ANAdNetAdTypeBanner);
	
	
	}

	/**
	 * House ads are tried when the type has a non-zero frequency and a non-empty list; otherwise
	 * the request goes straight to the third-party vendor chosen by getVendorId.
	 */
	public static void showAd(Context mContext, AdType type, IAdListener adEventListener, float fallbackWeightage,
			String fallbackAdVendor, LinearLayout adLayout) {

		if (AdDNA.getInstance() == null)
			return;

		// Runs before the re-poll check so vendor managers exist even when this call triggers a
		// new DNA fetch.
		init(mContext, type, adLayout);

		// Same 30-minute re-poll as showBannerAd, based on the last click timestamp.
		if (System.currentTimeMillis() - Utils.getLastAdShownTimeStamp(mContext) > 1800000L) {
			JuneAdManager.startUp(instance.context);
		}

		float frequency = 0;
		List<AdOptions> adList = null;
		JuneAdManager.adEventListener = adEventListener;

		switch (type) {
		case ANAdNetAdTypeBanner:
			frequency = AdDNA.getInstance().getHouseAdFrequency_Banner();
			adList = AdDNA.getInstance().getHouseAdList_Banner();
			break;

		case ANAdNetAdTypeInterstitial:
			frequency = AdDNA.getInstance().getHouseAdFrequency_Interstitial();
			Utils.debugLog(TAG, "ADNET INTERSTITAL AD FREQUENCY:-------" + frequency);
			adList = AdDNA.getInstance().getHouseAdList_Interstitial();
			for (int i = 0; i < adList.size(); i++) {
				Utils.debugLog(TAG, "VALUE OF " + i + "th ad in adnet:-----" + adList.get(i).toString());
			}
			break;

		// Incentivized ads use frequency 1 (divisor 1), so every call that reaches the house path
		// may show one, drawn only from house ads still available.
		case ANAdNetAdTypeIncentivized:
			frequency = 1;
			adList = AdDNA.getInstance().getAvailableHouseAdList_Incentivized();
			break;

		case ANAdNetAdTypeFullScreen:
			frequency = AdDNA.getInstance().getHouseAdFrequency_Fullscreen();
			adList = AdDNA.getInstance().getHouseAdList_Fullscreen();
			break;

		case ANAdNetAdTypeStamp:
			frequency = AdDNA.getInstance().getHouseAdFrequency_Stamp();
			adList = AdDNA.getInstance().getHouseAdList_Stamp();
			break;

		// Other types get a frequency but leave adList null, so they always fall through to the
		// third-party path.
		default:
			frequency = AdDNA.getInstance().getTaFrequency_Banner();
		}

		int adShownCount = Utils.getAdShownCount(instance.context, type);

		Utils.debugLog(TAG, "(Math.ceil(1.0f/ frequency))" + (Math.ceil(1.0f / frequency)) + "adShownCount % (Math.ceil(1.0f/ frequency)))"
				+ adShownCount % (Math.ceil(1.0f / frequency)));

		// The third-party branch does not touch the counter here, but getVendorId advances the
		// same per-type counter itself.
		if (frequency == 0 || adList == null || adList.size() <= 0) {
			instance.showThirdPartyAd(type, fallbackWeightage, fallbackAdVendor);

		} else {

			Utils.setAdShownCount(mContext, type, ++adShownCount);
			// When the count is not a multiple of the divisor, nothing is shown for this call,
			// neither house nor third-party.
			if (adShownCount % Math.ceil(1.0f / frequency) == 0) {

				if (adList != null && adList.size() > 0) {

					// Same 500-slot weighted pick as showBannerAd; if the weights sum below 1 the
					// draw can miss every slice and no ad is shown.
					int max = 500;
					int random = new Random().nextInt(max) + 1;
					float w = 0;
					AdOptions selectedAds = null;
					for (int i = 0; i < adList.size(); i++) {
						float optionWeightage = adList.get(i).getWieghtage();
						float newW = w + max * optionWeightage;
						if (random > w && random <= newW) {
							selectedAds = adList.get(i);
							break;
						}
						w = newW;
					}

					final AdOptions adToShow = selectedAds;

					// The banner case requires mContext to be an Activity containing the
					// adnet_banner ImageView, because of the cast and lookup.
					if (adToShow != null) {

						switch (type) {

						case ANAdNetAdTypeBanner:
							

							((ImageView) ((Activity) mContext).findViewById(R.id.adnet_banner)).setImageBitmap(BitmapFactory
									.decodeFile(Environment.getExternalStorageDirectory() + "/.LogoNinjaSupportFiles/" + Utils.getFileName(adToShow.getResourceUrl())));

							final IAdListener fAdEventListener = adEventListener;
							final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adToShow.getBannerUrl()));
							final Context fContext = mContext;

							((ImageView) ((Activity) mContext).findViewById(R.id.adnet_banner)).setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									fAdEventListener.adClicked();
									fContext.startActivity(intent);
									Utils.setCurrentTimeStamp(fContext);
									// Clicking resets the banner counter to 1, so the next banner
									// showing is counted again from that point.
									Utils.setAdShownCount(fContext, AdType.ANAdNetAdTypeBanner, 1);

								}
							});
							instance.adShown(adToShow.getAdId());
							adEventListener.adShown();

							break;

						case ANAdNetAdTypeFullScreen:

							// The ad options travel to AdActivity as the AD_NAME extra; the
							// fullscreen activity is started through the singleton's context
							// rather than mContext.
							Intent intentFullscreen = new Intent(mContext, AdActivity.class);
							intentFullscreen.putExtra("AD_NAME", adToShow);
							instance.context.startActivity(intentFullscreen);
							JuneAdManager.adEventListener = adEventListener;
							adEventListener.adShown();
							instance.adShown(adToShow.getAdId());
							break;

						case ANAdNetAdTypeInterstitial:
						case ANAdNetAdTypeIncentivized:
							Intent i1 = new Intent(mContext, AdActivity.class);
							Utils.debugLog(TAG, "value of AD NAME:-----" + adToShow);
							i1.putExtra("AD_NAME", adToShow);
							// Starting an activity from a non-Activity context throws
							// AndroidRuntimeException without FLAG_ACTIVITY_NEW_TASK, so the retry
							// adds that flag.
							try {
								mContext.startActivity(i1);
							} catch (AndroidRuntimeException ex) {
								i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								mContext.startActivity(i1);
							}
							JuneAdManager.adEventListener = adEventListener;
							
							JuneAdManager.adEventListener.adShown();

							instance.adShown(adToShow.getAdId());

							break;

						case ANAdNetAdTypeStamp:
							break;

						default:
							AdDNA.getInstance().getTaFrequency_Banner();

						}
					}

				} else {
					instance.showThirdPartyAd(type, fallbackWeightage, fallbackAdVendor);
				}

			}

		}

	}

	/**
	 * Requires AdDNA to be loaded because getAllVendors reads it; creates the singleton if needed
	 * and then sets up each vendor named in any third-party list.
	 */
	public static void init(Context mContext, AdType type, LinearLayout adLayout) {
	
		if( instance == null ) {
			instance = new JuneAdManager(mContext);
		}
		
		if( !instance.isThirdPartyInitialised ) {
			List<String> vList = getAllVendors();
			for (int i = 0; i < vList.size(); i++) {
				if (vList.get(i).equalsIgnoreCase("Flurry") && !instance.flurryIntialized) {
					instance.flurryAdManager = new FlurryAdManager();
					instance.flurryAdManager.init(mContext);
					instance.flurryIntialized = true;
				} else if (vList.get(i).equalsIgnoreCase("Heyzap") && !instance.heyzapIntialized) {
					instance.heyzapAdManager = new HeyzapAdManager();
					instance.heyzapAdManager.init(mContext);
					instance.heyzapIntialized = true;
				} else if(vList.get(i).equalsIgnoreCase("AdColony") && !instance.adColonyIntialized){
					instance.adColonyAdManager = new AdColonyAdManager();
					instance.adColonyAdManager.init(mContext);
					instance.adColonyIntialized = true;
				} else if( vList.get(i).equalsIgnoreCase("fan") && !instance.facebookIntialized ){
					instance.facebookAdManager = new FacebookAdManager();
					instance.facebookAdManager.init(mContext);
					instance.facebookIntialized = true;
				} else if( vList.get(i).equalsIgnoreCase(DfpAdManager.Dfp_Ad_Type) && !instance.dfpIntialized){
					instance.dfpAdManager = new DfpAdManager();
					// DFP is bound to a layout only when one is given; otherwise it is initialised
					// for the ad type alone.
					if( adLayout == null)
						instance.dfpAdManager.init(mContext, type);
					else if( adLayout != null )
						instance.dfpAdManager.init(mContext, type, adLayout);
					instance.dfpIntialized = true;
				}
			}
			// Set even if no known vendor was found, so unknown names are not rescanned until
			// RequestDNA clears the flag.
			instance.isThirdPartyInitialised = true;
		}
	}
	
	/**
	 * Delegates to the vendor chosen by getVendorId; when that returns null, nothing is shown and
	 * the counter stays unchanged.
	 */
	public void showThirdPartyAd(AdType type,float fallbackWeightage,String fallbackVendor) {
		String vendorName = getVendorId(type);
		if( vendorName != null) {
			
			if( fallbackWeightage != 0f && fallbackVendor != null ) {
				// With fallbackWeightage 0.5 the divisor is 2, so on even counts the fallback
				// vendor replaces the chosen one; its manager must have been initialised by init.
				if( thirdPartyAdShownCount%Math.ceil(1f/fallbackWeightage) == 0) {
					vendorName = fallbackVendor;
				}
			}
			Utils.debugLog("JuneAdManager", "fallbackWeightage:-------"+fallbackWeightage);
			Utils.debugLog("JuneAdManager", "fallbackVendor:------"+fallbackVendor);
			Utils.debugLog("JuneAdManager", "ThirdParty shown count:-----"+thirdPartyAdShownCount);
			Utils.debugLog("JuneAdManager", "value of  thirdPartyAdShownCount % (Math.ceil(1.0f"
					+ " / fallbackWeightage:-----"+(thirdPartyAdShownCount % (Math.ceil(1.0f / fallbackWeightage))));
			Utils.debugLog("JuneAdManager", "vendor name:-----"+vendorName);
			// Vendor names are matched case-insensitively, using the same strings init uses; an
			// unmatched name shows nothing and does not advance the counter.
			if(vendorName.equalsIgnoreCase("heyzap")) {
				heyzapAdManager.showAd(context, type);
				thirdPartyAdShownCount++;
				if (adEventListener != null)
					heyzapAdManager.registerListener(adEventListener);
				
			} else if(vendorName.equalsIgnoreCase("flurry")) {
				
				thirdPartyAdShownCount++;
				flurryAdManager.showAd(context, type);
				
			} else if(vendorName.equalsIgnoreCase("adcolony")) {
				
				thirdPartyAdShownCount++;
				adColonyAdManager.showAd(context, type);
				
			} else if(vendorName.equalsIgnoreCase("fan")) {
				
				thirdPartyAdShownCount++;
				facebookAdManager.showAd(context,type);
				
			} else if(vendorName.equalsIgnoreCase(DfpAdManager.Dfp_Ad_Type )) {

				thirdPartyAdShownCount++;
				Utils.debugLog("JuneAdManager", "value of third party ad shown count:---"+thirdPartyAdShownCount);
				dfpAdManager.showAd(context, type);
			}
		}
		
	}
	
	/**
	 * Concatenates the vendor names of all five ad-type lists, skipping null lists; duplicates are
	 * kept, and init's per-vendor flags make them harmless.
	 */
	public static List<String> getAllVendors() {
		
		List<String> allVendorsList = new ArrayList<String>();
		List<ThirdPartyAdOptions> adList = new ArrayList<ThirdPartyAdOptions>();
		Utils.debugLog(TAG, "value of AD dna:---"+AdDNA.getInstance());
		Utils.debugLog(TAG, "value TA List banner:---"+AdDNA.getInstance().getTaList_Banner());
		if( AdDNA.getInstance().getTaList_Banner() != null)
			adList.addAll(AdDNA.getInstance().getTaList_Banner());
		if( AdDNA.getInstance().getTaList_Fullscreen() != null )
			adList.addAll(AdDNA.getInstance().getTaList_Fullscreen());
		if( AdDNA.getInstance().getTaList_Incentivized() != null )
			adList.addAll(AdDNA.getInstance().getTaList_Incentivized());
		if( AdDNA.getInstance().getTaList_Interstitial() != null )
			adList.addAll(AdDNA.getInstance().getTaList_Interstitial());
		if( AdDNA.getInstance().getTaLIst_Stamp() != null)
			adList.addAll(AdDNA.getInstance().getTaLIst_Stamp());
		
		for (int i = 0; i < adList.size(); i++)
			allVendorsList.add(i, adList.get(i).getName());
		for (int i = 0; i < allVendorsList.size(); i++)
			Utils.debugLog(TAG, "name of vendor" + i+" -----"+ allVendorsList.get(i));
		return allVendorsList;
		
	}

	 /**
	  * Answers from the matching vendor manager, which must already exist; a name that matches no
	  * known vendor counts as available.
	  */
	 private boolean IsAdAvailableForVendor(String vendorName) {
		 
		 return vendorName.equalsIgnoreCase("heyzap") ? heyzapAdManager
					.isAdAvailable() : vendorName.equalsIgnoreCase("flurry") ? flurryAdManager.isAdAvailable()
					: vendorName.equalsIgnoreCase("adcolony") ? adColonyAdManager.isAdAvailable()
							: vendorName.equalsIgnoreCase("fan") ? facebookAdManager.isAdAvailable()
									: vendorName.equalsIgnoreCase(DfpAdManager.Dfp_Ad_Type) ? dfpAdManager
											.isAdAvailable() : true;
	 }

	 /**
	  * Rebinds an existing DFP manager to a banner layout; does nothing if DFP was never
	  * initialised.
	  */
	 public static void initBannerAds(Context context, LinearLayout adLayout) {
		 if( instance.dfpAdManager != null)
			 instance.dfpAdManager.init(context, AdType.ANAdNetAdTypeBanner, adLayout);
		 
	 }
	 
	/**
	 * Returns a vendor name only when the per-type counter hits the frequency and the vendor whose
	 * slice holds the random draw reports an ad; otherwise null.
	 */
	public String getVendorId(AdType type) {

		String vendorName = null;
		
		float frequency = 0;
		List<ThirdPartyAdOptions> adList = null;
		
		switch (type) {
		
			case ANAdNetAdTypeBanner:
				frequency = AdDNA.getInstance().getTaFrequency_Banner();
				adList = AdDNA.getInstance().getTaList_Banner();
				break;
				
			case ANAdNetAdTypeFullScreen:
				frequency = AdDNA.getInstance().getTaFrequency_Fullscreen();
				adList = AdDNA.getInstance().getTaList_Fullscreen();
				break;
				
			case ANAdNetAdTypeIncentivized:
				frequency = 1;
				adList = AdDNA.getInstance().getTaList_Incentivized();
				break;
				
			case ANAdNetAdTypeInterstitial:
				frequency = AdDNA.getInstance().getTaFrequency_Interstitial();
				Utils.debugLog("JuneAdManager", "Frequency of third party ad:-----"+frequency);
				adList = AdDNA.getInstance().getTaList_Interstitial();
				Utils.debugLog("JuneAdManager", "value of list of third party ads:----"+adList.size());
				break;
				
			case ANAdNetAdTypeStamp:
				frequency = AdDNA.getInstance().getTaFrequency_Stamp();
				adList =  AdDNA.getInstance().getTaLIst_Stamp();
				break;
				
			default:
				frequency = AdDNA.getInstance().getTaFrequency_Banner();
				adList = AdDNA.getInstance().getTaList_Banner();
		}
		
		
		 Utils.debugLog("JuneAdManager", "value of alist:---"+adList);
		if( adList != null && adList.size() > 0) {
			int adShownCount = Utils.getAdShownCount(instance.context, type);
			Utils.debugLog("JuneAdManager", "ADSHown count:----"+adShownCount);
			// Shares the per-type counter with the house-ad path, so every call here advances it
			// whether or not a vendor is picked.
			Utils.setAdShownCount(instance.context, type, ++adShownCount);
			if( adShownCount%Math.ceil(1f/frequency) == 0) {
				int max = 500; 
				int random = new Random().nextInt(max) + 1;
				float w = 0;
				// Shuffles the list obtained from AdDNA in place, so each vendor's slice moves
				// between calls while slice sizes stay proportional to getFrequency.
				Collections.shuffle(adList);
				for (int i = 0; i < adList.size(); i++) {
					float optionWeightage = adList.get(i).getFrequency();
					float newW = w + max * optionWeightage;
					if (random > w && random <= newW ) {
						// If the vendor in the drawn slice has no ad, later slices cannot contain
						// the draw, so the result is null rather than another vendor.
						if( IsAdAvailableForVendor(adList.get(i).getName())) {
							vendorName =  adList.get(i).getName();
							break;
						}
					}
					w = newW;
				}
				
				Utils.debugLog("JuneAdManager", "SELECTED VENDOR" + vendorName);
				
				if( vendorName == null)
					return null;
					
			}
		}
		return vendorName;
	}
	
	private void getAd(Context mContext) {

		facebookAdManager.getAd(context);
	}
	
	/**
	 * Logs an impression for adId in the handler's background task; the handler is only
	 * constructed, the same pattern pollServer uses to start requests.
	 */
	private void adShown(final String adId) {
		
		new RequestHandler() {
			
			@Override
			public void handlerError(int errorCode) {				
			}
			
			@Override
			public void handleResponse() {

			}
			
			@Override
			public void backgroundTask() {
				NetworkHelper.getInstance(instance.context).LogImpression(adId);
				
			}
		};
	}
	
	
	/**
	 * Re-polls once if any advertised app's action now resolves; this checks all listed apps, not
	 * only packageName, which is just logged.
	 */
	public static void notifyAppInstalled(Context mContext, String packageName) {

		Utils.debugLog("JuneAdManager", "INSTALLED PACKAGE NAME " + packageName);
		if (instance != null) {
			if (instance.appList != null) {
				
				for (int i = 0; i < instance.appList.size(); i++) {
					Utils.debugLog("JuneAdManager", "CHECKING FOR" + "com.solrirel.adnet.universal.app" + instance.appList.get(i));
					Intent intent = new Intent();
					intent.setAction("com.solrirel.adnet.universal.app" + instance.appList.get(i));
					if (Utils.isCallable(mContext, intent)) {

						JuneAdManager.startUp(instance.context);
						return;
					}
				}
			}
		}
		
	}
	
	/**
	 * True when some house incentivized ad is available or any Heyzap, Flurry or AdColony vendor
	 * in the incentivized list reports an ad; other vendor names there are ignored.
	 */
	public static boolean isIncentivizedAdAvailable() {
		boolean isAvailable = false;
		
		try {
			isAvailable = false;
			if( AdDNA.getInstance() != null && AdDNA.getInstance().getTaList_Incentivized() != null) {
				for(int i=0; i<AdDNA.getInstance().getTaList_Incentivized().size(); i++ ) {
					String vendorName = AdDNA.getInstance().getTaList_Incentivized().get(i).getName();
					if (vendorName.equalsIgnoreCase("heyzap") && instance.heyzapAdManager != null) {
						
						isAvailable = isAvailable || instance.heyzapAdManager.isAdAvailable();
					} else if (vendorName.equalsIgnoreCase("flurry") && instance.flurryAdManager != null ) {
						
						isAvailable = isAvailable || instance.flurryAdManager.isAdAvailable();
					} else if(vendorName.equalsIgnoreCase("adcolony") && (instance.adColonyAdManager != null)) {
						
						isAvailable = isAvailable || instance.adColonyAdManager.isAdAvailable();
					}
				}
			} 
			
			Utils.debugLog("JuneAdManager", "value of available hosue ad List incentivized:----" +
					AdDNA.getInstance().getAvailableHouseAdList_Incentivized().size());
			Utils.debugLog("JuneAdManager", "value of isAvailable:----"+isAvailable);
		 
			// Requires AdDNA to be loaded; a null instance or any other exception in this block is
			// caught and the method answers false.
			return (AdDNA.getInstance().getAvailableHouseAdList_Incentivized().size() > 0) || isAvailable;
			
		} catch (Exception exception) {
			
			exception.printStackTrace();
		}
		
		return false;
	
	}

	/**
	 * Turns each advertising-app store link into a package name, keeping one output entry per
	 * input entry so the indices line up.
	 */
	public static List<String> getAdvertisingAdsPackages(Context mContext) {

		List<String> nativeAdsPackages = new ArrayList<String>();

		List<String> advertisingApps = AdDNA.getAllAdverstisingAppPackages(mContext);

		// One buffer is reused for every link and cleared with setLength(0) before each use.
		StringBuffer nameFromUrl = new StringBuffer();
		if (advertisingApps.size() != 0) {
			for (int i = 0; i < advertisingApps.size(); i++) {
				
				// Null links yield this placeholder, keeping the output the same length as the
				// input.
				String downloadLinkStr = "No_Native_Ad_Package";
				
				if(advertisingApps.get(i) != null){		
					
					nameFromUrl.setLength(0);
					downloadLinkStr = advertisingApps.get(i);
					Utils.debugLog("JuneAdManager", "value of the downloadLinkStr_" + i+":-----"+advertisingApps.get(i));
					// After the store-details prefix is removed, the package name is everything
					// before the first '&': a link ending in "?id=com.example.game&hl=en" gives
					// "com.example.game".
					downloadLinkStr = downloadLinkStr.replace("https://play.google.com/store/apps/details?id=", "").trim();
					
					// package name ends at the first query parameter separator
					for (int j = 0; j < downloadLinkStr.length(); j++) {
						
						if (downloadLinkStr.charAt(j) == '&') {

							break;
						}
						nameFromUrl.append(downloadLinkStr.charAt(j));
					}
					
					
					Log.d(TAG, "Ad  packages :" + nameFromUrl);
					nativeAdsPackages.add(("" + nameFromUrl).trim());
					
				}else if(advertisingApps.get(i) == null){
					nativeAdsPackages.add(downloadLinkStr);
				}
			}
		}
		
		return nativeAdsPackages;
	}
	
	/**
	 * Fetches the advertising-app id list, then in handleResponse drives the rest of the chain:
	 * installed-app check, submission, and DNA request.
	 */
	class GetAdvertisingApps extends RequestHandler {
		
		private String response;
		@Override
		public void handleResponse() {
			try {
				JSONObject obj = new JSONObject(response);
				// On an error reply appList keeps its previous contents, but the installed-app
				// check and submission still run.
				if (!obj.optBoolean("error")) {
					// each poll's list replaces the last one
					appList = null;
					JSONArray arr = obj.getJSONArray("data");
					for (int i = 0; i < arr.length(); i++) {
						if (appList == null) {
							appList = new ArrayList<String>();
						}
						appList.add(arr.getString(i));
					}
				}
				// Must come before SubmitInstalledAppList is created, since that handler's
				// background task reads installedAppList.
				checkInstalledApps();
				new SubmitInstalledAppList();
				
			} catch (JSONException e) {
			
				e.printStackTrace();
			}
			
		}
		
		@Override
		public void backgroundTask() {

			// A null response sets isError on the handler.
			response = NetworkHelper.getInstance(context).FetchAppList();
			if (response == null) {
				isError = true;
			}
		}
		
		@Override
		public void handlerError(int errorCode) {
			
		}
	}
	
	/**
	 * Sends installedAppList to the server and then requests the DNA; the installed list may be
	 * null when no advertised app is installed.
	 */
	class SubmitInstalledAppList extends RequestHandler {
		
		String submitResposne = null;
		@Override
		public void handleResponse() {
			// The DNA request is created regardless of the submission result.
			new RequestDNA();
		}
		
		@Override
		public void backgroundTask() {
			// isError is taken from the reply's error flag; a null reply leaves isError unchanged.
			submitResposne =  NetworkHelper.getInstance(context).SubmittAppList(installedAppList);
			Utils.debugLog(TAG, "SubmitInstalledAppList" + submitResposne);
			if(submitResposne != null) {
				try {
					isError = new JSONObject(submitResposne).optBoolean("error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void handlerError(int errorCode) {
			
		}
	}
	
	/**
	 * Downloads the ad configuration and installs the dna object through AdDNA.SetDNA.
	 */
	class RequestDNA extends RequestHandler {
		
		String DNAResponse = null;
		
		@Override
		public void handleResponse() {
			
			try {
				// A reply without a dna object throws JSONException, so the old configuration and
				// the initialisation flag stay as they were.
				AdDNA.SetDNA(context, new JSONObject(DNAResponse).getJSONObject("dna"));
				// the next init sets up the vendors that this configuration adds
				isThirdPartyInitialised = false;
				Utils.debugLog(TAG, "AD DNA " + AdDNA.getInstance());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void backgroundTask() {
			DNAResponse =  NetworkHelper.getInstance(context).requestAdDNA();
			Utils.debugLog(TAG, "SubmitInstalledAppList" + DNAResponse);
			if(DNAResponse != null) {
				try {
					// getBoolean throws if the error key is absent, leaving isError unset, whereas
					// a null reply sets it directly.
					isError = new JSONObject(DNAResponse).getBoolean("error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				isError = true;
			}
		}
		
		@Override
		public void handlerError(int errorCode) {
			
		}
	}
	
	/**
	 * Fetches DFP app settings and records the codes of listed apps that are not installed on this
	 * device.
	 */
	class CheckDFPSettings extends RequestHandler {
		
		String response = null;
		@Override
		public void handleResponse() {
			List<DFPSettingsObject> list = getSettingsFromJSON(response);
			// Replaced with a fresh list each time, so an empty or unparsable reply stores an
			// empty array.
			notInsalledAppList = new ArrayList<String>();
			if( list != null) {
				for(int i=0;i<list.size(); i++) {
					if(!Utils.isAndroidAppInstalled(context, list.get(i).packageName))
						notInsalledAppList.add(list.get(i).code);
						
				}
			}
			
				
			// Stored even when empty, so the stored list always reflects the latest response.
			Utils.setAllAppsArray(context, notInsalledAppList);
		}
		
		@Override
		public void backgroundTask() {

			response = NetworkHelper.getInstance(context).getDFPSettings();
			Utils.debugLog(TAG, "DFP SETTINGS RECIEVED" + response);
			if (response == null) {
				isError = true;
			}
		}
		
		@Override
		public void handlerError(int errorCode) {
		}
		
		/**
		 * Parses the apps array into settings objects; on a JSON error it returns the objects
		 * parsed before the failure, possibly none.
		 */
		public List<DFPSettingsObject> getSettingsFromJSON(String res) {
			
			List<DFPSettingsObject> list = new ArrayList<DFPSettingsObject>();
			
			try {
				JSONObject jsonObject = new JSONObject(res);
				JSONArray array = jsonObject.getJSONArray("apps");
				for(int i=0; i<array.length(); i++) {
					
					JSONObject setObj = array.getJSONObject(i);
					DFPSettingsObject obj = new DFPSettingsObject();
					// optString yields an empty string for absent keys, so a missing package name
					// is still checked for installation.
					obj.code = setObj.optString("code");
					obj.name = setObj.optString("name");
					obj.urlScheme = setObj.optString("urlscheme");
					obj.packageName = setObj.optString("package");
					list.add(obj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return list;
			
		}
	}
	
	/**
	 * Plain holder for one apps entry; only code and packageName are read in this class.
	 */
	public class DFPSettingsObject {
		
		public String code;
		public String name;
		public String urlScheme;
		public String packageName;
		
	}
}
