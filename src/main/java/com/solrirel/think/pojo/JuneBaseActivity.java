package com.solrirel.think.pojo;

import android.app.Activity;
import android.view.View;

public class JuneBaseActivity extends Activity
{
	protected View.OnClickListener backKeyListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			onBackPressed();
		}
	};
}
