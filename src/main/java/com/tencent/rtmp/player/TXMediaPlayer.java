/*
 * Wraps the static TXRtmpApi play calls behind a player object. start and stop forward the URL and
 * play type and keep a local playing flag. When an app listener is set, the object registers
 * itself with TXRtmpApi, so each engine event passes through it and is reposted to the main thread
 * before it reaches the app listener. pause, resume and seek only log an error for the current
 * play type.
 */
package com.tencent.rtmp.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXRtmpApi;

public class TXMediaPlayer implements ITXLivePlayListener
{
    private static final String TAG = "TXMediaPlayer";
    
    protected Context   mAppContext;
    protected Handler   mNotifyHandler;            //事件通知
    protected ITXLivePlayListener mListener;
    /**
     * Read only when start calls TXRtmpApi.startPlay, so setPlayType must be called before start
     * to take effect.
     */
    protected int       mPlayType = 0;
    protected boolean   mIsPlaying = false;
    protected boolean   mEnableHWDec = false;    //启用硬件解码
    
    public TXMediaPlayer(Context context)
    {
        mAppContext = context;
        mListener   = null;
        // Bound to the main looper of the context, so listener callbacks run on the main thread
        // whatever thread TXRtmpApi reports from.
        mNotifyHandler = new Handler(mAppContext.getMainLooper());
    }
    
    public int start(String url)
    {
        Log.d(TAG,"start play");
        // The flag is set before startPlay is called, and the method returns 0 whatever startPlay
        // does.
        mIsPlaying = true;
        TXRtmpApi.startPlay(url, mPlayType);
        return 0;
    }
    
    public void stop()
    {
        Log.d(TAG,"stop play");
        mIsPlaying = false;
        TXRtmpApi.stopPlay();
    }
    
    public void pause()
    {
        Log.e(TAG,"play type[" + mPlayType + "] not support pause");
    }
    
    public void resume()
    {
        Log.e(TAG,"play type[" + mPlayType + "] not support resume");
    }
    
    public void seek(long position)
    {
        Log.e(TAG,"play type[" + mPlayType + "] not support seek");
    }
    
    public boolean isPlaying()
    {
        return mIsPlaying;
    }
    
    public void setPlayType(int playType){
        mPlayType = playType;
    }
    
    public void setPlayListener(ITXLivePlayListener listener)
    {
        mListener = listener;
        // The engine gets this object, not the app listener, so events go through the main-thread
        // handler; passing null unregisters from TXRtmpApi as well.
        if (mListener != null)
        {
            TXRtmpApi.setPlayListener(this);
        }
        else
        {
            TXRtmpApi.setPlayListener(null);
        }
        
    }
    
    public void setHWDec(boolean bHwDec)
    {
        mEnableHWDec = bHwDec;
    }
    
    @Override
    public void onPlayEvent(final int event, final Bundle param)
    {
        mNotifyHandler.post(new Runnable(){
            public void run()
            {
                // mListener is checked when the runnable runs, not when the event arrives, so
                // events still queued after the listener is cleared are dropped.
                if (mListener != null)
                {
                    // Event -2301 clears the playing flag, but only when a listener is set,
                    // because the check sits inside the null test.
                    if (event == -2301)
                    {
                        mIsPlaying = false;    
                    }
                    mListener.onPlayEvent(event, param);
                }
            }
        });
    }
    
    @Override
	public void onNetStatus(final Bundle status) 
	{
    	mNotifyHandler.post(new Runnable(){
            public void run()
            {
		        if (mListener != null) {
			        mListener.onNetStatus(status);
		        }
            }
        });
	}
}
