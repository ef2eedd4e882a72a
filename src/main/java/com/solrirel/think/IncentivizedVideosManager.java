/*
 * Coordinates rewarded video ads through one lazily created singleton. Creating it initialises
 * Fyber and seeds a static sequence of ad networks. The availability check starts a fetch when
 * nothing is ready. The show method walks the sequence, shows an ad from the network it reaches
 * and moves that network to the end. Shared static helpers stop music when an ad shows, add
 * credits and show an alert on a reward, and restart music when the ad closes.
 */
package com.solrirel.think;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.solrirel.adnet.AdType;
import com.solrirel.adnet.IncentivizedAdListener;
import com.solrirel.adnet.universal.JuneAdManager;
import com.solrirel.think.activity.ThinkUtils;
import com.solrirel.think.pojo.ThinkPlayer;
import com.obvorix.junefyberlibrary.FyberAdListener;
import com.obvorix.junefyberlibrary.FyberAdManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class IncentivizedVideosManager implements IncentivizedAdListener {

	/**
	 * Fixed coin amount; the show method takes its reward as an argument instead.
	 */
	public static final int FREE_COINS_REWARDS_FOR_AD = 25;
	
	public enum ADTYPE{
		ADCOLONY,FYBER
	}; 
	
	/**
	 * Holds the manager through a WeakReference so a queued message does not keep it alive; each
	 * message's obj is passed on as the dialog text.
	 */
	static class AlertDialogHandler extends Handler{
    	private WeakReference<IncentivizedVideosManager> ref=null;
    	private Context contxt=null;
    	public AlertDialogHandler(Context context,IncentivizedVideosManager obj) {
    		ref=new WeakReference<IncentivizedVideosManager>(obj);
    		contxt=context;
		}
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		ref.get().showAdCompleteAlertDialog(contxt,(String)msg.obj);
    	} 
    }

	private static IncentivizedVideosManager instance = null;
	/**
	 * Fyber is initialised with the Activity given on the first call only.
	 */
	private IncentivizedVideosManager(Activity context){
		FyberAdManager.Init(context);
		adSequence.add(ADTYPE.FYBER);
	}
	
	
	 /**
	  * Once the instance exists, the Activity passed on later calls is ignored.
	  */
	 public static IncentivizedVideosManager getInstance(Activity context){
	        if(instance==null){
	            instance = new IncentivizedVideosManager(context);
	        }
	        return instance;
	    }
	 
	 /**
	  * Static and shared by every call; its order decides which network is tried first.
	  */
	 private static ArrayList<ADTYPE> adSequence= new ArrayList<IncentivizedVideosManager.ADTYPE>();
	 
	public static boolean isAdForCoinsAvailable(Activity context)
	{
		return isIncentivedAdAvailable(context);
	}
	
	public static boolean isIncentivedAdAvailable(Activity context)
	{
		
		// A fetch starts only when no ad is ready, and the value returned is the result of the
		// second check.
		if (!FyberAdManager.isAdAvailable()){
			FyberAdManager.fetchAds(context);
		}
		return FyberAdManager.isAdAvailable();
	}
	
	
	public static void showInGameIncentiveAd(final Context context,final int coinReward)
	{
		// Shown networks are moved to the end of the sequence so they rotate
		for(int i=0;i<adSequence.size();i++){
			switch (adSequence.get(i)) {
			case ADCOLONY:{
				// Readiness is checked on one ad object, and a second object for the same zone is
				// shown.
				if ( (new AdColonyV4VCAd(context.getString(R.string.AdColony_Zone_id))).isReady())
				{
					AdColonyV4VCAd ad = new AdColonyV4VCAd(context.getString(R.string.AdColony_Zone_id));
					ad.show();
					AdColonyV4VCListener _vcListener = new AdColonyV4VCListener(){
						public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
							if(reward.success()){
								// Credits are granted only when the reward reports success; the
								// listener then removes itself, so it fires once.
								adFinishedForReward(context, coinReward);
								
							}

							AdColony.removeV4VCListener(this);
							adClosed(context);
						}
					};
					AdColony.removeV4VCListener(_vcListener);
					AdColony.addV4VCListener(_vcListener);
					adShown(context);
					adSequence.remove(i);
					adSequence.add(adSequence.size(), ADTYPE.ADCOLONY);
					return;
				}
				break;
			}
			case FYBER:{
				// The context is cast to Activity, so callers must pass an Activity; both
				// callbacks go to the shared static helpers.
				FyberAdManager.showAd((Activity)context, new FyberAdListener() {
					@Override
					public void adShown() {
					}
					
					@Override
					public void adFinishedForReward() {
						IncentivizedVideosManager.adFinishedForReward(context, coinReward);
					}
					
					@Override
					public void adClosed() {
						IncentivizedVideosManager.adClosed(context);
					}
				});
				adShown(context);
				adSequence.remove(i);
				adSequence.add(adSequence.size(), ADTYPE.FYBER);
				break;
			}
			
			default:
				break;
			
			}
		}

	}
	@Override
	public  void adShown() {
	}

	@Override
	public  void adClicked() {
	}

	@Override
	public  void adCancelled() {
	}

	@Override
	public  void onAdViewCompleted(int reward, String trackerName) {
	}
	
	private void showAdCompleteAlertDialog(Context context,String messge){
		
	}
	
	private static void adShown(Context context){
		ThinkUtils.cancelProgress();
		ThinkUtils.stoptBackgroundMusic();
	}
	
	private static void adFinishedForReward(final Context context,final int coinReward){
		// Credits and the video count update before the alert; with coinReward 25 the alert reads
		// "You've received 25 credits."
		ThinkPlayer.getPlayer().incrementCreditsCount(context,coinReward);
		ThinkPlayer.getPlayer().incrementTotalVideoAdsSeenCount();
		((Activity) context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				 // Runs on the UI thread because the ad SDK callback may arrive on another thread.
				 ThinkUtils.getAlertBuilder(
				context,
				String.format("You've received %d credits.", coinReward),
				null, null,
				"Ok", null).show();
			}
		});
	}
	
	private static void adClosed(Context context){
		ThinkUtils.cancelProgress();
		// Restarts the music that adShown stopped.
		ThinkUtils.startBackgroundMusic(context);
	}
	
	public static void showInGameInterstitialAd(Context context){
		 // The singleton is the listener here, and its callbacks have empty bodies.
		 JuneAdManager.showAd(context, AdType.ANAdNetAdTypeInterstitial, instance);
	}
	 
}
