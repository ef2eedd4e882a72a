// Stand-in for the SponsorPay (Fyber) video screen: plays nothing; the user finishes the video or closes it.
package com.sponsorpay.publisher.mbe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

public class SPBrandEngageActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		addButton(layout, android.R.id.button1, "Finish video");
		addButton(layout, android.R.id.button2, "Close");
		setContentView(layout);
	}

	private void addButton(LinearLayout layout, int id, String text) {
		Button button = new Button(this);
		button.setId(id);
		button.setText(text);
		button.setOnClickListener(this);
		layout.addView(button);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == android.R.id.button1) {
			if (SPBrandEngageClient.INSTANCE.isShowRewardsNotification()) {
				Toast.makeText(this, "Thanks! Your reward will be paid out shortly", Toast.LENGTH_SHORT).show();
			}
			end("CLOSE_FINISHED");
		} else {
			end("CLOSE_ABORTED");
		}
	}

	@Override
	public void onBackPressed() {
		end("CLOSE_ABORTED");
	}

	private void end(String status) {
		setResult(RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", status));
		finish();
	}
}
