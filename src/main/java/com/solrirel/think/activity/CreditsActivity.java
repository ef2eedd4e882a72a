/*
 * Shows the credits screen. It applies a light font to the listed text views, fills the symbol
 * credits with licence text loaded off the UI thread, and sends both the back arrow and the app
 * icon through onBackPressed. Background music starts on every resume and an audio check runs on
 * stop, while analytics sessions open in onStart and close in onStop.
 */
package com.solrirel.think.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.solrirel.think.R;
import com.solrirel.think.ThinkEventsManager;
import com.solrirel.think.Typefaces;
import com.solrirel.think.pojo.JuneBaseActivity;

public class CreditsActivity extends JuneBaseActivity {

	private static final String TAG = "Credit";

	/**
	 * Every view listed here gets the light typeface in onCreate, so a new text view on this
	 * screen needs its id added to keep the same font.
	 */
	private int[] textview_ids = { R.id.credits_game_designer_header,
			R.id.credits_game_designer_subtext, R.id.credits_header,
			R.id.credits_music_header, R.id.credits_music_subtext,
			R.id.credits_symbol_header, R.id.credits_symbols_text };

	private Typeface mNormalTypeface = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.pull_right_out, R.anim.pull_right_in);

		setContentView(R.layout.credits_layout);

		mNormalTypeface = Typefaces.get(this, "fonts/OpenSans-Light.ttf");
		int len = textview_ids.length;

		for (int i = 0; i < len; i++) {
			((TextView) this.findViewById(textview_ids[i]))
					.setTypeface(mNormalTypeface);
		}

		new LoadCreditsText().execute();

		View.OnClickListener backClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};

		View tempView = this.findViewById(R.id.left_arrow);
		tempView.setOnClickListener(backClick);

		tempView = this.findViewById(R.id.think_icon);
		tempView.setOnClickListener(backClick);
		
		ThinkEventsManager.logScreen(this, TAG);
		
		this.findViewById(R.id.cart_btn).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view) 
			{
				// Opens the soundtrack page in whichever app handles ACTION_VIEW for a web
				// address, usually the browser.
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://musician.example/album/indie-game-the-movie-soundtrack")));
			}
		});
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		ThinkUtils.startBackgroundMusic(this);
	}

	@Override
	public void onBackPressed() 
	{		
		// The transition is set right after finish so that it replaces the default closing
		// animation, and the swoosh plays as the screen leaves.
		this.finish();
		ThinkUtils.playSecondarySounds(this, R.raw.woosh);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	protected void onStart() 
	{		
		super.onStart();
		
	    EasyTracker.getInstance(this).activityStart(this); 
	    
	    FlurryAgent.onStartSession( this, getString(R.string.FLURRY_APP_ID) );
	}

    @Override
    public void onStop() {
        super.onStop();
        ThinkUtils.checkForAudioPlayback(this);
        EasyTracker.getInstance(this).activityStop(this);
        FlurryAgent.onEndSession( this );
    }
    

    class LoadCreditsText extends AsyncTask<Integer, Integer, String> {



		@Override
		protected String doInBackground(Integer... params) {

			// Runs on a background thread, and the result is handed to onPostExecute, which sets
			// it on the UI thread.
			String creditString =  ThinkUtils.getLicenceText();

			try 
			{
				// The 100 ms pause only delays when the text appears; an interruption is printed
				// and the text is still returned.
				Thread.sleep(100);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			
			return creditString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			TextView tv = (TextView)CreditsActivity.this.findViewById(R.id.credits_symbols_text);
			tv.setText(result);
		}
    }
}
