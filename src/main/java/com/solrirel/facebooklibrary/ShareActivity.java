package com.solrirel.facebooklibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.solrirel.faceebook.library.R;

public class ShareActivity extends JuneFacebookActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_layout);
		findViewById(R.id.share_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bitmap bitmap = Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888);
				Drawable icon = getResources().getDrawable(R.drawable.ic_launcher);
				icon.setBounds(0, 0, 72, 72);
				icon.draw(new Canvas(bitmap));
				postImageOnWall(bitmap, getString(R.string.app_name));
			}
		});
		findViewById(R.id.share_text_with_link).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShareDialog(getFeed());
			}
		});
		findViewById(R.id.share_image_with_feed).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle params = getFeed();
				params.putString("picture", String.format("https://graph.facebook.com/%s/picture", getString(R.string.june_facebook_app_id)));
				showShareDialog(params);
			}
		});
	}

	private Bundle getFeed() {
		Bundle params = new Bundle();
		params.putString("name", getString(R.string.app_name));
		params.putString("link", "https://play.google.com/store/apps/details?id=" + getPackageName());
		return params;
	}
}
