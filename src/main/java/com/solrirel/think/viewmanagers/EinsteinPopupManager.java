/*
 * Shows a message popup with an animated icon over a translucent backdrop. When the user taps the
 * backdrop or the popup, it hides both and hands the stored OnCompleteState to an
 * IViewManagerCallback. Every showPopup overload sets the text and font, starts the icon's frame
 * animation and posts a message to AnimationHandler. About 100 ms later the handler calls
 * startAnimation, which reveals the backdrop and plays the scale animation on the popup.
 */
package com.solrirel.think.viewmanagers;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrirel.think.R;
import com.solrirel.think.Typefaces;
import com.solrirel.think.activity.GamePlayAcitivity;
import com.solrirel.think.activity.ThinkUtils;

import java.lang.ref.WeakReference;

public class EinsteinPopupManager implements Animation.AnimationListener , View.OnClickListener{

	private static final String TAG = null ;
	private TextView msgView = null ; 
	private ImageView iconView = null ;
	private AnimationDrawable drawable = null ;
	private View popupBG = null ;
	private View translucentBG = null ;
	private Animation popupBGAnim = null ;
	private GamePlayAcitivity.OnCompleteState callbackState = null ;
	private IViewManagerCallback callback = null ;
	private AnimationHandler animationHandler = null ; 
	
	/**
	 * The layout must hold a TextView at einstein_message and an ImageView whose drawable is an
	 * AnimationDrawable, or the casts fail; taps on either the backdrop or the popup dismiss it.
	 */
	public EinsteinPopupManager(View parentLayout  , IViewManagerCallback callBack)
	{
		msgView = (TextView) parentLayout.findViewById(R.id.einstein_message) ;
		msgView.setMovementMethod(new ScrollingMovementMethod());
		iconView = (ImageView) parentLayout.findViewById(R.id.einstein_icon) ;
		drawable  = (AnimationDrawable) iconView.getDrawable() ;
		popupBG   = parentLayout.findViewById(R.id.einstein_layout) ;
		translucentBG = parentLayout.findViewById(R.id.einstein_layout_parent) ;
		translucentBG.setOnClickListener(this);
		popupBG.setOnClickListener(this);
		callback = callBack ;
	}
	
	
	public void  showPopup (String msg, GamePlayAcitivity.OnCompleteState callbackState , boolean isAnimating)
	{
		ThinkUtils.debugLog(TAG, "SHOW EINSTIEN POPUP WITH ANIMATION" + isAnimating) ;
		this.callbackState = callbackState ;
		if(!isAnimating)
		{
			showPopup(msg,callbackState);
		}
		else
		{	
			msgView.setText(msg);
			msgView.setTypeface(Typefaces.get(msgView.getContext().getApplicationContext(), "fonts/hooterall_jam.ttf")) ;
			drawable.start();
			if(animationHandler == null)
				animationHandler = new AnimationHandler(this) ;
			// The popup is not visible yet: the backdrop and scale animation appear only when the
			// handler processes this message, and the handler ignores the message code.
			animationHandler.sendEmptyMessageDelayed(1, 100) ;
		}
	}

	public void  showPopup (String msg, GamePlayAcitivity.OnCompleteState OnComplete )
	{
		showPopup(msg);
		callbackState = OnComplete ;
	}
	
	/**
	 * Leaves callbackState untouched, so a dismissal after calling only this overload reports the
	 * state stored by an earlier call, or null if none was.
	 */
	public void  showPopup ( String msg)
	{
		msgView.setText(msg);
		msgView.setTypeface(Typefaces.get(msgView.getContext().getApplicationContext(), "fonts/hooterall_jam.ttf")) ;
		drawable.start();
		if(animationHandler == null)
			animationHandler = new AnimationHandler(this) ;
		animationHandler.sendEmptyMessageDelayed(1, 100) ;
	}
	
	
	private void startAnimation()
	{
		translucentBG.setVisibility(View.VISIBLE);
		// The first run loads the animation and attaches it to the popup; later runs reset the
		// same instance so it plays again from the beginning.
		if(popupBGAnim == null)
		{
			popupBGAnim = AnimationUtils.loadAnimation(translucentBG.getContext(),R.anim.einstien_bg_scale_anim) ;
			popupBG.setAnimation(popupBGAnim) ;
		}
		else popupBGAnim.reset();
		popupBGAnim.start();
		popupBG.setVisibility(View.VISIBLE);
	}


	@Override
	public void onAnimationEnd(Animation animation) {
		
	}


	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}


	@Override
	public void onAnimationStart(Animation animation) {
		popupBG.setVisibility(View.VISIBLE);
	}


	@Override
	public void onClick(View v) {
		hidePopup() ;
	}
	
	private void hidePopup()
	{
		popupBG.setVisibility(View.GONE);
		translucentBG.setVisibility(View.GONE) ;
		callback.OnComplete(callbackState);
	}
	 /**
     * static Handler holding only a weak reference to the manager
     *
     */
	static class AnimationHandler extends Handler
	{
	    private WeakReference<EinsteinPopupManager> ref = null ;
		public AnimationHandler(EinsteinPopupManager obj) {
			super() ;
			ref = new WeakReference<EinsteinPopupManager>(obj) ;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			EinsteinPopupManager manager = ref.get() ;
			if(manager != null)
				manager.startAnimation() ;
		}
	}
   
}
