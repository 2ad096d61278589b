/*
 * A process-wide helper that puts a view into its own system alert window and lets the user drag
 * it around the screen. getCreatView creates the single instance on first use, with the first
 * Context passed in. addViewToScreen adds the view at a fixed start position and attaches a touch
 * listener. As the finger moves, the listener moves the window's layout params, and a quick touch
 * is reported as a click. All views added share one LayoutParams object.
 */
package com.tallelio.ui.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tallelio.util.TLog;

/**
 * 可以移动的view
 */
public class MoveView {
    private Context mContext;
    public static final String Tag = "CreatView";
    public WindowManager mWm;
    public WindowManager.LayoutParams layoutParams;
    protected static MoveView mCreatView;

    /**
     * 用于在屏幕中显示
     */
    private View moveView;

    public MoveView(Context context) {
        this.mContext = context;
        mWm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // 系统提示窗口，显示在所有应用程序之上
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // The window is not focusable, so key input keeps going to the window underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;


    }

    /**
     * Later calls ignore their context and return the instance built with the first one.
     */
    public static synchronized MoveView getCreatView(Context context) {
        Log.d(Tag, "getCreatView");
        if (mCreatView == null) {
            mCreatView = new MoveView(context);

        }

        return mCreatView;
    }
    /**
     * Receives taps, because the touch listener consumes every event and the view's own click
     * handling never runs.
     */
    View.OnClickListener listener;
    public void setOnClickListener(View.OnClickListener listener){
        this.listener=listener;
    }

    /**
     * 将视图添加到屏幕中
     */
    public MoveView addViewToScreen(View view) {
        Log.d(Tag, "addViewToScreen");
        this.moveView = view;
        moveView.setOnTouchListener(new TouchListener());
        // New views always start at x 50, y 500 from the top-left corner, because gravity is LEFT
        // | TOP.
        layoutParams.y = 500;
        layoutParams.x = 50;

        // A failed add, for example without overlay permission, is only logged; this still returns
        // the instance.
        try {
            mWm.addView(moveView, layoutParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return this;
    }

    public void removeViewToScrenn(View view) {
        try {
            mWm.removeView(view);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    class TouchListener implements View.OnTouchListener {
        float mTouchStartX;
        float mTouchStartY;
        int top;
        float x;
        float y;
        private long startTime;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标
            x = event.getRawX();
            y = event.getRawY() - top;
            TLog.log("startP", "startX" + mTouchStartX + "====startY" + mTouchStartY);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The touch offset inside the view is recorded so the window keeps the same
                    // spot under the finger while dragging.
                    mTouchStartX = event.getX();
                    mTouchStartY = event.getY();
                    TLog.log("startP", "startX" + mTouchStartX + "====startY" + mTouchStartY);
                    startTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 更新浮动窗口位置参数
                    layoutParams.x = (int) (x - mTouchStartX);
                    layoutParams.y = (int) (y - mTouchStartY);

                    mWm.updateViewLayout(v, layoutParams); // 刷新显示
                    break;
                case MotionEvent.ACTION_UP:
                    // Any touch released within 300 ms counts as a click, whether or not it moved.
                    if (System.currentTimeMillis()-startTime < 300) {
                        TLog.log("点击浮框=======");
                        if(listener!=null)listener.onClick(v);
                    }

                    // 更新浮动窗口位置参数
                    layoutParams.x = (int) (x - mTouchStartX);
                    layoutParams.y = (int) (y - mTouchStartY);
                    mWm.updateViewLayout(v, layoutParams); // 刷新显示
                    // The offsets are reset so the next gesture starts from a fresh ACTION_DOWN.
                    mTouchStartX = mTouchStartY = 0;
                    break;
            }
            return true;
        }
    }
}
