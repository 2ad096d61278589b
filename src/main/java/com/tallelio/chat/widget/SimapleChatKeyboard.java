/*
 * Chat input bar that swaps between the system soft keyboard and an in-view panel (mRlFace)
 * holding a paged view with a tab strip. The constructors inflate the layout; onFinishInflate then
 * loads the emoji font and wires the buttons. Button clicks go through getFunctionBtnListener,
 * which either closes the panel and brings the keyboard back, or calls changeLayout to rebuild the
 * pager adapter for a mode and showLayout to hide the keyboard and reveal the panel. The
 * SoftKeyboardStateHelper callback hides the panel whenever the keyboard opens, so the two are not
 * left on screen together. The hosting context must be a FragmentActivity, since both setup steps
 * cast getContext().
 */
package com.tallelio.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tallelio.R;
import com.tallelio.chat.OnOperationListener;
import com.tallelio.chat.OnRecordListener;
import com.tallelio.chat.OnToolBoxListener;
import com.tallelio.chat.SoftKeyboardStateHelper;
import com.tallelio.chat.adapter.FaceCategroyAdapter;
import com.tallelio.util.TDevice;

import java.util.List;

public class SimapleChatKeyboard extends RelativeLayout implements SoftKeyboardStateHelper.SoftKeyboardStateListener {

    private Context context;
    /**
     * Mode last set by changeLayout: 0 before any choice, then 1, 2 or 3 as passed by the face,
     * more and mic listeners. It is compared with the clicked mode to decide whether a click
     * closes the panel or switches it.
     */
    private int layoutType = 0;
    private RelativeLayout mRlFace; // 表情布局
    private EditText mEtMsg;// 消息
    private ImageView mBtnMore;// 更多
    private CheckBox mBtnFace;// 表情
    private CheckBox mBtnMic;// 语音
    private CheckBox mBtnTranslate;
    private ImageView mBtnPhoto;// 图片
    private ImageView mBtnCamera;// 拍摄
    private ImageView mBtnReward;// 打赏
    private ViewPager mPagerFaceCagetory;// 表情分页view
    private SoftKeyboardStateHelper mKeyboardHelper;//软键盘高度变化监听
    private PagerSlidingTabStrip mFaceTabs;//表情分页导航
    /**
     * Replaced on every changeLayout, which is why the listeners are also kept in fields and
     * reattached to each new adapter.
     */
    private FaceCategroyAdapter adapter;
    /**
     * Last list given to setFaceData, reused when changeLayout rebinds the pager.
     */
    private List<String> mFaceData;
    public Editable lastInput;
    private OnOperationListener listener;
    private OnRecordListener recordListener;
    private OnToolBoxListener mFaceListener;
    /**
     * Stays null when the font is skipped or fails to load, and the input then keeps its default
     * typeface.
     */
    private Typeface emojitf;//表情字体
    private ProgressBar progressBar;

    public SimapleChatKeyboard(Context context) {
        super(context);
        init(context);
    }

    public SimapleChatKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SimapleChatKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflated without a parent and added as the only child, so findViewById in initWidget can
        // reach its views; its minimum width is the device screen width.
        View rootView = View.inflate(context, R.layout.simaple_chat_tool_box, null);
        rootView.setMinimumWidth((int) TDevice.getScreenWidth());
        addView(rootView);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initData must run first, because initWidget reads emojitf, which initData loads.
        initData();
        initWidget();
    }

    private void initData() {
        // Casts the context to Activity to watch its decor view, and registers this widget so
        // onSoftKeyboardOpened can close the panel.
        mKeyboardHelper = new SoftKeyboardStateHelper(((Activity) getContext()).getWindow().getDecorView());
        mKeyboardHelper.addSoftKeyboardStateListener(this);
        //加载字体
        //smartisan手机不加载emoji字体
        if (!"smartisan".equals(Build.MANUFACTURER)) {
            // Any loading error is swallowed and emojitf stays null.
            try {
                emojitf = Typeface.createFromAsset(context.getAssets(), "fonts/emoji.ttf");
            } catch (Exception e) {
            }
        }
    }

    private void initWidget() {
        mEtMsg = (EditText) findViewById(R.id.toolbox_et_message);
        if (emojitf != null) {
            mEtMsg.setTypeface(emojitf);
        }
        mBtnMore = (ImageView) findViewById(R.id.btn_more);
        mBtnTranslate = (CheckBox) findViewById(R.id.btn_trans);
        mBtnMic = (CheckBox) findViewById(R.id.btn_mic);
        mBtnFace = (CheckBox) findViewById(R.id.btn_face);
        mBtnPhoto = (ImageView) findViewById(R.id.btn_photo);
        mBtnCamera = (ImageView) findViewById(R.id.btn_camera);
        mBtnReward = (ImageView) findViewById(R.id.btn_reward);
        mRlFace = (RelativeLayout) findViewById(R.id.toolbox_layout_face);
        mPagerFaceCagetory = (ViewPager) findViewById(R.id.toolbox_pagers_face);
        mFaceTabs = (PagerSlidingTabStrip) findViewById(R.id.toolbox_tabs);
        progressBar = (ProgressBar) findViewById(R.id.animProgress);

        // Initial adapter in mode 1 with no listeners yet; the setters attach them later, and
        // changeLayout replaces this adapter.
        adapter = new FaceCategroyAdapter(mPagerFaceCagetory,
                ((FragmentActivity) getContext()).getSupportFragmentManager(), 1);

        mBtnMic.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mBtnMic.isChecked()) {
                    mBtnTranslate.setVisibility(INVISIBLE);
                    mEtMsg.setVisibility(View.GONE);
                    hideKeyboard(context);
                    hideLayout();
                } else {
                    mBtnTranslate.setVisibility(VISIBLE);
                    mEtMsg.setVisibility(VISIBLE);
                    showKeyboard(context);
                }
            }
        });

        mBtnFace.setOnClickListener(getFunctionBtnListener(1));// 表情
        mBtnMic.setOnClickListener(getFunctionBtnListener(3));// 录音
        mBtnMore.setOnClickListener(getFunctionBtnListener(2));// 更多

        mEtMsg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideLayout();
            }
        });
        // Starts with the panel hidden and the face and mic boxes unchecked.
        hideLayout();
    }

    private OnClickListener getFunctionBtnListener(final int which) {
        return new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicking the button of the mode already open closes the panel and brings back
                // the keyboard. For example, with layoutType 1 and the panel visible, the face
                // button returns to typing. Since layoutType starts at 0, the first click on any
                // button takes the else branch.
                if (isShow() && which == layoutType) {
                    hideLayout();
                    SimapleChatKeyboard.showKeyboard(context);
                } else {
                    // changeLayout sets layoutType first, so the setChecked calls below already
                    // see the new mode, and the pager holds the new adapter before showLayout
                    // reveals the panel.
                    changeLayout(which);
                    showLayout();
                    mBtnFace.setChecked(layoutType == 1);
                    mBtnMic.setChecked(layoutType == 3);
                    mBtnMic.setChecked(false);
                    mBtnTranslate.setVisibility(VISIBLE);
                    mEtMsg.setVisibility(VISIBLE);
                }
            }
        };
    }

    private void changeLayout(int mode) {
        // A fresh adapter for each mode; the stored listeners are reattached because the previous
        // adapter that held them is dropped.
        adapter = new FaceCategroyAdapter(mPagerFaceCagetory,
                ((FragmentActivity) getContext()).getSupportFragmentManager(), mode);
        adapter.setOnOperationListener(listener);
        adapter.setOnRecrodListener(recordListener);
        // Must be set before setFaceData, which reads layoutType to decide whether the tabs show.
        layoutType = mode;
        setFaceData(mFaceData);
    }

    @Override
    public void onSoftKeyboardOpened(int keyboardHeightInPx) {
        // Keeps the panel and the soft keyboard from being on screen at once.
        hideLayout();
    }

    @Override
    public void onSoftKeyboardClosed() {
    }

    public void setFaceData(List<String> faceData) {
        mFaceData = faceData;
        adapter.refresh(faceData);
        // Setting the adapter again and relinking the tab strip refreshes both after the data or
        // the adapter changed.
        mPagerFaceCagetory.setAdapter(adapter);
        mFaceTabs.setViewPager(mPagerFaceCagetory);
        // Mode 3 never shows tabs. Other modes show them only for a non-empty list: size 0 gives 0
        // + 1 = 1, below 2, so the tabs hide, while size 1 gives 2 and they show. faceData must be
        // non-null because size() is called.
        if (layoutType == 3) {
            mFaceTabs.setVisibility(View.GONE);
        } else {
            if (faceData.size() + 1 < 2) {//如果表情分类小于2则不显示表情分页view
                mFaceTabs.setVisibility(View.GONE);
            } else {
                mFaceTabs.setVisibility(View.VISIBLE);
            }
        }

    }

    public void showLayout() {
        //强制隐藏软键盘；
        hideKeyboard(context);
        // The panel becomes visible 50 ms after the hide request, and onShowFace fires only then,
        // once it is visible.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                mRlFace.setVisibility(View.VISIBLE);
                if (mFaceListener != null) {
                    mFaceListener.onShowFace();
                }

            }
        }, 50);
    }

    /**
     * True while the panel is visible; getFunctionBtnListener combines this with layoutType.
     */
    public boolean isShow() {
        return mRlFace.getVisibility() == View.VISIBLE;
    }

    /**
     * Only hides the panel and unchecks the boxes; callers that want the keyboard back call
     * showKeyboard themselves.
     */
    public void hideLayout() {
        mRlFace.setVisibility(View.GONE);
        if (mBtnFace.isChecked()) {
            mBtnFace.setChecked(false);
        }
        if (mBtnMic.isChecked()) {
            mBtnMic.setChecked(false);
        }
    }

    //隐藏键盘
    public void hideKeyboard(Context context) {
        // context must be an Activity or the cast fails; the hide only happens when the input
        // method is active and some view in the window has focus.
        Activity ac = (Activity) context;
        if (ac != null) {
            InputMethodManager imm = (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive() && ac.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(ac.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    //显示键盘
    public static void showKeyboard(Context context) {
        // Static so the click handler can call it by class name. It first asks the input method to
        // show for the focused window, if there is one, then calls toggleSoftInput, which flips
        // the keyboard between shown and hidden.
        Activity ac = (Activity) context;
        if (ac != null) {
            InputMethodManager imm = (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (ac.getCurrentFocus() != null) {
                imm.showSoftInputFromInputMethod(ac.getCurrentFocus().getWindowToken(), 0);
            }
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 设置表情内容点击操作事件监听
     */
    public void setOnOperationListener(OnOperationListener onOperationListener) {
        // Kept so changeLayout can reattach it to later adapters, and applied to the current
        // adapter at once.
        this.listener = onOperationListener;
        adapter.setOnOperationListener(onOperationListener);
    }

    public void setOnRecordListener(OnRecordListener recordListener) {
        // Stored for the same reattachment in changeLayout as the operation listener.
        this.recordListener = recordListener;
        adapter.setOnRecrodListener(recordListener);
    }

    public void setOnToolBoxListener(OnToolBoxListener listener) {
        // Called by showLayout each time the panel becomes visible; it may stay null.
        this.mFaceListener = listener;
    }

    /**
     * 获取输入框实例
     */
    public EditText getEditTextBox() {
        return mEtMsg;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * 获取更多
     */
    public ImageView getMore() {
        return mBtnMore;
    }


    /**
     * 获取翻译按钮
     */
    public CheckBox getTranslateButton() {
        return mBtnTranslate;
    }

    /**
     * 获取语音按钮
     */
    public CheckBox getMicButton() {
        return mBtnMic;
    }

    /**
     * 获取表情按钮
     */
    public CheckBox getFaceButton() {
        return mBtnFace;
    }

    /**
     * 图库
     */
    public ImageView getPhotoButton() {
        return mBtnPhoto;
    }

    /**
     * 拍照
     */
    public ImageView getCameraButton() {
        return mBtnCamera;
    }

    public ImageView getRewardButton() {
        return mBtnReward;
    }
}
