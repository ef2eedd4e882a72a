/*
 * Shows the new levels passed in the launching intent and lets the player download only the first
 * one in the list. Tapping that row's button asks the server for the level's details behind a
 * progress spinner. On success a LevelDownloaderTask fetches each file in the background with a
 * horizontal progress bar, then loads the level into ThinkGame. When the task ends, the first
 * entry is removed from the shared list and the adapter refreshes, so the next level becomes the
 * one that can be downloaded.
 */
package com.solrirel.think.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solrirel.think.R;
import com.solrirel.think.ThinkEventsManager;
import com.solrirel.think.Typefaces;
import com.solrirel.think.network.IAsyncResponse;
import com.solrirel.think.network.ThinkSocial;
import com.solrirel.think.pojo.JuneBaseActivity;
import com.solrirel.think.pojo.ThinkGame;
import com.solrirel.think.pojo.ThinkNewLevels;

import java.util.ArrayList;

public class DownloadNewLevels extends JuneBaseActivity {

	private static final String TAG = "DownloadNewLevels";

	/**
	 * Set once in onCreate from the intent and shared by the adapter and the download task;
	 * getCount reads it directly, so the extra must be present.
	 */
	private ArrayList<ThinkNewLevels> list = null;
	private Typeface mTypeface = null;

	private ListView listView = null;
	private NewLevelAdapter levelAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_new_levels);
		mTypeface = Typefaces.get(this, "fonts/OpenSans-Light.ttf");
		TextView tv = (TextView) findViewById(R.id.news_levels_heading);
		tv.setTypeface(mTypeface);
		// Unchecked cast: the "NEW_LEVEL_LIST" extra must hold an ArrayList of ThinkNewLevels.
		list = (ArrayList<ThinkNewLevels>) getIntent().getSerializableExtra("NEW_LEVEL_LIST");
		listView = (ListView) findViewById(R.id.new_levels_list_view);
		levelAdapter = new NewLevelAdapter();
		listView.setAdapter(levelAdapter);
		listView.setDivider(null);

		OnClickListener backClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};
		findViewById(R.id.left_arrow).setOnClickListener(backClick);
		findViewById(R.id.think_icon).setOnClickListener(backClick);

		ThinkEventsManager.logScreen(this, TAG);
		findViewById(R.id.top_home).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DownloadNewLevels.this, HomeScreenActivity.class);
				// CLEAR_TOP brings an existing home screen forward and removes the activities
				// above it, and onBackPressed then finishes this one with its sound and animation.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				DownloadNewLevels.this.onBackPressed();				
			}
		});
	}

	class NewLevelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows read the list by position directly, so no item or stable id is supplied.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so the text, typeface, click listener and background are
			// all set again below to avoid showing stale state.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.new_levels_list_row_layout, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.new_level_list_row_header);
			tv.setTypeface(mTypeface);
			tv.setText(list.get(position).getLevelName());
			Button btn = (Button) convertView.findViewById(R.id.new_level_list_btn);
			btn.setTypeface(mTypeface);
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Levels are taken in order: only the first row starts a download, and taps on
					// other rows do nothing.
					if (position == 0) {
						startDownloadingLevel(list.get(position));
					}
				}
			});
			// Blue marks the one row that can be downloaded, and grey marks the rest.
			if (position == 0) {
				btn.setBackgroundResource(R.drawable.blue_button_selector);
			} else {
				btn.setBackgroundResource(R.drawable.grey_btn);
			}
			return convertView;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		ThinkUtils.playSecondarySounds(this, R.raw.woosh);
		overridePendingTransition(R.anim.dummy, R.anim.push_right_out);
	}

	/**
	 * The response is expected to be a ThinkNewLevels that carries the file URLs, and it shadows
	 * the parameter; on error the spinner is dismissed and no message is shown.
	 */
	private void startDownloadingLevel(final ThinkNewLevels thinkNewLevels) {
		ThinkUtils.showProgress(this);
		ThinkSocial.getNewLevel(thinkNewLevels.getLevelId(), new IAsyncResponse() {

			@Override
			public void onSuccess(Object response) {
				ThinkUtils.cancelProgress();
				ThinkNewLevels thinkNewLevels = (ThinkNewLevels) response;
				// The file count becomes the bar's maximum. For example, with 4 files each
				// download adds 1, so the bar reads 1/4, 2/4, 3/4 and then 4/4.
				new LevelDownloaderTask(thinkNewLevels.getFileURLSToDownload().size()).execute(thinkNewLevels);
			}

			@Override
			public void onError() {
				ThinkUtils.cancelProgress();
			}
		});
	}

	/**
	 * Downloads a level's files one by one off the UI thread and then loads the level. The
	 * progress dialog is created in onPreExecute and closed in onPostExecute, both on the UI
	 * thread.
	 */
	class LevelDownloaderTask extends AsyncTask<ThinkNewLevels, Integer, Integer> {

		private int max = 0;
		private ProgressDialog barProgressDialog = null;
		private int currentProgress = 0;

		public LevelDownloaderTask(int totalFileNamesCount) {
			max = totalFileNamesCount;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			barProgressDialog = new ProgressDialog(DownloadNewLevels.this);
			barProgressDialog.setTitle("Downloading Image ...");
			barProgressDialog.setMessage("Download in progress ...");
			barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			barProgressDialog.setProgress(0);
			barProgressDialog.setMax(max);
			barProgressDialog.show();
		}

		@Override
		protected Integer doInBackground(ThinkNewLevels... params) {
			ThinkNewLevels level = params[0];
			// Files are fetched one at a time, each followed by a single progress step.
			for (int i = 0; i < level.getFileURLSToDownload().size(); i++) {
				level.downloadUpdate(level.getFileURLSToDownload().get(i));
				publishProgress(1);
			}
			// The level is loaded only after every file has been fetched.
			ThinkGame.loadNewLevel(level.getLevelId());
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread and adds up the single steps, so currentProgress ends equal to
			// the file count.
			currentProgress += values[0];
			barProgressDialog.setProgress(currentProgress);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			barProgressDialog.cancel();
			// The level just downloaded is always the first row, so index 0 is dropped; the size
			// check avoids an exception on an empty list.
			if(list.size() > 0)
			{
				list.remove(0);
			}
			levelAdapter.notifyDataSetChanged();
		}
	}
}
