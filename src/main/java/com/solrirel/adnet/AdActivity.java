package com.solrirel.adnet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.solrirel.adnet.universal.JuneAdManager;

public class AdActivity extends Activity {

	private AdOptions ad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adnet_ad_activity);
		ad = (AdOptions) getIntent().getSerializableExtra("AD_NAME");

		ImageView image = (ImageView) findViewById(R.id.adnet_ad_image);
		image.setImageBitmap(BitmapFactory.decodeFile(Utils.getCachedFile(ad.getResourceUrl()).getAbsolutePath()));
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getLinkToOpen())));
				JuneAdManager.adEventListener.adClicked();
				new RequestHandler() {

					@Override
					public void backgroundTask() {
						NetworkHelper.getInstance(AdActivity.this).LogAdClicked(ad.getAdId(), ad.getAppId());
					}

					@Override
					public void handleResponse() {
					}

					@Override
					public void handlerError(int errorCode) {
					}
				};
			}
		});
		findViewById(R.id.adnet_ad_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// an incentivized ad counts as seen once the user closes it
		if (ad.getType() == AdType.ANAdNetAdTypeIncentivized) {
			Utils.setAdAlreadyShown(this, ad.getAdId());
			((IncentivizedAdListener) JuneAdManager.adEventListener).onAdViewCompleted(ad.getReward(), ad.getAdId());
		}
		JuneAdManager.adEventListener.adCancelled();
		finish();
	}
}
