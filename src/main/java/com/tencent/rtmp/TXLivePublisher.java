/*
 * Drives a live push session that ties together a TXLivePushConfig, a camera preview through
 * TXVideoRecorder, a TXAudioRecorder and the native push in TXRtmpApi. A preview must exist for
 * audio capture to run, because audio start and stop are posted through the video recorder.
 * setConfig snapshots the fields that need a preview restart in ConfigCheck and restarts the
 * preview when they change. Native push events and network status are re-posted to the main
 * thread, shown on the preview view and passed to the user's listener.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.rtmp.audio.TXAudioRecorder;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.rtmp.video.TXVideoRecorder;

/**
 * 直播推流
 * <p>
 * 整合音频采集{@link TXAudioRecorder}和视频采集{@link TXVideoRecorder}，
 * 流程的启动、停止、配置都由{@link TXLivePublisher}类来完成。<br>
 * 用户则只关注这个类的接口使用即可：<br>
 * 1. {@link #setConfig(TXLivePushConfig)}：推流配置，可选<br>
 * 2. {@link #setPushListener(ITXLivePushListener)}：推流状态监听<br>
 * 3. {@link #setMute(boolean)}：麦克风静音<br>
 * 4. {@link #startPreview(TXCloudVideoView)}：相机采集的图像送到哪去显示<br>
 * 5. {@link #startPublish(String)}：启动推流<br>
 * 6. {@link #stopPublish()}：停止推流<br>
 * 7. {@link #stopPreview()}：停止预览
 */
public class TXLivePublisher implements ITXLivePushListener {
	public final static String                  TAG 				= "TXLivePublisher";

	// 上下文
	private Context                        		mApplicationContext;
	
	// Video相关的模块
	private TXVideoRecorder               		mVideoRecorder;
	private TXCloudVideoView                 	mTXCloudVideoView;
	
	// Audio相关的模块
	private TXAudioRecorder               		mAudioRecorder;
	
	// 配置信息
	private TXLivePushConfig               		mConfig;
	/**
	 * Copy of the last config's orientation, resolution, focus mode and frame rate; null until the
	 * first setConfig, so that first call never restarts the preview.
	 */
	private ConfigCheck                    		mConfigCheck;
	
	// 监听相关
	private ITXLivePushListener                 mListener;
	/**
	 * Bound to the main looper so listener callbacks and view updates run on the UI thread.
	 */
	private Handler                        		mNotifyHandler;
	
	// 运行状态
	private VcSystemInfo mVcSystemInfo = new VcSystemInfo();
	/**
	 * Set by startPublish and cleared by stopPublish or event -1307; isPublishing ANDs it with the
	 * native state.
	 */
	private boolean                        		mIsPublishing;
	
	/**
	 * 用于检测配置发生变化的内部类
	 */
	private class ConfigCheck {
		int     homeOrientation;
		boolean touchFocus;
		int     videoFPS;
		int     videoResolution;
	}
	
	/**
	 * 构造函数，创建直播推流对象
	 *
	 * @param context 上下文
	 */
	public TXLivePublisher(Context context) {
		if (null != context) {
			mApplicationContext = context.getApplicationContext();	
			
			mNotifyHandler = new Handler(mApplicationContext.getMainLooper());
		}
		
		mListener = null;
		mIsPublishing = false;
	}

	/**
	 * 设置直播推流的配置信息
	 * <p>
	 * 预览中若方向、分辨率、对焦方式或帧率发生变化，会重新启动预览。
	 * @param config  直播推流的配置信息
	 */
	public void setConfig(TXLivePushConfig config) {
		// Restarts only when a snapshot exists and a preview view is attached; without a preview
		// the new values are just stored.
		if (null != mConfigCheck && null != mTXCloudVideoView) {
			if (mConfigCheck.homeOrientation != config.mHomeOrientation
				|| mConfigCheck.videoResolution != config.mVideoResolution
				|| mConfigCheck.touchFocus      != config.mTouchFocus
				|| mConfigCheck.videoFPS        != config.mVideoFPS
				) {
				// Assigned before the restart because startPreview reads mConfig.
				mConfig = config;
				// stopPreview clears mTXCloudVideoView, so the view is saved first to restart the
				// preview on it.
				TXCloudVideoView preview = mTXCloudVideoView;
				stopPreview();
				startPreview(preview);
			}
		}

		mConfig = config;
		// Every config is pushed to the native layer, whether or not the preview restarted.
		TXRtmpApi.setPublishConfig(mConfig);
		
		//保存本次设置的homeOrientation、videoResolution、touchFocus、videoFPS，用于检测下次配置是否变化
		if (null == mConfigCheck) {
			mConfigCheck = new ConfigCheck();
		}
		mConfigCheck.homeOrientation = mConfig.mHomeOrientation;
		mConfigCheck.touchFocus      = mConfig.mTouchFocus;
		mConfigCheck.videoFPS        = mConfig.mVideoFPS;
		mConfigCheck.videoResolution = mConfig.mVideoResolution;
	}

	/**
	 * 获取推流配置信息
	 * @return TXLivePushConfig 直播推流的配置信息
	 */
	public TXLivePushConfig getConfig() {
		return mConfig;
	}

	/**
	 * 设置直播推流监听器
	 *
	 * @param listener 推流监听
	 */
	public void setPushListener(ITXLivePushListener listener) {
		mListener = listener;
		if (null != mListener) {
			// Registers this object rather than the user's listener, so native callbacks pass
			// through onPushEvent and onNetStatus for the thread switch and log display.
			TXRtmpApi.setPushListener(this);
		} else {
			TXRtmpApi.setPushListener(null);
		}
	}
	
	/**
	 * 启动直播推流
	 * <p>
	 * 启动后可以通过{@link ITXLivePushListener#onPushEvent(int, Bundle)}接受推流事件通知<br>
	 *
	 * @param url 推流地址
	 * @return
	 *       0： 启动成功<br>
	 *      -1： URL无效或为空<br>
	 */
	public int startPublish(String url) {
		if (!TXRtmpApi.checkUrl(url)) {
			return -1;
		}
		
		mIsPublishing = true;

		if (TextUtils.isEmpty(url)) {
			mIsPublishing = false;
			return -1;
		}

		if (null == mConfig) {
			// Publishing without setConfig uses a default config.
			mConfig = new TXLivePushConfig();
		}
		
		String realUrl = url.trim();
		
		//config中保存了home空间、分辨率、码率, 更新config到底层
			TXRtmpApi.setPublishConfig(mConfig);
		
		// Native temp files go under the external storage root.
		TXRtmpApi.setTempPath(Environment.getExternalStorageDirectory().getAbsolutePath());
		TXRtmpApi.setDeviceInfo(mApplicationContext);

		//日志中不输出URL的查询参数，避免泄露鉴权信息
		int queryIndex = realUrl.indexOf('?');
		// e.g. for "a?b" only "a" is logged.
		String logUrl = queryIndex >= 0 ? realUrl.substring(0, queryIndex) : realUrl;

		Log.d(TAG, "===========================================================================================================================================================");
		Log.d(TAG, "===========================================================================================================================================================");
		Log.d(TAG, "=====  StartPublish url = "+logUrl+"    ======");
		Log.d(TAG, "===========================================================================================================================================================");
		Log.d(TAG, "===========================================================================================================================================================");

		TXRtmpApi.startPublishRtmp(realUrl);
		
		//创建音频录制对象
		if (null == mAudioRecorder) {
			// Created on the first publish and reused after, so its sample rate comes from the
			// config in effect at that first publish.
			mAudioRecorder = new TXAudioRecorder();
			mAudioRecorder.setAudioParam(mConfig.mAudioSample, 1, 16);
		}
		
		if (null != mVideoRecorder) {
			// Audio start goes through the video recorder with a 200 ms delay, so it happens only
			// when a preview has created mVideoRecorder.
			mVideoRecorder.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mAudioRecorder.start();
				}
			}, 200);
			
			
		}

		return 0;
	}
	
	/**
	 * 停止直播推流
	 *
	 * @return 此函数一定成功返回0
	 */
	public int stopPublish() {
		TXRtmpApi.stopPublishRtmp();
		
		if (null != mVideoRecorder) {
			// Stopping audio is also posted through the video recorder, so it too needs a preview
			// to have created it.
			mVideoRecorder.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (null != mAudioRecorder) {
						mAudioRecorder.stop();
					}
				}
			}, 0);
		}

		mIsPublishing = false;
	
		if (null != mTXCloudVideoView) {
			// Clears the on-screen log left from this session.
			mTXCloudVideoView.clearLog();
		}

		return 0;
	}
	
	/**
	 * 返回当前是否正在推流
	 *
	 * @return false：没有推流；true：正在推流
	 */
	public boolean isPublishing() {
		// True only when both the local flag and the native layer report publishing.
		return mIsPublishing && TXRtmpApi.isPublishing();
	}

	/**
	 * 启动相机视频预览
	 * <p>
	 * 按照当前配置的参数采集并预览
	 * </p>
	 *
	 * @param view 呈现视频预览画面的view控件
	 */
	public void startPreview(TXCloudVideoView view) {
		if (null != view) {
			view.setGlRender("888888888_1");
		}
		mTXCloudVideoView = view;
		
		// The recorder is created once and reused by later previews.
		if (null == mVideoRecorder) {
			mVideoRecorder = new TXVideoRecorder(mApplicationContext);
		}
		
		// Without a config or a view only the view is stored; otherwise capture starts with every
		// setting taken from mConfig.
		if (null != mConfig && null != view) {
			// e.g. mHomeOrientation 0 gives (360-90)%360 = 270, 1 gives 0, 2 gives 90 and 3 gives
			// 180.
			view.setRenderRotation((360 - (90 - (90 * mConfig.mHomeOrientation)))%360);
			mVideoRecorder.startPreview(view, mConfig.mVideoResolution, mConfig.mVideoBitrate, 
					mConfig.mTouchFocus, mConfig.mVideoFPS, mConfig.mFrontCamera, mConfig.mHomeOrientation);
		}
	}
	
	/**
	 * 停止相机视频预览
	 *
	 * @return 此函数一定成功返回0
	 */
	public int stopPreview() {
		// Stops the recorder but keeps it for the next startPreview; clearing the view also turns
		// off setConfig's restart check.
		if (null != mVideoRecorder) {
			mVideoRecorder.stop();
		}
		
		mTXCloudVideoView = null;
		return 0;
	}

	/**
	 * 切换前后置摄像头
	 */
	public void switchCamera() {
		if (null != mVideoRecorder) {
			mVideoRecorder.switchCamera();
		}
		
		if (null != mConfig) {
			// Keeps the config in step with the camera in use, so a preview restart opens the same
			// camera.
			mConfig.setFrontCamera(!mConfig.mFrontCamera);
		}
	}
	
	/**
	 * 打开或关闭闪光灯
	 */
	public boolean turnOnFlashLight(boolean open) {
		// Returns false when no preview has created the recorder.
		return null == mVideoRecorder ? false : mVideoRecorder.turnOnFlashLight(open);
	}

	/**
	 * 设置静音
	 *
	 * @param mute 参数类型boolean true静音，false解除静音
	 */
	public void setMute(boolean mute) {
		// Ignored until the first startPublish creates the audio recorder.
		if (null != mAudioRecorder) {
			mAudioRecorder.setMute(mute);
		}
	}
	
	/**
	 * Stored in the config so later setPublishConfig calls carry the same levels, and applied to
	 * the native layer at once.
	 */
	public void setBeautyFilter(int beautyLevel, int whiteningLevel) {
		if (null != mConfig) {
			mConfig.setBeautyFilter(beautyLevel, whiteningLevel);
		}
		TXRtmpApi.setBeautyFilter(beautyLevel, whiteningLevel);
	}

	@Override
	public void onPushEvent(final int event, final Bundle param) {
		mNotifyHandler.post(new Runnable() {
			@Override
			public void run() {
				if (null != mListener) {
					// Handled only while a listener is set; event -1307 also clears the local
					// publish flag.
					if (event == -1307) {
						mIsPublishing = false;
					}
					
					if (null != mTXCloudVideoView) {
						//本地显示prompt信息
						mTXCloudVideoView.setLogText(null, param, event);
					}
					mListener.onPushEvent(event, param);
				}
			}
		});
	}
	
	@Override
	public void onNetStatus(final Bundle status) {
		mNotifyHandler.post(new Runnable() {
			@Override
			public void run() {
				if (null != mListener) {
					// Adds the process CPU usage to the status bundle before it is shown and
					// forwarded.
					status.putString("CPU_USAGE", mVcSystemInfo.getProcessCPURate());
					
					if (null != mTXCloudVideoView) {
						//本地显示netStatus信息
						mTXCloudVideoView.setLogText(status, null, 0);
					}
					mListener.onNetStatus(status);
				}
			}
		});
	}
	

}
