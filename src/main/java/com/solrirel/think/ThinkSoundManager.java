/*
 * Loads three sound effects from raw resources into a SoundPool, keyed by an integer, and plays
 * them at the current music-stream volume. initSounds must run before any play call, either
 * through the Context constructor or directly after the no-argument one. Release runs on its own
 * thread. It and both play methods lock on the same Runnable, so a play either finishes before the
 * pool is released or sees the nulled field and does nothing.
 */
package com.solrirel.think;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.solrirel.think.activity.ThinkUtils;

import java.util.HashMap;

public class ThinkSoundManager 
{
	private static final String TAG = "ThinkSoundManager";
	
	private AudioManager mAudioManager = null;
	private SoundPool mSoundPool = null;
	private HashMap<Integer, Integer> mSoundPoolMap = null;
	
	
	private Context mContext = null;
	
	public ThinkSoundManager()
	{
		// The release work is built here so that this Runnable can also be the lock object that
		// playSound and playLoopedSound synchronize on.
		releaseRunnable = new Runnable() {

			@Override
			public void run() 
			{				
				synchronized (releaseRunnable) 
				{
					mSoundPool.release();
					mSoundPool = null;
				}				
			}
		};
		
		releaseThread = new Thread(releaseRunnable);
	}
	
	public ThinkSoundManager(Context context)
	{
		this();
		initSounds(context);
	}
	
	public void initSounds(Context theContext) 
	{
		 mContext = theContext;
		 mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		 mSoundPoolMap = new HashMap<Integer, Integer>();
		 mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		 addSounds();
	}
	
	private Runnable releaseRunnable = null;
	
	private Thread releaseThread = null;
	
	public void release()
	{
		try 
		{
			if(mSoundPool!=null)
			{
				releaseThread.start();
			}
			
			Log.d(TAG, "SoundPool release");
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	private void addSounds()
	{
		this.addSound(R.raw.correct);
		this.addSound(R.raw.incorrect);
		this.addSound(R.raw.woosh);
	}	

	private void addSound(int SoundID) 
	{
		// Keys each effect by its own resource id, so playSound(R.raw.woosh) finds the woosh
		// sample.
		mSoundPoolMap.put(SoundID, mSoundPool.load(mContext, SoundID, 1));
	}
	
	public void addSound(int Index,int SoundID) 
	{
		mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
	}
	
	public void playSound(int index) 
	{
		if(ThinkUtils.IsSoundOn())
		{		
			int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			
			synchronized (releaseRunnable) {
				if(this.mSoundPool != null){
					this.mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f);
				}
			}
		}
	}

	/**
	 * A loop count of -1 repeats until the stream is stopped, and unlike playSound this plays
	 * whatever the sound setting is.
	 */
	public void playLoopedSound(int index) 
	{
		int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		synchronized (releaseRunnable) {
			if(this.mSoundPool != null){
				this.mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, -1, 1f);
			}
		}
	}

}
