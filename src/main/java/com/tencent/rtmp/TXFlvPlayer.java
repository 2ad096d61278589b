/*
 * Pulls an FLV stream over HTTP and feeds its bytes to the native player through TXRtmpApi, with
 * all network work on one background HandlerThread. start() only checks the URL and records it;
 * the native side then calls onRecvConnectNofity, which builds the thread and handler and posts
 * seek(0). Every action is a message to that handler: MSG_SEEK and MSG_RESUME turn a position into
 * a byte offset and call connectFrom, which posts MSG_CONNECT, and a successful connect starts a
 * MSG_RECV_DATA loop that reposts itself after each read. Network errors post MSG_RECONNECT after
 * the retry interval, using up mConnectRetryLeftCount until a final failure event is sent.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.rtmp.player.TXMediaPlayer;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class TXFlvPlayer extends TXMediaPlayer implements TXRtmpApi.ITXFLVConnectListener 
{
	private static final String TAG         					= "TXFlvPlayer";
	/**
	 * Native play events that onPlayEvent intercepts to stop and restart the download instead of
	 * forwarding them to the listener.
	 */
	private static final int VOD_CACHE_FULL_TO_PAUSE         	= 6102;
	private static final int VOD_CACHE_EMPTY_TO_RESUME          = 6103;
	private final int FLV_HEAD_SIZE				= 9;
	/**
	 * Upper bound, 1048576 bytes, on the frame length the parser reports; a larger value triggers
	 * a reconnect.
	 */
	private final int MAX_FRAME_SIZE			= 1024*1024;
	private final int MSG_CONNECT				= 100;
	private final int MSG_RECV_DATA				= 101;
	private final int MSG_DISCONNECT			= 102;
	private final int MSG_RECONNECT				= 103;
	private final int MSG_SEEK					= 104;
	private final int MSG_RESUME				= 105;
	private final int CONNECT_TIMEOUT			= 8000;
	/**
	 * Bytes requested per read; one buffer of this size is allocated per connection and reused by
	 * each read on it.
	 */
	private final int READ_STREAM_SIZE			= 1388;
	private final int MAX_CONNECT_RETRY_COUNT	= 10;
	private final int DEFAULT_CONNECT_RETRY_COUNT		= 3;
	private final int MIN_CONNECT_RETRY_COUNT	= 1;
	/**
	 * Interval bounds are in seconds; asyncReconnect multiplies the chosen value by 1000 for the
	 * handler delay.
	 */
	private final int MAX_CONNECT_RETRY_INTERVAL_S	= 30;
	private final int MIN_CONNECT_RETRY_INTERVAL_S		= 3;
	
	private HandlerThread      mFlvThread           	    = null;
	private Handler			   mFlvHandler				= null;
	private InputStream        mInputStream         		= null;
	
	HttpURLConnection    mConnection            			= null;
	private byte[]             mPacketBytes             = null;
	private String             mRtmpUrl                 = null;
	/**
	 * Set once the current connection yields data; it is reset only after a new input stream
	 * opens, so during a failed connect it still reflects the previous connection.
	 */
	private boolean            mRecvData                = false;
	
	private int					mConnectRetryCount		= DEFAULT_CONNECT_RETRY_COUNT;
	/**
	 * Retries still allowed; refilled from mConnectRetryCount on start() and after every read that
	 * neither throws nor exceeds the frame limit, so the limit counts consecutive failures.
	 */
	private int					mConnectRetryLeftCount	= DEFAULT_CONNECT_RETRY_COUNT;
	private int					mConnectRetryInterval	= MIN_CONNECT_RETRY_INTERVAL_S;
		
	public TXFlvPlayer(Context context) {
		super(context);
		TXRtmpApi.setTXFlvConnectListener(this);
	}
	/**
	 * Accepts 1 to 10; anything outside falls back to 3, e.g. 0 or 11 both give 3. The new count
	 * takes effect at the next start() or successful read.
	 */
	public void setConnectRetryCount(int count) {
		if (count > MAX_CONNECT_RETRY_COUNT || count < MIN_CONNECT_RETRY_COUNT) {
			Log.e(TAG, "rtmpsdk flv set ConnectRetryCount out of range! set cout is " + count);
			mConnectRetryCount = DEFAULT_CONNECT_RETRY_COUNT;
		}else{
			mConnectRetryCount = count;
		}
	}
	/**
	 * Accepts 3 to 30 seconds; out-of-range values fall back to 3, e.g. 45 gives 3 and so a 3000
	 * ms reconnect delay.
	 */
	public void setConnectRetryInterval(int interval) {
		if (interval > MAX_CONNECT_RETRY_INTERVAL_S || interval < MIN_CONNECT_RETRY_INTERVAL_S) {
			Log.e(TAG, "rtmpsdk flv set ConnectRetryInterval out of range! set interval is " + interval);
			mConnectRetryInterval = MIN_CONNECT_RETRY_INTERVAL_S;
		}else{
			mConnectRetryInterval = interval;
		}
	}

	@Override
	public int start(String url) {
		// Requires a non-empty URL containing ".flv" and play type 1 or 2; otherwise returns -1
		// without calling super.start.
		if (!TextUtils.isEmpty(url) && url.contains(".flv")) {
			if (mPlayType == 2 || mPlayType == 1) {
				Log.d(TAG, "flv play start play");
				super.start(url);
				mConnectRetryLeftCount = mConnectRetryCount;
				mRtmpUrl = url;
				return 0;
			}
			Log.d(TAG, "flv play type  is invalid : " + mPlayType);
		}
		else {
			Log.d(TAG, "flv url is invalid :" + url);
		}
		return -1;
	}
	@Override
	public void stop() {
		super.stop();

		Log.d(TAG, "flv play stop play");
		
		//handler停止flv拉流线程任务
		if (null != mFlvHandler) {
			mFlvHandler.removeCallbacksAndMessages(null);//取消所有任务
			mFlvHandler.sendEmptyMessage(MSG_DISCONNECT);//停止拉流
			// Clearing the field makes pause, resume, seek and the handler's own reposts skip, so
			// no new work is queued after the disconnect.
			mFlvHandler = null;
		}
		
		//设置flv重连次数为0
		mConnectRetryLeftCount = 0;
		//停止flv拉流线程
		if (null != mFlvThread) {
			// quitSafely still delivers messages already due, so the MSG_DISCONNECT sent above
			// runs before the looper exits.
			mFlvThread.quitSafely();
			mFlvThread = null;
		}
	}
	@Override
	public void pause() {
		// Pauses native playback, then closes the HTTP connection on the FLV thread; resume
		// reconnects from TXRtmpApi.getFileOffset().
		TXRtmpApi.pause();
		if (null != mFlvHandler) {
			Log.w(TAG, "flv play pause");
			mFlvHandler.sendEmptyMessage(MSG_DISCONNECT);
		}
	}
	
	@Override
	public void resume() {
		TXRtmpApi.resume();
		if (null != mFlvHandler) {
			Log.w(TAG, "flv play resume");
			mFlvHandler.sendEmptyMessage(MSG_RESUME);
		}
	}

	@Override
	public void seek(long time) {
		if (null != mFlvHandler) {
			Log.d(TAG, "flv play seek");
			Message msg = new Message();
			msg.what = MSG_SEEK;
			// The time is narrowed to int to travel in arg1; the FLV thread turns it into a byte
			// offset with TXRtmpApi.seek.
			msg.arg1 = (int)time;
			mFlvHandler.sendMessage(msg);
		}
	}

	@Override
	public void onPlayEvent(final int event, final Bundle param) {
		// Re-posted through mNotifyHandler; the two cache events pause or resume the download and
		// are not passed to mListener, while all other events are.
		mNotifyHandler.post(new Runnable() {
			@Override
			public void run() {
				if (event == VOD_CACHE_FULL_TO_PAUSE) {
					if (null != mFlvHandler) {
						Log.w(TAG, "flv play pause");
						mFlvHandler.sendEmptyMessage(MSG_DISCONNECT);
					}
					return ;
				} else if (event == VOD_CACHE_EMPTY_TO_RESUME) {
					if (null != mFlvHandler) {
						Log.w(TAG, "flv play resume");
						mFlvHandler.sendEmptyMessage(MSG_RESUME);
					}
					return ;
				}
				
				if (mListener != null) {
					mListener.onPlayEvent(event, param);
				}
			}
		});
		
	}
	@Override
	public void onRecvConnectNofity() {
		
		// Called through the listener registered in the constructor; builds the FLV thread on
		// first use and starts pulling from time 0.
		startInternal();
	}
	
	
	private void startInternal() {
		
		// Thread and handler are created once and reused across reconnects; stop() nulls both, so
		// the next connect notification creates fresh ones.
		if (null == mFlvThread) {
			Log.d(TAG, "FlvThread start");
			mFlvThread = new HandlerThread("FlvThread");
			mFlvThread.start();
		}
		
		if (null == mFlvHandler) {
			Log.d(TAG, "FlvHandler start");
			mFlvHandler = new Handler(mFlvThread.getLooper()) {
				public void handleMessage(Message msg) {
					if (msg.what == MSG_CONNECT) {
						
						try {
							// Any earlier connection is dropped before opening a new one, so only
							// one stream is read at a time.
							if (null != mConnection) {
								mConnection.disconnect();
								mConnection = null;
							}
							URL url = new URL(mRtmpUrl);
							mConnection = (HttpURLConnection) url.openConnection();
							mConnection.setConnectTimeout(CONNECT_TIMEOUT);
							// The same 8000 ms limit covers connecting and each read, so a stalled
							// read surfaces as SocketTimeoutException and schedules a reconnect.
							mConnection.setReadTimeout(CONNECT_TIMEOUT);
							
							//关闭GZIP压缩
							mConnection.setRequestProperty("Accept-Encoding", "identity");
							//点播支持seek
							if (mPlayType == 2) {
								// Resumes from the byte offset carried in arg1, e.g. offset 4096
								// sends "bytes=4096-"; other play types send no Range header.
								mConnection.setRequestProperty("Range", "bytes=" + msg.arg1 + "-");
							}
							mConnection.setInstanceFollowRedirects(true);
							mConnection.connect();
							//获取输入流
							mInputStream = mConnection.getInputStream();
							
							mPacketBytes = new byte[READ_STREAM_SIZE];
							mRecvData = false;
							// Clears the end-of-data flag because a new stream has begun.
							TXRtmpApi.setLoadFinished(false);
							
							// This DNS lookup runs on the FLV thread; if it fails, the generic
							// catch below schedules a reconnect.
							String connectedIP = InetAddress.getByName(mConnection.getURL().getHost()).getHostAddress();
							Bundle bundle = new Bundle();
							bundle.putString("EVT_DESCRIPTION", "step1：已连接服务器");
							TXRtmpApi.onPushEvent(2001, bundle);
							TXRtmpApi.notifyConnectedServerIP(connectedIP);
							Log.d(TAG, "flv play start connect at offset[" + msg.arg1 + "] con:" + mInputStream + " serverIP:"+ connectedIP);
							
						} catch (SocketTimeoutException e) {
							asyncReconnect();
							return;
						} catch (FileNotFoundException e) {
							// mRecvData has not been reset yet here, so this exception after data
							// had arrived is treated as end of stream, while on a first connection
							// it is reported as a final failure.
							if (!mRecvData) {
								stopConnect("该流地址无视频");
							}else {
								TXRtmpApi.setLoadFinished(true);
								if (null != mFlvHandler) {
									mFlvHandler.sendEmptyMessage(MSG_DISCONNECT);
								}
							}
							return;
						} catch (Exception e) {
							e.printStackTrace();
							asyncReconnect();
							
							return;
						}
						
						// The receive loop starts only after a successful connect.
						if (null != mFlvHandler) {
							mFlvHandler.sendEmptyMessage(MSG_RECV_DATA);
						}
					}
					else if (msg.what == MSG_RECV_DATA) {
						//接受数据
						if (null != mInputStream) {
							try { 
								// Blocks up to the read timeout; a size of 0 feeds nothing and
								// simply reposts.
								int size = mInputStream.read(mPacketBytes, 0, READ_STREAM_SIZE);
								if (size > 0) {
									if (!mRecvData) {
										Log.w(TAG, "flv play recv data from " + mInputStream);
										mRecvData = true;
									}
									int frameLen = TXRtmpApi.parseStreamData(mPacketBytes, size);
									// e.g. a parsed length of 2000000 exceeds 1048576, so the
									// stream is reopened instead of parsed further.
									if (frameLen > MAX_FRAME_SIZE) {
										Log.e(TAG, "flv play parse frame: " + frameLen + ",sart recoonect");
										asyncReconnect();
										return;
									}
								}
								else if (size < 0) {
									//read读到文件尾
									TXRtmpApi.setLoadFinished(true);
									// The MSG_DISCONNECT queued here runs before the MSG_RECV_DATA
									// posted below, which then finds mInputStream null and ends
									// the loop.
									if (null != mFlvHandler) {
										mFlvHandler.sendEmptyMessage(MSG_DISCONNECT);
									}
								}
								
								//读取成功，恢复重连次数
								mConnectRetryLeftCount = mConnectRetryCount;
								
								if (null != mFlvHandler) {
									mFlvHandler.sendEmptyMessage(MSG_RECV_DATA);
								}
							} 
							catch (SocketTimeoutException | SocketException e) {
								asyncReconnect();
								return;
							}
							catch (Exception e) {
								mInputStream = null;
								mConnection = null;
								e.printStackTrace();
							}	
						}
					}
					else if (msg.what == MSG_DISCONNECT) {
						// Nulling both fields is what stops the receive loop and lets a later
						// MSG_RESUME reconnect.
						if (null != mConnection) {
							try {
								Log.d(TAG, "fly play disconnect");
								mConnection.disconnect();
								mConnection = null;
								if (null != mInputStream) {
									mInputStream.close();
									mInputStream = null;
								}
							} catch (Exception e) {
								Log.e(TAG, "disconnect http error");
								e.printStackTrace();
							}
						}
					}
					else if (msg.what == MSG_RECONNECT) {
						reconnect();
					}
					else if (msg.what == MSG_SEEK) {
						int time = msg.arg1;
						int offet = TXRtmpApi.seek(time);
						connectFrom(offet);
					}
					else if (msg.what == MSG_RESUME) {
						// Reconnects only when no connection is open, so a second resume while
						// connected is ignored.
						if (null == mConnection) {
							Log.w(TAG, "flv play resume");
							int offet = TXRtmpApi.getFileOffset();
							connectFrom(offet);
						}
						
					}
				}
			};
		}

		// Opens the first connection through the seek path with time 0.
		seek(0);
	}
	
	private void asyncReconnect() {
		if (null != mFlvHandler) {
			// Scheduled rather than run inline so each retry waits mConnectRetryInterval seconds,
			// e.g. 3 gives 3000 ms.
			mFlvHandler.sendEmptyMessageDelayed(MSG_RECONNECT, mConnectRetryInterval*1000);
		}
	}
	
	private void reconnect() {
		//若剩余次数大于0，重连
		if (mConnectRetryLeftCount > 0) {
			if (mPlayType == 2) {
				seek(-1);
			}else if (mPlayType == 1) {
				seek(0);
			}
			mConnectRetryLeftCount--;
			Log.w(TAG, "flv play reconnect " + mConnectRetryLeftCount);
			
			Bundle bundle = new Bundle();
			bundle.putString("EVT_DESCRIPTION", "step1：网络断连, 已启动自动重连!");
			TXRtmpApi.onPushEvent(2103, bundle);
		}else{
			// Budget exhausted: the stream is dropped and the final failure reported; nothing
			// further is scheduled.
			mInputStream = null;
			if (mConnection != null) {
				mConnection.disconnect();
			}
			stopConnect("网络断连, 且经多次抢救无效, 可以放弃治疗!");
		}
		
		
	}
	/**
	 * 上报最终连接失败事件
	 */
	private void stopConnect(String errMsg) {
		Log.w(TAG, "flv play final stop");
		Bundle bundle = new Bundle();
		bundle.putString("EVT_DESCRIPTION", "step1：" + errMsg);
		// Only reports the failure; it neither closes the connection nor stops the thread.
		TXRtmpApi.onPushEvent(-2301, bundle);
	}
	
	/**
	 * 断开当前连接，从指定offset重新拉流
	 *
	 */
	private void connectFrom(int offset)
	{
		// Drops the current stream before queuing MSG_CONNECT, so a receive message already queued
		// finds mInputStream null and does nothing.
		mInputStream = null;
		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		}
		
		TXRtmpApi.setLoadFinished(false);
		
		Message msgConnect = new Message();
		msgConnect.what = MSG_CONNECT;
		msgConnect.arg1 = offset;
		if (null != mFlvHandler) {
			mFlvHandler.sendMessage(msgConnect);
		}
	}
	
	
}
