/*
 * A GLSurfaceView that acts as its own renderer and hands all drawing and render settings to a
 * GLES20Canvas. Rendering runs on demand. When the surface is created, a render callback is
 * registered with TXRtmpApi. Each callback queues a video-size update on the GL thread and then
 * requests a frame. Touch events go first to an optional listener and then to the default view
 * handling.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.tencent.rtmp.TXRtmpApi;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class TXGLRootView extends GLSurfaceView implements GLSurfaceView.Renderer {
    private static final String TAG = TXGLRootView.class.getSimpleName();

    private GLES20Canvas mGLES20Canvas;
    private View.OnTouchListener mOnTouchListener;

    public TXGLRootView(Context context) {
        this(context, null);
    }

    public TXGLRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGLES20Canvas = new GLES20Canvas();
        // This asks for an OpenGL ES 2.0 context with 8-bit red, green and blue and no alpha,
        // depth or stencil bits. The RGB_888 holder format matches that choice.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 0, 0, 0);
        getHolder().setFormat(PixelFormat.RGB_888);
        setRenderer(this);
        // In this mode onDrawFrame runs only after requestRender, so frames are drawn only when
        // TXRtmpApi calls notifyRender.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0, 0, 0, 1);
        mGLES20Canvas.onSurfaceCreated();
        // Registered again on each surface creation, so the engine always calls back into this
        // view's current GL setup.
        TXRtmpApi.setRenderNotify(new GLRenderNotify() {
            @Override
            public void notifyRender(final int width, final int height, final int widthBR) {
                // notifyRender may arrive on any thread. queueEvent applies the new size on the GL
                // thread before requestRender, so the next onDrawFrame already uses it.
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mGLES20Canvas.setVideoSize(width, height, widthBR);
                        requestRender();
                    }
                });
            }
        });
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        mGLES20Canvas.onSurfaceChanged(width, height);
        // This runs on the renderer thread, so it raises the GL thread to display priority.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
    }

    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT|GLES20.GL_DEPTH_BUFFER_BIT);
        mGLES20Canvas.onDrawFrame();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        mGLES20Canvas.surfaceDestroyed(holder);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ( mOnTouchListener != null ) {
            // The listener's return value is ignored, and the event always goes on to the default
            // handling.
            mOnTouchListener.onTouch(this,event);
        }
        return super.onTouchEvent(event);
    }

    public void setGLOnTouchListener(OnTouchListener listen) {
        mOnTouchListener = listen;
    }

    public void setMirror(boolean mirror) {
        mGLES20Canvas.setMirror(mirror);
    }

    public void setSWRenderMode(int mode) {
        mGLES20Canvas.setSWRenderMode(mode);
    }

    public void setSWRenderRotation(int r) {
        mGLES20Canvas.setSWRenderRotation(r);
    }

    public void flushRender() {
        mGLES20Canvas.flushRender();
    }

    public void clearBuffer() {
        mGLES20Canvas.clearBuffer();
    }

    public interface GLRenderNotify
    {
        void notifyRender(int width, int height, int widthBR);
    }
}
