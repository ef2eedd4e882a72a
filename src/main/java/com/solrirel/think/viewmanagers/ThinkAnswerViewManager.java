/*
 * Shows feedback on an answer field by switching the EditText's background and the level of a
 * level-list icon, either at once or after a 600 ms delay. The delayed path keeps one
 * StateChangeHandler that holds the latest requested state and, when its message arrives, calls
 * setState on the manager if it still exists.
 */
package com.solrirel.think.viewmanagers;

import android.graphics.drawable.LevelListDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.solrirel.think.R;

import java.lang.ref.WeakReference;

public class ThinkAnswerViewManager {

	private EditText bgView = null ;
	private ImageView stateIcon = null ;
	private LevelListDrawable drawable = null ;
	private StateChangeHandler chnageHandler = null ; 
	public enum AnswerViewState { Correct,InCorrect , AlmostCorrect , DisAbled, Default } ; 
	
	public ThinkAnswerViewManager(EditText view, ImageView icon)
	{
		bgView = view ;
		stateIcon = icon ;
		drawable = (LevelListDrawable) stateIcon.getDrawable() ;
	}
	
	public void setText (String answer)
	{
		bgView.setText(answer);
		// Places the cursor after the last character; answer must not be null because its length
		// is read.
		bgView.setSelection(answer.length());
	}
	
	public void setState(AnswerViewState state)
	{
		// DisAbled has no case below, so it only shows the icon and keeps the previous background
		// and level.
		stateIcon.setVisibility(View.VISIBLE);
		switch(state)
		{
			case Correct:
			{
				bgView.setBackgroundResource(R.drawable.answer_text_bg_correct);
				drawable.setLevel(0);
			}break ;
			case AlmostCorrect:
			{
				bgView.setBackgroundResource(R.drawable.answer_text_bg_warning);
				drawable.setLevel(1);
				
			}break ;
			case InCorrect:
			{
				bgView.setBackgroundResource(R.drawable.answer_text_bg_incorrect);
				drawable.setLevel(2);
			}break ;
			case Default : 
			{	
				bgView.setBackgroundResource(R.drawable.answer_text_bg_default);
				drawable.setLevel(0);
				stateIcon.setVisibility(View.GONE);
				setText("")  ;
			}
		}
	}
	
	public void  setState(AnswerViewState state  , boolean isAnimated)
	{		
		if(!isAnimated) setState(state) ;
		else
		{
			// The handler keeps only the latest state, so two animated calls within 600 ms both
			// apply the second state when their messages arrive.
			if(chnageHandler == null ) 	chnageHandler = new StateChangeHandler(state , this) ; 
			else chnageHandler.updateState(state) ;
			chnageHandler.sendEmptyMessageDelayed(0, 600);
		}
	}
	
	private static class StateChangeHandler extends Handler 
	{
		private WeakReference<ThinkAnswerViewManager> ref = null ;
		private WeakReference<AnswerViewState>  state = null ;
		public StateChangeHandler(AnswerViewState state, ThinkAnswerViewManager manager) 
		{
			ref = new WeakReference<ThinkAnswerViewManager>(manager)  ;
			this.state = new WeakReference<AnswerViewState>(state) ;
		}
		
		public void updateState(AnswerViewState state)
		{
			this.state = new WeakReference<AnswerViewState>(state) ;
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			ThinkAnswerViewManager obj  = ref.get() ;
			if(obj != null)
				obj.setState(state.get()) ;
		}
	}
}
