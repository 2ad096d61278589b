/*
 * Shows a full-screen, dimmed popup for an ongoing voice call, with the teacher's name and avatar.
 * The mute and speaker check boxes send their new state to the VoIP settings manager. Cancel ends
 * the call identified by AppContext.currentCallId and dismisses the popup. The collapse button
 * only notifies the optional VoiceListener. Setters return this so a caller can chain them and end
 * with show().
 */
package com.tallelio.ui.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.util.TLog;
import com.yuntongxun.SDKCoreHelper;
import com.yuntongxun.VoIPCallHelper;

public class VoicePopupWindow extends PopupWindow {
    String teacherId;
    View rootView;
    TextView nameView;
    ImageView headView;
    ImageView cancelBtn;
    ImageView packupBtn;
    CheckBox muteBtn;
    CheckBox handBtn;
    /**
     * Optional. When it is null, the collapse button only logs.
     */
    VoiceListener listener;
    Activity activity;

    public void setVoiceListener(VoiceListener voiceListener) {
        this.listener = voiceListener;
    }

    public VoicePopupWindow(Activity context) {
        super(context);
        this.activity = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.view_lesson_voice, null);
        setContentView(rootView);
        // MATCH_PARENT in both directions lets the popup cover the whole activity window.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // ARGB colour: black with partial alpha, which dims the screen behind the call controls.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        cancelBtn = (ImageView) rootView.findViewById(R.id.btn_cancel);
        muteBtn = (CheckBox) rootView.findViewById(R.id.btn_mute);
        handBtn = (CheckBox) rootView.findViewById(R.id.btn_handsfree);
        packupBtn = (ImageView) rootView.findViewById(R.id.btn_packup);
        headView = (ImageView) rootView.findViewById(R.id.img_avatar);
        nameView = (TextView) rootView.findViewById(R.id.txt_name);
        muteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A CheckBox toggles before its click listener runs, so isChecked is already the
                // new state.
                if (muteBtn.isChecked()) {
                    TLog.log("静音开");
                    SDKCoreHelper.getVoIPSetManager().setMute(true);
                } else {
                    TLog.log("静音关");
                    SDKCoreHelper.getVoIPSetManager().setMute(false);
                }
            }

        });
        handBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (handBtn.isChecked()) {
                    TLog.log("免提开");
                    SDKCoreHelper.getVoIPSetManager().enableLoudSpeaker(true);
                } else {
                    TLog.log("免提关");
                    SDKCoreHelper.getVoIPSetManager().enableLoudSpeaker(false);
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TLog.log("关闭语音通话");
                try {
                    // If releaseCall throws, dismiss is skipped and the popup stays open.
                    VoIPCallHelper.releaseCall(AppContext.currentCallId);
                    dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Collapsing does not dismiss the popup here. Hiding or keeping it is left to the
        // listener.
        packupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TLog.log("收起");
                if (listener != null) {
                    listener.onPackup();
                }
            }
        });
    }


    /**
     * Stores the id and returns this, so calls chain, for example
     * setTeacherName(n).setTeacherHead(url).show().
     */
    public VoicePopupWindow setTeacherId(String id) {
        this.teacherId = id;
        return this;
    }

    public VoicePopupWindow setTeacherName(String name) {
        nameView.setText(name);
        return this;
    }

    public VoicePopupWindow setTeacherHead(String head) {
        // Loads the avatar from the given URI into the head view without blocking this call.
        ImageLoader.getInstance().displayImage(head, headView);
        return this;
    }

    /**
     * Call it after the activity's window exists, because its decor view supplies the window
     * token.
     */
    public VoicePopupWindow show() {
        // The activity's decor view serves only as the window token source; MATCH_PARENT size
        // makes it cover the screen.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        return this;
    }

    /**
     * Implemented by the host to react to the collapse button.
     */
    public interface VoiceListener {
        void onPackup();
    }
}
