/*
 * Lets the user withdraw account balance to an account entered on screen. Each onResume fetches
 * the balance into the balance field and the amount hint. onCash checks the inputs against that
 * balance and, if they pass, opens the password popup. The popup's onFinish sends the cash
 * request, and on success the screen opens the payment-result screen and closes itself. modeView
 * is shown only while the popup is open.
 */
package com.tallelio.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.ui.widget.PasswordPopupWindow;
import com.tallelio.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class AliCashActivity extends BaseActivity {
	@Bind(R.id.ed_phone)
	EditText phoneView;
	@Bind(R.id.ed_name)
	EditText nameView;
	@Bind(R.id.ed_fee)
	EditText feeView;
	@Bind(R.id.ly_mode)
	View modeView;
	PasswordPopupWindow passwordPopupWindow;

	/**
	 * Stays 0 until the balance request succeeds, so onCash reports an insufficient balance before
	 * the first response arrives.
	 */
	float balance = 0;

	private final ApiJsonResponse balanceHandler = new ApiJsonResponse() {
		@Override
		public void onApiFailure(int errorNo, String strMsg) {
			showToast(strMsg);
		}

		@Override
		public void onApiSuccess(JSONObject response) {
			String blanceValue = response.optString("balance");
			feeView.setHint("可提现金额" + blanceValue + "元");
			balance = Float.parseFloat(blanceValue);
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_ali_cash;
	}

	@Override
	protected void initView() {
		initActionBar("支付宝提现");
		passwordPopupWindow = new PasswordPopupWindow(this);

		passwordPopupWindow.setPasswordPopupListener(new PasswordPopupWindow.PassworldPopupListener() {
			@Override
			public void onShow() {
				modeView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onClose() {
				modeView.setVisibility(View.GONE);
			}

			@Override
			public void onFinish(String password) {
				String name = nameView.getText().toString().trim();
				String phone = phoneView.getText().toString().trim();
				// The amount is sent as typed and is not trimmed, while phone and name are trimmed
				// above; the password comes from the popup.
				HttpApi.account.cash(AppContext.getUid(), feeView.getText().toString(), password, 2, phone, name, new ApiJsonResponse() {
					@Override
					public void onStart() {
						showWaitDialog("提现中...");
					}

					@Override
					public void onFinish() {
						hideWaitDialog();
					}

					@Override
					public void onApiFailure(int errorNo, String strMsg) {
						showToast(strMsg);
					}

					@Override
					public void onApiSuccess(JSONArray response) {
						Intent intent = new Intent(aty, PayResult3Activity.class);
						startActivity(intent);
						// Finishing here takes the form off the back stack once the result screen
						// is open.
						finish();
					}
				});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		HttpApi.account.balance(AppContext.getUid(), balanceHandler);
	}

	@OnClick(R.id.btn_cash)
	public void onCash(Button paramButton) {
		if (StringUtil.isEmpty(phoneView.getText().toString())) {
			AppContext.showToast("请输入支付宝账户");
		} else if (StringUtil.isEmpty(nameView.getText().toString())) {
			AppContext.showToast("请输入支付宝户名");
		} else if (StringUtil.isEmpty(feeView.getText().toString())) {
			AppContext.showToast("请输入提现金额");
		} else if (Math.abs(balance) < 0.01F) {
			AppContext.showToast("余额不足");
		} else {
			try {
				// Text such as "abc" makes the parse throw, and the catch turns that into a toast.
				// With a balance of 50, "60" is rejected as over the balance and "0.001" as below
				// the minimum, while "20" opens the popup.
				float fee = Float.parseFloat(feeView.getText().toString());
				if (fee > balance) {
					AppContext.showToast("余额不足，请输入正确的金额");
					return;
				} else if (fee < 0.01F) {
					AppContext.showToast("最少提现0.01元");
					return;
				}
			} catch (Exception ex) {
				AppContext.showToast("请输入正确的金额");
				ex.printStackTrace();
				return;
			}
			passwordPopupWindow.show();
		}
	}

}
