/*
 * Owns one shared MediaPlayer with error and completion listeners, plus a RepeatState holding
 * begin and end times and a file path, created on the first getInstance call. Construction also
 * starts a background thread that loops without end and, every 100 ms, sends an empty message with
 * what 0 to the Handler last passed to setPositionHandle.
 */
package com.torvetro;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

public class RepeaterManager {
	private static final String TAG = "MainRepeater";
	private static RepeaterManager mThis = null;
	public MediaPlayer mMediaPlayer = null;
	private RepeatState mRepeatState = null;
	/**
	 * Volatile so the polling thread sees a handler set from another thread.
	 */
	private volatile Handler mhandler = null;

	
	MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.e(TAG, "some error occur...");
			// Returning false lets MediaPlayer go on to call the completion listener after the
			// error.
			return false;
		}
	};

	MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
		}
	};

	private RepeaterManager() {
		initialize();
	}

	/**
	 * Later calls return the instance built by the first call.
	 */
	public static RepeaterManager getInstance() {
		if (null == mThis) {
			mThis = new RepeaterManager();
		}
		return mThis;
	}

	private int initialize() {
		//Construction of MediaPlayer
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setOnErrorListener(mErrorListener);

		//Status before recording and playing.
		mRepeatState = new RepeatState();
		
		//Start up listening thread
        PositionListenThread positionListenThread = new PositionListenThread(100);
        positionListenThread.start();
		
		return 0;
	}
	public MediaPlayer getMediaPlayer(){
		return mMediaPlayer;
	}
	
	RepeatState getRepeatState(){
		return mRepeatState;
	}

	class RepeatState{
		public boolean mIsPrepared = false;
		public boolean mIsResumePlay = false;

		public int mBeginTime = 0;
		public int mEndTime = 0;
		public String mVoiceFileName = "/sdcard/report_tex.mp3";
	}
	
	
	void setPositionHandle(Handler handler){
		mhandler = handler;
	}
	
	//Thread for updating the current voice position
    class PositionListenThread extends Thread {
        private int mInterval = 100;

        public PositionListenThread(int interval) {
            mInterval = interval;
        }

        @Override
        public void run() {
            while (true) {
                try {
                    // An interrupt is only logged; the loop keeps ticking.
                    sleep(mInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Reads the field once so the null check and the send use the same handler, even
                // if it is replaced meanwhile.
                Handler handler = mhandler;
                if (null != handler){
                	handler.sendEmptyMessage(0);
                }
            }
        }

    }
}
