package com.solrirel.adnet;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

public abstract class RequestHandler {

	protected boolean isError = false;

	public RequestHandler() {
		// started once the subclass is fully built, so its field initialisers do not undo the work
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						backgroundTask();
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						if (isError)
							handlerError(0);
						else
							handleResponse();
					}
				}.execute();
			}
		});
	}

	public abstract void backgroundTask();

	public abstract void handleResponse();

	public abstract void handlerError(int errorCode);
}
