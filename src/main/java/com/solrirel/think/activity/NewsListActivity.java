/*
 * Lists all news items with a heading, subtitle, date and read button, loading them on a
 * background thread before building the adapter. Each row's button opens NewsDetailActivity for
 * its item with a request code and records itself as the last selected button. When the detail
 * screen returns RESULT_OK, that one button switches to the grey, textless read style without
 * reloading the list. The progress bar stays visible until the load completes.
 */
package com.solrirel.think.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solrirel.think.R;
import com.solrirel.think.ThinkEventsManager;
import com.solrirel.think.Typefaces;
import com.solrirel.think.pojo.JuneBaseActivity;
import com.solrirel.think.pojo.ThinkNews;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;

public class NewsListActivity extends JuneBaseActivity {
	private Typeface mNormalTypeFaces = null;
	private ListView newsListView = null;
	private NewsAdapter adapter = null;
	/**
	 * Null until AdapterTask finishes. The adapter is created only after that, because getCount
	 * dereferences this list.
	 */
	private ArrayList<ThinkNews> newsList = null;
	private SmoothProgressBar mProgressBar = null;
	/**
	 * Matched in onActivityResult to recognise results from the detail screen.
	 */
	private static final int DETAIL_REQUEST_CODE = 100;
	/**
	 * Button of the last opened row: written in its click handler and read when the detail screen
	 * returns.
	 */
	private Button lastSelectedNewsButton = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_list_layout);
		
		mNormalTypeFaces = Typefaces.get(this, "fonts/OpenSans-Light.ttf");
		((TextView)findViewById(R.id.news_list_heading)).setTypeface(mNormalTypeFaces);
		
		mProgressBar = (SmoothProgressBar) findViewById(R.id.custom_progress_bar);
        mProgressBar.setInterpolator(new AccelerateInterpolator());
        startProgressAnimation();
        
		newsListView = (ListView)findViewById(R.id.new_list_view);
		newsListView.setDivider(null);
		newsListView.setDividerHeight(0);
		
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
	
	
	class AdapterTask extends AsyncTask<Integer, Integer, Integer>{
		@Override
		protected Integer doInBackground(Integer... params) {
			// Runs off the UI thread; the list is read only after onPostExecute.
			newsList = ThinkNews.getAllNewsItems();
			return null;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// On the first run from onCreate the adapter is still null, so it is created and
			// attached here; any later run would only notify it.
			if (adapter!=null){
				adapter.notifyDataSetChanged();
			}else{
				adapter = new NewsAdapter();
				newsListView.setAdapter(adapter);
			}
			stopProgressAnimation();
		}
	}
	
	class NewsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return newsList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every text, font, listener and button style below is reset for
			// the current position.
			if (convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.news_update_list_row, null);
			}
			
			// Final so the click listener captures this row's item, not whatever item the recycled
			// view shows later.
			final ThinkNews news = newsList.get(position);
			TextView newsHeader = (TextView)convertView.findViewById(R.id.news_update_list_row_header);
			newsHeader.setText(news.getHeading());
			newsHeader.setTypeface(mNormalTypeFaces);
			
			TextView newsSubHeader = (TextView)convertView.findViewById(R.id.news_update_list_row_subheader);
			newsSubHeader.setText(news.getSubTittle());
			newsSubHeader.setTypeface(mNormalTypeFaces);
			
			TextView newsDate = (TextView)convertView.findViewById(R.id.news_update_list_row_date);
			newsDate.setText(news.getPublishedOnDateAsString());
			newsDate.setTypeface(mNormalTypeFaces);
			
			final Button newsReadBtn = (Button)convertView.findViewById(R.id.news_update_list_row_btn);
			newsReadBtn.setTypeface(mNormalTypeFaces);
			newsReadBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NewsListActivity.this, NewsDetailActivity.class);
					// Passed under the key that NewsDetailActivity reads.
					intent.putExtra("CURRENT_NEWS", news);
					startActivityForResult(intent, DETAIL_REQUEST_CODE);
					// Recorded after the launch call; the result arrives later, so the reference
					// is in place by then.
					lastSelectedNewsButton = newsReadBtn;
					ThinkEventsManager.logEvent(NewsListActivity.this,"NewsFeedReadTap");
				}
			});
			// Both branches are needed because the view may be recycled from a row in the other
			// state: read items get the grey empty button, unread ones the blue label.
			if (news.isRead()){
				newsReadBtn.setBackgroundResource(R.drawable.grey_btn_selector);
				newsReadBtn.setText("");
			}else{
				newsReadBtn.setBackgroundResource(R.drawable.blue_button_selector);
				newsReadBtn.setText(getString(R.string.read));
			}
			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Updates only the remembered button rather than reloading the list. Any other result,
		// such as returning from an item that was never fetched, leaves the button unchanged.
		if (requestCode==DETAIL_REQUEST_CODE && resultCode==Activity.RESULT_OK && lastSelectedNewsButton!=null){
			lastSelectedNewsButton.setText("");
			lastSelectedNewsButton.setBackgroundResource(R.drawable.grey_btn_selector);
		}
	}
}
