/*
 * Provides a vertical wrapper around the inflated desklayout view, whose lesson-time label callers
 * refresh through updateTime. The public teacher fields are only stored here for callers.
 */
package com.tallelio.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallelio.R;

public class DesktopLayout extends LinearLayout{
	public String teacherName = "";
	public String teacherId = "";
	public String teacherAvatar = "";
	public String teacherType = "";
	TextView timeView;
	public DesktopLayout(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		View deskLayout= LayoutInflater.from(context).inflate(R.layout.desklayout, null);
		addView(deskLayout);
		timeView = (TextView)deskLayout.findViewById(R.id.txt_lesson_time);
	}
	/**
	 * The text is shown exactly as passed, so callers format it beforehand.
	 */
	public void updateTime(String seconds){
		timeView.setText(seconds);
	}
}
