/*
 * Shows one news item passed in as a serializable extra. If the item is not fetched yet, a
 * background task downloads it, then its HTML is rendered in a transparent WebView. The progress
 * bar runs until the page finishes, and at that point an unread item is marked read locally and
 * reported to ThinkSocial. Leaving returns RESULT_OK when the item is fetched, which the list
 * screen uses to grey out that row's button.
 */
package com.solrirel.think.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrirel.think.R;
import com.solrirel.think.ThinkEventsManager;
import com.solrirel.think.network.ThinkSocial;
import com.solrirel.think.pojo.JuneBaseActivity;
import com.solrirel.think.pojo.ThinkNews;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class NewsDetailActivity extends JuneBaseActivity {

	private WebView detailWebView = null;
	private ThinkNews news = null;
	private SmoothProgressBar mProgressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail_layout);
		// The key must match the one NewsListActivity puts into the intent.
		news = (ThinkNews) getIntent().getExtras().getSerializable("CURRENT_NEWS");
		
		mProgressBar = (SmoothProgressBar) findViewById(R.id.custom_progress_bar);
        mProgressBar.setInterpolator(new AccelerateInterpolator());
        startProgressAnimation();
        
		detailWebView = (WebView) findViewById(R.id.news_detail_webview);
		findViewById(R.id.left_arrow).setOnClickListener(backKeyListener);
		findViewById(R.id.think_icon).setOnClickListener(backKeyListener);
		new AdapterTask().execute();
	}
	
	private void startProgressAnimation(){
        mProgressBar.setVisibility(View.VISIBLE);
    }
	
	private void stopProgressAnimation(){
        mProgressBar.setVisibility(View.GONE);
    }
	
	@Override
	public void onBackPressed() {
		ThinkEventsManager.logEvent(this, "NewsFeedReadHomeTap");
		// RESULT_OK is set only when the item is fetched; otherwise the caller gets the default
		// result and leaves its button unchanged.
		if (news.isFetched()){
			setResult(Activity.RESULT_OK);
		}
		finish();
		super.onBackPressed();
	}

	class AdapterTask extends AsyncTask<Integer, Integer, Integer>{
		@Override
		protected Integer doInBackground(Integer... params) {
			// Downloads only when needed; onPostExecute then reads getHtmlContent on the UI
			// thread.
			if (!news.isFetched()){
				news.downloadNews();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			detailWebView.setBackgroundColor(Color.TRANSPARENT);
			detailWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			detailWebView.loadData(news.getHtmlContent(), "text/html", null);
			detailWebView.setWebChromeClient(new WebChromeClient());
			detailWebView.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					stopProgressAnimation();
					// The read check stops a repeat visit from reporting the same item again.
					if (!news.isRead()){
						news.markAsRead();
						ThinkSocial.readNews(news.getId(), null);
					}
				}
			});
		}
	}
}
