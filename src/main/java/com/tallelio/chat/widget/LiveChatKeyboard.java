/*
 * Builds the input bar from live_chat_tool_box and ties the emoji panel to the check state of the
 * face button. The face button and the message box take turns: checking the button hides the soft
 * keyboard and shows the panel, while tapping the box unchecks the button and hides the panel. The
 * hosting context must be a FragmentActivity because the emoji pager's adapter needs its fragment
 * manager.
 */
package com.tallelio.chat.widget;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tallelio.R;
import com.tallelio.chat.OnOperationListener;
import com.tallelio.chat.adapter.FaceCategroyAdapter;
import com.tallelio.util.TDevice;

/**
 * The live room's input bar: an emoji button that opens the emoji panel, the message box (Enter
 * sends, the screen reads the key) and the like button.
 */
public class LiveChatKeyboard extends RelativeLayout {

    private EditText mEtMsg;
    private CheckBox mBtnFace;
    private View mBtnLike;
    /**
     * Panel holding the emoji pager; shown only while the face button is checked.
     */
    private View mRlFace;
    private FaceCategroyAdapter adapter;

    public LiveChatKeyboard(Context context) {
        super(context);
        init(context);
    }

    public LiveChatKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LiveChatKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflated without a parent and added here, so its width and height come from the
        // LayoutParams below rather than from the layout's root.
        View rootView = View.inflate(context, R.layout.live_chat_tool_box, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mEtMsg = (EditText) rootView.findViewById(R.id.toolbox_et_message);
        mBtnFace = (CheckBox) rootView.findViewById(R.id.btn_face);
        mBtnLike = rootView.findViewById(R.id.btn_like);
        mRlFace = rootView.findViewById(R.id.toolbox_layout_face);
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.toolbox_pagers_face);
        // Casting the context fails with a ClassCastException for any context that is not a
        // FragmentActivity, e.g. an application context.
        adapter = new FaceCategroyAdapter(pager,
                ((FragmentActivity) context).getSupportFragmentManager(), FaceCategroyAdapter.MODE_FACE);
        pager.setAdapter(adapter);
        mBtnFace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtnFace.isChecked()) {
                    TDevice.hideSoftKeyboard(mEtMsg);
                    mRlFace.setVisibility(VISIBLE);
                } else {
                    mRlFace.setVisibility(GONE);
                }
            }
        });
        mEtMsg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnFace.setChecked(false);
                mRlFace.setVisibility(GONE);
            }
        });
    }

    /**
     * Forwarded to the emoji adapter, which exists from construction on, so this may be called any
     * time after the view is built.
     */
    public void setOnOperationListener(OnOperationListener onOperationListener) {
        adapter.setOnOperationListener(onOperationListener);
    }

    public EditText getEditTextBox() {
        return mEtMsg;
    }

    /** The like button. */
    public View getLike() {
        return mBtnLike;
    }
}
