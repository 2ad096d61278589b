/*
 * Decodes an H.264 stream in hardware with MediaCodec and renders the frames straight to a
 * Surface. All codec work runs as runnables posted to one HandlerThread: creation, release, state
 * reset and decoding. They therefore run in the order they are called. decodeVideoFrame drops
 * frames until a key frame arrives, appends each frame to a pending list and drains it through
 * doDecode. Each doDecode call feeds at most one input and polls one output. Output handling
 * reports size changes, the first decoded frame and gaps longer than one second through broadcasts
 * and TXRtmpApi. If the codec fails, it is released and set to null, so the next decodeVideoFrame
 * posts a new creation.
 */
package com.tencent.rtmp.video;

import android.content.Context;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class TXHWVideoDecoder {

    private static final String TAG                     = "TXHWVideoDecoder";
    /**
     * This limit is in milliseconds. A gap between two decoded output frames longer than this
     * counts as a stall.
     */
    private static final long   MAX_DEC_INTERVAL        = 1000;
    public static final String  ON_FIRST_VIDEO_FRAME   = "com.tencent.rtmp.video.TXHWVideoDecoder.OnFirstVideoFrame";
    public static final String  ON_VIDEO_SIZE_CHANGE   = "com.tencent.rtmp.video.TXHWVideoDecoder.OnVideoSizeChange";

    private BufferInfo          mBufferInfo       = new BufferInfo();
    private MediaCodec          mDecoder          = null;
    private String              mMimeType         = "video/avc"; //解码器的mime格式
    private int                 mVideoWidth       = 0;
    private int                 mVideoHeight      = 0;
    /**
     * Wall-clock time in ms of the last output frame. A value of 0 means no frame has come out
     * since construction or refreshDecodeInfo, and it triggers the first-frame events.
     */
    private long                mTSLastVideoFrame = 0;
    /**
     * Time of the last stall report. It limits stall reports to one every 2000 ms.
     */
    private long                mTSVideoLagWarning= 0;
    /**
     * When the size has not changed, this flag makes the resolution go to TXRtmpApi only once per
     * reset.
     */
    private boolean             mNotifyVideoResolution = true;
    /**
     * Stays false until a frame with frameType 0 arrives, and refreshDecodeInfo sets it back to
     * false.
     */
    private boolean             mRecvKeyFrame     = false;
    private Context             mContext          = null;
    private Surface             mOutputSurface    = null;
    private Handler             mHandler          = null;
    /**
     * Frames waiting for a codec input slot, oldest first. It is used only inside runnables on the
     * decoder thread.
     */
    private ArrayList<byte[]>   mListBuffer       = new ArrayList<byte[]>();
    private HandlerThread       mThread;
    
    public TXHWVideoDecoder(Context context, Surface outputSurface, int videoWidth, int videoHeight) {
        try{
            mContext       = context;
            mOutputSurface = outputSurface;
            mVideoWidth    = videoWidth;
            mVideoHeight   = videoHeight;
            // A single looper thread, so runnables run strictly in the order they were posted.
            mThread        = new HandlerThread("TXHWVideoDecoder");
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
            initDecoder();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void initDecoder(){
        
        //创建解码器
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                // If there is no surface or a codec already exists, the runnable returns early.
                // The extra init posts made by decodeVideoFrame therefore never create a second
                // codec.
                if (null == mOutputSurface)
                    return;
                if (null != mDecoder)
                    return;
                try{
                  MediaFormat format = MediaFormat.createVideoFormat(mMimeType, mVideoWidth, mVideoHeight);
                  mDecoder = MediaCodec.createDecoderByType(mMimeType);
                  mDecoder.configure(format, mOutputSurface, null, 0);
                  mDecoder.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                  mDecoder.start();
                }catch (Exception e) {
                    TXLog.e(TAG, "initDecoder Exception: " + e.toString());
                    // mDecoder is set to null, so the next decodeVideoFrame posts another init.
                    if (mDecoder != null)
                        mDecoder.release();
                    mDecoder = null;
                    e.printStackTrace();
                }
                
            }
        });
        
    }
    /**
     * Posted behind any decode runnables already queued, so those run first. Even if stop or
     * release throws, the reference is set to null.
     */
    public void releaseDecoder(){
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                try{
                    if (mDecoder != null) {
                        mDecoder.stop();
                        mDecoder.release();
                        mDecoder = null;
                    }
                }catch (Exception e) {
                    TXLog.e(TAG, "releaseDecoder Exception: " + e.toString());
                    mDecoder = null;
                    e.printStackTrace();
                }
            }
        });
        
    }
    
    /**
     * Runs on the decoder thread, so it is ordered with pending decodes. Decoding then waits for a
     * key frame again, and the next output frame counts as the first one.
     */
    public void refreshDecodeInfo() {
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                //重置解码状态
                mTSLastVideoFrame       = 0;
                mNotifyVideoResolution  = true;
                mRecvKeyFrame           = false;
            }
        });
        
    }
    
    //解码一帧数据，在解码线程中执行
    public void decodeVideoFrame(final byte[] buffer, final int frameType, final int gopIndex, final int frameIndex, final int frameAngle, final long timeStamp) {
        if (mDecoder == null) {
            // The creation runnable is posted before the decode runnable, so on the single thread
            // the codec exists before this frame is handled.
            initDecoder();
        }
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                try{
                    if (mDecoder == null)
                        return;
                    
                    if (mRecvKeyFrame == false) {
                        if (frameType != 0) { //非关键帧，需收到关键帧后才开始解码
                            TXLog.e(TAG, "Android硬件解码，未收到关键帧");
                            return;
                        }else {    //收到关键帧
                            TXLog.d(TAG, "Android硬件解码，收到关键帧");
                            mRecvKeyFrame = true;
                        }
                    }

                    mListBuffer.add(buffer);
                    //循环用尽所用数据再退出循环
                    while(!mListBuffer.isEmpty()){
                        int oldSize = mListBuffer.size();
                        doDecode();
                        int newSize = mListBuffer.size();
                        if(oldSize == newSize)
                            break;
                    }

                    int listSize = mListBuffer.size();
                    // With 99 pending frames the list is kept. Once it holds 100 or more after
                    // draining, every pending frame is dropped.
                    if (listSize < 100)//积压达到100帧则清空
                        return;

                    TXLog.e(TAG, "clear buffer list, size = " + listSize);
                    mListBuffer.clear();
                }catch (Exception e) {
                    TXLog.e(TAG, "doDecode Exception: " + e.toString());
                    // The codec is released and the reference dropped, so the next decodeVideoFrame
                    // creates a new codec.
                    if (mDecoder != null)
                        mDecoder.release();
                    mDecoder = null;
                    e.printStackTrace();
                }

                
            }
        });

    }

    /**
     * Performs one step of the decode pipeline. The head entry is removed when it is submitted, or
     * discarded as empty or too large. It stays in the list when no input slot is free. One output
     * buffer is then polled either way.
     */
    private void doDecode() {
        //如果解码器不存在
        if (mDecoder == null) {
            TXLog.e(TAG, "null decoder");
            return;
        }
        //如果为空参数
        if (mListBuffer.isEmpty()) {
            TXLog.e(TAG, "empty buffer list");
            return;

        }

        byte[] buffer = mListBuffer.get(0);
        // Null or empty entries are removed so that the drain loop still makes progress.
        if (buffer == null || buffer.length == 0) {
            TXLog.e(TAG, "empty buffer");
            mListBuffer.remove(0);
            return;
        }

        ByteBuffer[] decoderInputBuffers = mDecoder.getInputBuffers();
        if (decoderInputBuffers == null || decoderInputBuffers.length == 0) {
            TXLog.e(TAG, "getInputBuffers failed");
            return;
        }

        // Waits at most 10 ms for a free input slot.
        int inputBufIndex = mDecoder.dequeueInputBuffer(10000); //microseconds
        if (inputBufIndex >= 0) {
            ByteBuffer inputBuf = decoderInputBuffers[inputBufIndex];
            inputBuf.clear();
            if (buffer.length > inputBuf.remaining()) {
                TXLog.e(TAG, "frame too large for input buffer, size = " + buffer.length);
                // Queueing the slot with zero length hands it back to the codec while the frame is
                // dropped.
                mDecoder.queueInputBuffer(inputBufIndex, 0, 0, System.nanoTime() / 1000, 0);
                mListBuffer.remove(0);
                return;
            }

            //向输入缓冲区写入有效原始数据，并提交到解码器中进行解码处理
            inputBuf.put(buffer);
            // The presentation time is the current monotonic clock converted to microseconds.
            mDecoder.queueInputBuffer(inputBufIndex, 0, buffer.length, System.nanoTime() / 1000, 0);
            //删除数组中的该数据
            mListBuffer.remove(0);

        } else {
            TXLog.e(TAG, "input buffer not available, dequeueInputBuffer failed");
        }

        // dequeueOutputBuffer --> mBufferInfo

        int decoderStatus = mDecoder.dequeueOutputBuffer(mBufferInfo, 10000); // microseconds

        if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
            // 没有可用的解码器输出
            TXLog.d(TAG, "no output from decoder available");

        } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
          
           // this occasionally happens and we should just try again...
           TXLog.d(TAG, "decoder output buffers changed");

        } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            //解码器输出格式已更改
            MediaFormat newFormat = mDecoder.getOutputFormat();
            TXLog.d(TAG, "decoder output format changed: " + newFormat);
            
            //布局信息的上下左右分别获取一次
            int width_key =   newFormat.getInteger(MediaFormat.KEY_WIDTH);
            int height_key =  newFormat.getInteger(MediaFormat.KEY_HEIGHT);
            // The crop bounds are inclusive, so for example crop-left 0 and crop-right 1279 give a
            // width of 1280. When either key is missing, the reported width is used.
            int width_crop =  (newFormat.containsKey("crop-right") && newFormat.containsKey("crop-left")) ? Math.abs(newFormat.getInteger("crop-right") - newFormat.getInteger("crop-left")) + 1 : width_key;
            int height_crop = (newFormat.containsKey("crop-bottom") && newFormat.containsKey("crop-top")) ? Math.abs(newFormat.getInteger("crop-bottom") - newFormat.getInteger("crop-top")) + 1 : height_key;
            
            //取裁剪尺寸与宽高中的较小值
            int width = Math.min(width_crop, width_key);
            int height = Math.min(height_crop, height_key);
            // If the size is unchanged, the resolution is reported only once. If it changed, the
            // method broadcasts the new size, stores it and reports it to TXRtmpApi.
            if (width == mVideoWidth && height == mVideoHeight){
                if (mNotifyVideoResolution) {
                    mNotifyVideoResolution  = false;
                    TXRtmpApi.notifyVideoResolution(width,height);
                }
            }else{
                Intent intent = new Intent(ON_VIDEO_SIZE_CHANGE);
                intent.putExtra("width", width);
                intent.putExtra("height", height);
                mContext.sendBroadcast(intent);

                mVideoWidth         = width;
                mVideoHeight        = height;
                TXRtmpApi.notifyVideoResolution(mVideoWidth, mVideoHeight);
            }
            
        } else if (decoderStatus < 0) {
            TXLog.e(TAG, "unexpected result from decoder.dequeueOutputBuffer: " + decoderStatus);

        } else { // decoderStatus >= 0, 解码缓冲区
            
            // Releasing with true sends the frame to the output surface. Empty buffers are
            // released without rendering.
            boolean doRender = mBufferInfo.size != 0;
            mDecoder.releaseOutputBuffer(decoderStatus, doRender);

            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                TXLog.d(TAG, "output EOS");
            }
            
            if (mTSLastVideoFrame == 0) {
                //返回第一帧事件
                Intent intent = new Intent(ON_FIRST_VIDEO_FRAME);
                mContext.sendBroadcast(intent);
                TXRtmpApi.reportDecodeFirstIFrameEvt();
                TXRtmpApi.reportVideoStreamBeginEvt();
                
                if (mNotifyVideoResolution) {
                    mNotifyVideoResolution = false;
                    TXRtmpApi.notifyVideoResolution(mVideoWidth,mVideoHeight);
                }
                
            }
            long timeNow = System.currentTimeMillis();

            // 如果帧率超低, 则认为视频流出现拥塞, 上报卡顿
            if (mTSLastVideoFrame > 0 && timeNow > mTSLastVideoFrame + MAX_DEC_INTERVAL) {
                if (timeNow > mTSVideoLagWarning + 2000) {  //2秒内不重复上报
                    TXLog.e(TAG, "frame interval[" + (timeNow - mTSLastVideoFrame) + "] > " + MAX_DEC_INTERVAL);
                    Bundle bundle = new Bundle();
                    bundle.putString("EVT_DESCRIPTION", "step3：当前视频播放出现卡顿" + (timeNow - mTSLastVideoFrame) + "ms");
                    TXRtmpApi.onPushEvent(2105, bundle);
                    mTSVideoLagWarning = timeNow;
                    TXRtmpApi.reportVideoStreamBlockEvt();
                }
            }
            // Updated for every output buffer, so the gap is always measured from the previous
            // decoded frame.
            mTSLastVideoFrame = timeNow;
        }
    }
}
