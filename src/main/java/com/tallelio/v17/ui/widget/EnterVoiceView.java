/*
 * An ImageView that starts playing a frame animation from a drawable resource as soon as it is
 * built, and sizes itself to wrap its content. Both constructors store the context and then call
 * init, so the animation runs without any further call.
 */
package com.tallelio.v17.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tallelio.R;

//AnimationDrawable是Drawable的子类，主要用于显示动画
public class EnterVoiceView extends ImageView {
	Context context;
	public EnterVoiceView(Context context) {
		super(context);
		this.context = context;
		this.init();
	}
	
	public EnterVoiceView(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		this.init();
	}
	
	// 获取语音界面的设置
	public void init() { 
		
		// 设置大小
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
												  LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// 加入到布局参数中
		this.setLayoutParams(param);
		/**
		 * 获取动画对象
		 * 1. 可以在java文件中获取(可以动态生成)
		 * 2. 可以在Xml中设置然后使用
		 */
		
		this.setImageResource(R.drawable.lesson_voice_anim);
		// getDrawable returns the drawable loaded just above, and the cast throws
		// ClassCastException at runtime unless that resource is an AnimationDrawable.
		AnimationDrawable ad = (AnimationDrawable) this.getDrawable();
		ad.start();
	}
}
