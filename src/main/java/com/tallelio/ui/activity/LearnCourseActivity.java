/*
 * Hosts two course lists, platform and teacher, in a pager that a radio tab group switches
 * between, and shows or hides an overlay on local broadcasts. initView registers the broadcast
 * receiver, reads the course id from the launching intent, builds both fragments and gives each
 * its request parameters. onDestroy unregisters the receiver.
 */
package com.tallelio.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Bind;

import com.tallelio.R;
import com.tallelio.api.SerializableRequestParams;
import com.tallelio.base.BaseActivity;
import com.tallelio.ui.adapter.TabAdapter;
import com.tallelio.ui.fragment.CourseFragment;
import com.tallelio.ui.fragment.TeacherCourseFragment;
import com.tallelio.ui.widget.NoScrollViewPager;
import com.tallelio.util.TLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习课程
 */
public class LearnCourseActivity extends BaseActivity {
	private TabAdapter mAdapter;
	private List<Fragment> mFragments = new ArrayList<>();
	@Bind(R.id.shadowView)
	View shadowView;
	@Bind(R.id.viewpager) NoScrollViewPager viewPager;
	CourseFragment platformCourseFragment;
	TeacherCourseFragment teacherCourseFragment;
	String courseId;
	int pageType=0;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_learn_course;
	}
	/**
	 * Handles the local "index" action: an "index" extra of "show" makes the overlay visible, and
	 * any other value hides it. The null checks skip the update once unbind has cleared the field.
	 */
	BroadcastReceiver mItemViewListClickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("OK");
			if (intent.getStringExtra("index").equals("show")) {
				if(shadowView!=null){
					shadowView.setVisibility(View.VISIBLE);
				}
			} else {
				if(shadowView!=null){
					shadowView.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	protected void initView() {
		initActionBar();
		leftImageView.setVisibility(View.VISIBLE);
		LocalBroadcastManager localBroadcastManager;
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("index");
		localBroadcastManager.registerReceiver(mItemViewListClickReceiver, filter);
		// The activity must be started with extras. courseId is reused below as teaching_range_id
		// for both lists.
		courseId=getIntent().getExtras().getString("courseId");
		RadioGroup liveButton = (RadioGroup) findViewById(R.id.tabGroup);
		liveButton.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton btn = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
				// The tab's position in the group picks the page, not its id. Position 0 shows
				// page 0 with the first background, and every other position shows page 1.
				int index = group.indexOfChild(btn);

				if (index == 0) {
					TLog.log("平台课程");
					viewPager.setCurrentItem(0);
					group.setBackgroundResource(R.mipmap.tab_1);
					pageType=index;
				} else {
					TLog.log("教师课程");
					viewPager.setCurrentItem(1);
					group.setBackgroundResource(R.mipmap.tab_2);
				pageType=index;
				}
			}
		});
		// 填充Fragment

		platformCourseFragment = CourseFragment.newInstance();
		teacherCourseFragment = TeacherCourseFragment.newInstance();

		// The add order fixes the pages: page 0 must be the platform list and page 1 the teacher
		// list, to match the tab positions handled above.
		mFragments.add(platformCourseFragment);
		mFragments.add(teacherCourseFragment);

		mAdapter = new TabAdapter(this.getSupportFragmentManager(), mFragments);
		// 填充ViewPage
		viewPager.setAdapter(mAdapter);
		// Both lists query the same teaching range and differ only in course_type: "1" for the
		// platform fragment and "0" for the teacher fragment.
		SerializableRequestParams sp1 = new SerializableRequestParams();
		sp1.put("course_type","1");
		sp1.put("teaching_range_id",courseId);

		SerializableRequestParams sp2 = new SerializableRequestParams();
		sp2.put("course_type","0");
		sp2.put("teaching_range_id", courseId);
		platformCourseFragment.setParams(sp1);
		teacherCourseFragment.setParams(sp2);

	}

	@Override
	protected void onDestroy() {
		// This unregister pairs with the registration in initView, so no broadcast reaches this
		// activity after it is destroyed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mItemViewListClickReceiver);
		super.onDestroy();
	}
}
