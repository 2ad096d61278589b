/*
 * Runs the first registration step: the user requests an SMS code for a phone number, then submits
 * phone, code and password to create the account. onCheck records the phone and the code from the
 * server response in fields. onNext checks the current input against those fields before calling
 * create. An AppContext countdown drives the label text through CountDownTimerEvent on EventBus,
 * which is why init registers this activity and onDestroy unregisters it.
 */
package com.tallelio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.event.CountDownTimerEvent;
import com.tallelio.util.AppUtil;
import com.tallelio.util.SPUtil;
import com.tallelio.util.StringUtil;
import com.tallelio.util.TLog;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class RegiestActivity extends BaseActivity  {
	@Bind(R.id.et_phone)
	EditText phoneView;
	@Bind(R.id.et_token)
	EditText tokenView;
	@Bind(R.id.txt_check)
	TextView checkView;
	@Bind(R.id.ed_password)
	EditText pwdView;

	/**
	 * All three start empty. phone is set by onCheck and captcha only by a successful code
	 * response, so onNext refuses to submit until onCheck has run.
	 */
	String captcha = "";
	String password = "";
	String phone = "";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_regiest;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		AppUtil.umengEvent(aty,"umeng_user_regiest_page");

		// 接收倒计时事件
		EventBus.getDefault().register(this);
	}

	@Override
	protected void initView() {
		super.initView();
		initActionBar("注册");
	}

	@OnClick(R.id.txt_check)
	public void onCheck(final View view) {
		phone = phoneView.getText().toString().trim();
		if (StringUtil.isEmpty(phone)) {
			showToast("请正确填写手机号");
			return;
		}
		TLog.log("获取验证码");
		view.setEnabled(false);
		// Runs for 60 000 ms in 1 000 ms ticks, and each tick reaches onEventMainThread as a
		// CountDownTimerEvent.
		AppContext.startCountDownTimer(60 * 1000, 1000);
		tokenView.requestFocus();
		HttpApi.user.check(phone, "86", "", new ApiJsonResponse() {
			@Override
			public void onStart() {
				view.setEnabled(false);
			}

			@Override
			public void onFinish() {
				// Re-enables the label when the request ends, but the next countdown tick disables
				// it again until the timer finishes.
				view.setEnabled(true);
			}

			@Override
			public void onApiFailure(int errorCode, String alertMsg) {
				showToast(alertMsg);
			}

			@Override
			public void onApiSuccess(JSONObject response) {
				captcha = response.optString("captcha");

			}
		});
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		AppContext.stopCountDownTimer();
	}

	public void onEventMainThread(CountDownTimerEvent event) {
		if (event.finish) {
			checkView.setEnabled(true);
			checkView.setText("获取验证码");
		} else {
			checkView.setEnabled(false);
			// Counts in whole seconds, truncated: 45 300 ms left shows as 45 followed by the
			// resend label.
			String text = event.millisUntilFinished / 1000 + "s 后重发";
			checkView.setText(text);
		}
	}

	private final ApiJsonResponse createHandler = new ApiJsonResponse() {
		@Override
		public void onStart() {
			showWaitDialog("提交中...");
		}

		@Override
		public void onFinish() {
			hideWaitDialog();
		}

		@Override
		public void onApiFailure(int errorCode, String alertMsg) {
			showToast(alertMsg);
			checkView.setEnabled(true);
			checkView.setText("获取验证码");
		}

		@Override
		public void onApiSuccess(JSONObject response) {
			AppContext.getInstance().setLastPhone(phone);
			SPUtil.write(aty, AppContext.REGINDEX, "reg", false);
			Intent intent = new Intent(aty, RegiestSetInfoActivity.class);
			String uid = response.optString("uid");
			intent.putExtra("uid", uid);
			intent.putExtra("phone", phone);
			intent.putExtra("password", password);
			startActivity(intent);
			finish();
		}

	};

	@OnClick(R.id.btn_next)
	public void onNext() {

		// Stopped before any of the checks below, so the countdown ends even if validation then
		// fails.
		AppContext.stopCountDownTimer();

		password = pwdView.getText().toString().trim();
		String inputPhone = phoneView.getText().toString().trim();
		// phone holds the number from the last code request, not the current input. The next
		// branch rejects an input that has been edited since then.
		if (TextUtils.isEmpty(phone)) {
			showToast("请填写手机号码");
		} else if (!phone.equals(inputPhone)) {
			showToast("与接收验证码手机号不匹配");
		} else if (password.length() < 6) {
			showToast("密码长度不得少于6位");
		} else if (password.length() > 16) {
			showToast("密码长度不能大于16位");
		} else {
			String token = tokenView.getText().toString();
			// The typed code is compared untrimmed and exactly with the code kept from the server
			// response.
			if (!captcha.equals(token)) {
				showToast("验证码错误");
			} else {
				HttpApi.user.create(phone, "86", password, token, createHandler);
			}
		}

	}

	@OnClick(R.id.btn_service)
	public void onService() {
		Intent intent = new Intent(aty, ServiceActivity.class);
		startActivity(intent);
	}

}
