package com.solrirel.adnet.universal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.solrirel.adnet.AdActivity;
import com.solrirel.adnet.AdDNA;
import com.solrirel.adnet.AdOptions;
import com.solrirel.adnet.R;
import com.solrirel.adnet.Utils;
import com.solrirel.adserver.AdServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class JuneAdManagerTest
{
	private SampleTest mActivity;
	private AdServer mServer;

	@Before
	public void setUp() throws Exception
	{
		// the ad manager and the DNA are process-wide singletons
		JuneAdManager.instance = null;
		Field dna = AdDNA.class.getDeclaredField("instance");
		dna.setAccessible(true);
		dna.set(null, null);
		mActivity = Robolectric.buildActivity(SampleTest.class).setup().get();
	}

	@After
	public void tearDown()
	{
		if (mServer != null)
			mServer.stop();
	}

	@Test
	public void startUpLoadsTheDnaCachesCreativesAndStoresDfpSettings() throws Exception
	{
		startUp();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList("think"), mServer.installedApps);
		assertEquals(2, AdDNA.getInstance().getHouseAdList_Interstitial().size());
		// the incentivized creative passed its SHA-1 check, so it stays cached and available
		assertEquals(1, AdDNA.getInstance().getAvailableHouseAdList_Incentivized().size());
		assertArrayEquals(new String[] {"gtm"}, Utils.getAllAppsList(mActivity));
		assertEquals(new HashSet<String>(Arrays.asList("com.solrirel.guessthemovie", "com.solrirel.logoninja")),
				new HashSet<String>(JuneAdManager.getAdvertisingAdsPackages(mActivity)));
	}

	@Test
	public void interstitialShowsAHouseAdThatLogsItsImpressionAndClick() throws Exception
	{
		startUp();
		// frequency 0.5: the first call shows nothing, a house ad comes on a later turn
		mActivity.findViewById(R.id.show_interstitial).performClick();
		Intent adIntent = shadowOf(mActivity).getNextStartedActivity();
		assertNull(adIntent);
		for (int i = 0; i < 10 && adIntent == null; i++)
		{
			mActivity.findViewById(R.id.show_interstitial).performClick();
			adIntent = shadowOf(mActivity).getNextStartedActivity();
		}
		assertEquals(AdActivity.class.getName(), adIntent.getComponent().getClassName());
		final AdOptions ad = (AdOptions) adIntent.getSerializableExtra("AD_NAME");
		assertTrue(logged("AD SHOWN"));
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return mServer.impressions.contains(ad.getAdId());
			}
		});

		AdActivity adActivity = Robolectric.buildActivity(AdActivity.class, adIntent).setup().get();
		ImageView image = (ImageView) adActivity.findViewById(R.id.adnet_ad_image);
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
		image.performClick();
		assertEquals(ad.getLinkToOpen(), shadowOf(adActivity).getNextStartedActivity().getDataString());
		assertTrue(logged("AD CLICKED"));
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return mServer.clicks.contains(ad.getAdId() + "/" + ad.getAppId());
			}
		});

		adActivity.findViewById(R.id.adnet_ad_close).performClick();
		assertTrue(logged("AD CANCELLED"));
		assertTrue(adActivity.isFinishing());
	}

	@Test
	public void withNoHouseAdsAVendorPickedByWeightShowsItsAd() throws Exception
	{
		startUp();
		// Heyzap (weight 0.7) reports shown and closed to the listener; the Facebook interstitial (0.3) does not
		for (int i = 0; i < 20 && !logged("AD SHOWN"); i++)
		{
			AdDNA.getInstance().getHouseAdList_Interstitial().clear();
			mActivity.findViewById(R.id.show_interstitial).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(logged("AD SHOWN"));
		assertTrue(logged("AD CANCELLED"));
		assertNull(shadowOf(mActivity).getNextStartedActivity());
		assertTrue(mServer.impressions.isEmpty());
	}

	@Test
	public void aVendorThatANewerDnaAddsShowsItsAd() throws Exception
	{
		mServer = AdServer.start(mActivity.getString(R.string.adnet_server_url));
		String dna = mServer.dna;
		mServer.dna = dna.replace("{'v':'Heyzap','f':0.7},{'v':'fan','f':0.3}", "{'v':'fan','f':1}");
		startUp();
		// the first interstitial sets up the vendors of a DNA without Heyzap
		mActivity.findViewById(R.id.show_interstitial).performClick();
		mServer.dna = dna;
		mActivity.findViewById(R.id.init_ad).performClick();
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return AdDNA.getInstance().getTaList_Interstitial().size() == 2;
			}
		});
		for (int i = 0; i < 20 && !logged("AD SHOWN"); i++)
		{
			AdDNA.getInstance().getHouseAdList_Interstitial().clear();
			mActivity.findViewById(R.id.show_interstitial).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(logged("AD SHOWN"));
	}

	@Test
	public void anIncentivizedAdIsOfferedOnceItsCreativeIsDownloaded() throws Exception
	{
		startUp();
		// as while its download is still running
		File creative = Utils.getCachedFile("n1.png");
		byte[] data = Files.readAllBytes(creative.toPath());
		creative.delete();
		assertFalse(JuneAdManager.isIncentivizedAdAvailable());
		Files.write(creative.toPath(), data);
		assertTrue(JuneAdManager.isIncentivizedAdAvailable());
	}

	@Test
	public void bannerShowsTheHouseBannerOrADfpBannerInAGivenLayout() throws Exception
	{
		startUp();
		ImageView banner = (ImageView) mActivity.findViewById(R.id.adnet_banner);
		for (int i = 0; i < 10 && banner.getDrawable() == null; i++)
			mActivity.findViewById(R.id.show_banner).performClick();
		assertNotNull(((BitmapDrawable) banner.getDrawable()).getBitmap());
		assertTrue(logged("AD SHOWN"));
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return mServer.impressions.contains("b1");
			}
		});
		banner.performClick();
		assertEquals(AdDNA.getInstance().getHouseAdList_Banner().get(0).getBannerUrl(),
				shadowOf(mActivity).getNextStartedActivity().getDataString());
		assertTrue(logged("AD CLICKED"));

		LinearLayout parent = new LinearLayout(mActivity);
		JuneAdManager.initBannerAds(mActivity, parent);
		assertTrue(parent.getChildAt(0) instanceof PublisherAdView);
	}

	@Test
	public void anUnreachableServerLeavesTheAppRunningWithoutAds() throws Exception
	{
		mActivity.findViewById(R.id.init_ad).performClick();
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// both start-up requests have failed
				return ShadowLog.getLogsForTag("NetworkHelper").size() >= 2;
			}
		});
		mActivity.findViewById(R.id.show_interstitial).performClick();
		mActivity.findViewById(R.id.show_banner).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(AdDNA.getInstance());
		assertNull(shadowOf(mActivity).getNextStartedActivity());
		assertNull(((ImageView) mActivity.findViewById(R.id.adnet_banner)).getDrawable());
		assertFalse(logged("AD SHOWN"));
		assertFalse(mActivity.isFinishing());
	}

	@Test
	public void aFailedDnaRequestShowsNoAdsAndTheNextPollLoadsTheDna() throws Exception
	{
		mServer = AdServer.start(mActivity.getString(R.string.adnet_server_url));
		String dna = mServer.dna;
		mServer.dna = null;
		mActivity.findViewById(R.id.init_ad).performClick();
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return mServer.requests.contains("/dna");
			}
		});
		mServer.dna = dna;
		mActivity.findViewById(R.id.show_interstitial).performClick();
		assertNull(AdDNA.getInstance());
		startUp();
		assertEquals(2, AdDNA.getInstance().getHouseAdList_Interstitial().size());
	}

	@Test
	public void aDnaMissingAListIsNotTakenUpAndTheNextPollLoadsAWholeOne() throws Exception
	{
		mServer = AdServer.start(mActivity.getString(R.string.adnet_server_url));
		String dna = mServer.dna;
		JSONObject noHouseInterstitials = new JSONObject(dna);
		noHouseInterstitials.getJSONObject("dna").getJSONObject("ha").remove("i");
		mServer.dna = noHouseInterstitials.toString();
		mActivity.findViewById(R.id.init_ad).performClick();
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// the DNA answer is handled
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JuneAdManager"))
					if (item.msg.startsWith("AD DNA "))
						return true;
				return false;
			}
		});
		mActivity.findViewById(R.id.show_interstitial).performClick();
		assertNull(AdDNA.getInstance());
		assertFalse(logged("AD SHOWN"));
		mServer.dna = dna;
		startUp();
		assertEquals(2, AdDNA.getInstance().getHouseAdList_Interstitial().size());
	}

	// starts the ad server stand-in (unless the test has), taps init_ad and waits until the DNA and DFP settings are stored and the creatives cached
	private void startUp() throws Exception
	{
		if (mServer == null)
			mServer = AdServer.start(mActivity.getString(R.string.adnet_server_url));
		mActivity.findViewById(R.id.init_ad).performClick();
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				if (AdDNA.getInstance() == null || Utils.getAllAppsList(mActivity) == null)
					return false;
				for (String name : new String[] {"i1.png", "i2.png", "b1.png", "f1.png", "n1.png"})
					if (!Utils.isAdAvailable(mActivity, name))
						return false;
				return true;
			}
		});
		// as after a recent ad: no re-poll of the server on each call, so no work is left running after a test
		Utils.setCurrentTimeStamp(mActivity);
	}

	private static boolean logged(String message)
	{
		List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("SAMPLE TEST");
		for (ShadowLog.LogItem item : items)
			if (item.msg.equals(message))
				return true;
		return false;
	}

	// idles the main looper until the condition holds, for at most 5 s
	private static void waitFor(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 250 && !condition.call(); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}
}
