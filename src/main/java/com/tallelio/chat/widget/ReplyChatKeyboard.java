/*
 * Inflates reply_chat_keyboard into this vertical layout and hands its parts to the screen to wire
 * up: the edit box, the hold-to-talk button and the like views. The mic check box switches between
 * typing and recording; checking it hides the soft keyboard and shows the record panel, and
 * unchecking it goes through hideLayout. Only the send button reports back, through the
 * OnSendReplyListener set by the screen.
 */
package com.tallelio.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallelio.R;
import com.tallelio.chat.OnSendReplyListener;
import com.tallelio.ui.widget.AudioRecordButton;
import com.tallelio.util.TDevice;

/**
 * Reply bar under a circle topic: text box and send button, a mic switch that opens the
 * hold-to-talk panel, and the topic's like button with its count.
 */
public class ReplyChatKeyboard extends LinearLayout {

    private EditText editText;
    private CheckBox micButton;
    private View recordPanel;
    private AudioRecordButton recordButton;
    private View likeLayout;
    private ImageView likeImage;
    private TextView likeCountView;
    /**
     * Null until setOnSendReplyListener is called; taps on send do nothing while it is null.
     */
    private OnSendReplyListener listener;

    public ReplyChatKeyboard(Context context) {
        super(context);
        init();
    }

    public ReplyChatKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // Attached to this view, so the findViewById calls below search the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.reply_chat_keyboard, this, true);
        editText = (EditText) findViewById(R.id.reply_edit);
        micButton = (CheckBox) findViewById(R.id.reply_mic);
        recordPanel = findViewById(R.id.reply_record_panel);
        recordButton = (AudioRecordButton) findViewById(R.id.reply_record_button);
        likeLayout = findViewById(R.id.reply_like_layout);
        likeImage = (ImageView) findViewById(R.id.reply_like_image);
        likeCountView = (TextView) findViewById(R.id.reply_like_count);
        micButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (micButton.isChecked()) {
                    TDevice.hideSoftKeyboard(editText);
                    recordPanel.setVisibility(VISIBLE);
                } else {
                    hideLayout();
                }
            }
        });
        findViewById(R.id.reply_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes an empty string and 0 along with the box's current text; the box is
                    // not cleared here, so what happens to it is up to the listener.
                    listener.send("", 0, editText.getText().toString());
                }
            }
        });
    }

    public void setOnSendReplyListener(OnSendReplyListener listener) {
        this.listener = listener;
    }

    public AudioRecordButton getAudioRecordButton() {
        return recordButton;
    }

    public EditText getEditTextBox() {
        return editText;
    }

    /** The like button: tapping it likes the topic. */
    public View getRelativeLayout() {
        return likeLayout;
    }

    /** The like icon; its drawable's level shows how often the topic was liked in this visit. */
    public ImageView getLikeImage() {
        return likeImage;
    }

    public TextView getLikeCountView() {
        return likeCountView;
    }

    /** Closes the hold-to-talk panel. */
    public void hideLayout() {
        // Unchecking keeps the mic box in step with the hidden panel, so the next tap on it opens
        // the panel again.
        micButton.setChecked(false);
        recordPanel.setVisibility(GONE);
    }

    public void hideKeyboard(Activity activity) {
        // Hides the keyboard through the focused view, falling back to the edit box when nothing
        // in the activity has focus.
        TDevice.hideSoftKeyboard(activity.getCurrentFocus() != null ? activity.getCurrentFocus() : editText);
    }
}
