/*
 * An ImageView that sizes itself to its content inside a LinearLayout and starts the
 * lesson_voice_anim frame animation as soon as it is constructed.
 */
package com.tallelio.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tallelio.R;

public class EnterVoiceView extends ImageView {
    Context context;
    public EnterVoiceView(Context context) {
        super(context);
        this.context=context;
        init();
    }

    public EnterVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }
    public void init()
    {
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setImageResource(R.drawable.lesson_voice_anim);
        // The cast only succeeds if lesson_voice_anim is an animation-list drawable; any other
        // drawable type throws ClassCastException here, during construction.
        AnimationDrawable anim = (AnimationDrawable)getDrawable();
        anim.start();
    }
}
