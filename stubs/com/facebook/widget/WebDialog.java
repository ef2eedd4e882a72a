// Stand-in for the Facebook SDK 3.x feed and requests dialogs (WebDialog): a plain dialog listing what it was given, with confirm and cancel.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private final AlertDialog mDialog;

	private WebDialog(Context context, String title, final String idKey, final Bundle parameters, final OnCompleteListener listener) {
		StringBuilder text = new StringBuilder();
		for (String key : parameters.keySet()) {
			text.append(key).append(": ").append(parameters.get(key)).append('\n');
		}
		mDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(text)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle values = new Bundle(parameters);
						values.putString(idKey, Long.toString(System.currentTimeMillis()));
						listener.onComplete(values, null);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.onComplete(null, new FacebookException("The dialog was cancelled"));
					}
				}).create();
	}

	public void show() {
		mDialog.show();
	}

	public static class Builder {
		private final Context mContext;
		private final String mTitle;
		private final String mIdKey;
		private final Bundle mParameters;
		private OnCompleteListener mListener;

		Builder(Context context, String title, String idKey, Bundle parameters) {
			mContext = context;
			mTitle = title;
			mIdKey = idKey;
			mParameters = parameters;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			mListener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(mContext, mTitle, mIdKey, mParameters, mListener);
		}
	}

	public static class FeedDialogBuilder extends Builder {
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, "Post to Facebook", "post_id", parameters);
		}
	}

	public static class RequestsDialogBuilder extends Builder {
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, "Send requests", "request", parameters);
		}
	}
}
