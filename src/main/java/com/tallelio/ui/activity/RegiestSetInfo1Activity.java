/*
 * Collects the native language, learning language and course for a new user, then hands them to
 * RegiestSetInfo2Activity. Language names come from LangHelper and are shown in TextViews. On
 * leaving, the shown names are mapped back to codes and a language id by name lookup. The course
 * is picked in SelectCourseActivity, which is launched with request code 0 and read back in
 * onActivityResult.
 */
package com.tallelio.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.tallelio.R;
import com.tallelio.base.BaseActivity;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.LangHelper;
import com.tallelio.util.TLog;

public class RegiestSetInfo1Activity extends BaseActivity {
	// 选择母语
	@Bind(R.id.btn_sel_lan1)
	ViewGroup lan1View;
	// 选择学习语言
	@Bind(R.id.btn_sel_lan2)
	ViewGroup lan2View;
	// 选择学习方向
	@Bind(R.id.btn_sel_course)
	ViewGroup courseView;
	@Bind(R.id.txt_lan1)
	TextView txtLan1;
	@Bind(R.id.txt_lan2)
	TextView txtLan2;
	@Bind(R.id.txt_course)
	TextView txtCourse;

	String uid;
	String[] lanArray;

	@Override
	protected void init(Bundle savedInstanceState) {

		// Both pickers index into this one array, so a dialog position maps directly to a name.
		lanArray = LangHelper.getInstance().getAllName().toArray(new String[LangHelper.getInstance().getAllName().size()]);

		Bundle bundle = getIntent().getExtras();

		String type = bundle.getString("type");

		uid = bundle.getString("uid");

		// A non-empty "type" extra hides the native-language and course selectors. These views are
		// used here, so they must already be bound when init runs.
		if (!TextUtils.isEmpty(type)) {
			lan1View.setVisibility(View.GONE);
			courseView.setVisibility(View.GONE);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_regiest_set_info1;
	}

	@Override
	protected void initView() {
		initActionBar("基本信息(1/2)");
	}

	@OnClick(R.id.btn_sel_lan1)
	public void handleSelectLan1() {
		DialogUtil.getSelectDialog(this, "选择母语", lanArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				txtLan1.setText(lanArray[which]);
			}
		}).show();
	}

	@OnClick(R.id.btn_sel_lan2)
	public void handleSelectLan2() {
		DialogUtil.getSelectDialog(this, "选择学习语言", lanArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				txtLan2.setText(lanArray[which]);
			}
		}).show();
	}

	@OnClick(R.id.btn_sel_course)
	public void handleSelectCourse() {
		Intent intent = new Intent(aty, SelectCourseActivity.class);
		String name = txtLan2.getText().toString();
		// The name is mapped to a code and then to an id. An empty tid is taken to mean that no
		// learning language has been chosen yet.
		String code = LangHelper.getInstance().getCodeByName(name);
		String tid = LangHelper.getInstance().getIdByCode(code);
		if (TextUtils.isEmpty(tid)) {
			showToast("请先选择学习的语言");
		} else {
			intent.putExtra("lan_id", tid);
			intent.putExtra("uid", uid);
			startActivityForResult(intent, 0);
		}

	}

	@OnClick(R.id.btn_next)
	public void onNext() {
		Intent intent = new Intent(aty, RegiestSetInfo2Activity.class);
		intent.putExtra("uid", uid);
		// 获取母语
		String lan1Name = txtLan1.getText().toString();
		String lan1Code = LangHelper.getInstance().getCodeByName(lan1Name);
		// 获取学习语言
		String lan2Name = txtLan2.getText().toString();
		String lan2Code = LangHelper.getInstance().getCodeByName(lan2Name);
		// 传递
		intent.putExtra("mother_language", lan1Code);
		intent.putExtra("learn_language", lan2Code);

		// 获取选择学习方向
		String name = txtLan2.getText().toString();
		String code = LangHelper.getInstance().getCodeByName(name);
		// This is the same lookup as in handleSelectCourse, but here an empty tid is passed on
		// rather than refused.
		String tid = LangHelper.getInstance().getIdByCode(code);

		// 传递
		intent.putExtra("lan_id", tid);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode is not checked. A null data intent leaves ret empty, which clears the course
		// text.
		if (requestCode == 0) {
			String ret = "";
			if (data != null) {
				ret = data.getStringExtra("return");
			}
			TLog.log("选择学习方向：" + ret);
			txtCourse.setText(ret);
		}
	}

}
