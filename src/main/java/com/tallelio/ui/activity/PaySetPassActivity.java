/*
 * Collects a six-digit payment password through six one-character fields and sends it to the
 * server. initView fills the texts array and wires each field so focus moves forward as digits are
 * typed and back on delete, with only one field focusable at a time. The pay button is enabled
 * when the last field is filled and disabled on any delete. onPay joins the digits and calls
 * updatePwd. On success passHandler marks the local UserModel as having a pay password, then
 * closes PayUpdatePassActivity and this screen.
 */
package com.tallelio.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.activeandroid.query.Select;
import com.tallelio.AppContext;
import com.tallelio.AppManager;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.db.UserModel;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class PaySetPassActivity extends BaseActivity
{

    @Bind(R.id.btn_pay)
    TextView btnPay;

    public String password;

    /**
     * The key listener sets this to true after handling a DEL key-up and to false for any other
     * key. afterTextChanged steps focus back on an emptied field only while it is false. The key
     * listener's own setText calls run the watchers before it sets the flag.
     */
    boolean isBack;

    private EditText[] texts;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_pay_set_pass;
    }

    @Override
    protected void initView()
    {
        initActionBar("设置密码");

        // The length is fixed at six; the last-field check and onPay's length check both use
        // texts.length.
        texts = new EditText[6];

        texts[0] = (EditText) findViewById(R.id.et_0);
        texts[1] = (EditText) findViewById(R.id.et_1);
        texts[2] = (EditText) findViewById(R.id.et_2);
        texts[3] = (EditText) findViewById(R.id.et_3);
        texts[4] = (EditText) findViewById(R.id.et_4);
        texts[5] = (EditText) findViewById(R.id.et_5);

        for (int i = 0; i < texts.length; i++)
        {
            // A final copy of the index, so each anonymous listener keeps its own field position.
            final int curIndex = i;

            // Move focus to the next field after a digit is typed, or back when cleared
            texts[i].addTextChangedListener(new TextWatcher()
            {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    TLog.log("onTextChanged");
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                    TLog.log("beforeTextChanged");
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // Examples: typing into field 2 gives nextIndex 3. Emptying field 2 while
                    // isBack is false gives 1. Emptying it while isBack is true leaves 2, so the
                    // focus calls below re-target the same field.
                    int nextIndex = curIndex;

                    if (texts[curIndex].getText().length() == 0)
                    {
                        if (isBack == false)
                        {
                            nextIndex = curIndex - 1;

                            if (nextIndex < 0)
                            {
                                TLog.log("都没了");
                                return;
                            }
                        }
                    }
                    else
                    {
                        nextIndex = curIndex + 1;

                        // Filling field 5 leaves no next field, so focus stays where it is and the
                        // pay button is enabled instead.
                        if (nextIndex >= texts.length)
                        {
                            TLog.log("输入随后一个了");

                            btnPay.setEnabled(true);

                            return;
                        }
                    }

                    TLog.log("afterTextChanged：" + curIndex + " " + nextIndex);

                    // Focus is handed over by making only the target field focusable and
                    // requesting focus on it.
                    texts[curIndex].setFocusable(false);
                    texts[curIndex].setFocusableInTouchMode(false);

                    texts[nextIndex].setFocusable(true);
                    texts[nextIndex].setFocusableInTouchMode(true);
                    texts[nextIndex].requestFocus();
                    texts[nextIndex].requestFocusFromTouch();
                }
            });

            texts[i].setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    // DEL events return true on both down and up, so the field's own deletion
                    // never runs; only key-up does the work. Other keys return false so normal
                    // input goes through.
                    boolean result = true;

                    if (keyCode == KeyEvent.KEYCODE_DEL)
                    {
                        int index = curIndex;

                        if (event.getAction() == KeyEvent.ACTION_UP)
                        {
                            // Delete on an empty field clears the previous one and moves focus there
                            if (texts[curIndex].length() == 0)
                            {
                                btnPay.setEnabled(false);

                                TLog.log("后退");

                                // Example: delete in empty field 3 clears field 2 and focuses it.
                                // In field 0 there is no earlier field, so it just returns.
                                index = index - 1;

                                if (index < 0)
                                {
                                    TLog.log("都没了");
                                    return result;
                                }

                                texts[curIndex].setFocusable(false);
                                texts[curIndex].setFocusableInTouchMode(false);

                                // This setText fires field index's afterTextChanged before isBack
                                // is set below.
                                texts[index].setText("");
                                texts[index].setFocusable(true);
                                texts[index].setFocusableInTouchMode(true);
                                texts[index].requestFocus();
                                texts[index].requestFocusFromTouch();
                            }
                            else
                            {
                                texts[curIndex].setText("");
                                btnPay.setEnabled(false);
                                TLog.log("删除");
                            }

                            isBack = true;
                        }
                    }
                    else
                    {
                        isBack = false;

                        result = false;
                    }

                    return result;
                }
            });

            // Every field starts unfocusable; after the loop only field 0 is made focusable.
            texts[i].setFocusable(false);
            texts[i].setFocusableInTouchMode(false);
        }

        texts[0].setFocusable(true);
        texts[0].setFocusableInTouchMode(true);
        texts[0].requestFocus();
        texts[0].requestFocusFromTouch();

        // Opens the soft keyboard on field 0 after 100 ms, on the Timer's thread, once initView
        // has returned.
        Timer timer = new Timer();

        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                TDevice.showSoftKeyboard(texts[0]);
            }
        }, 100);
    }

    @OnClick(R.id.btn_pay)
    public void onPay()
    {
        // Empty fields are skipped, so any gap fails the length check. For example, five filled
        // boxes give length 5, not 6, and a toast asks for six digits.
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < texts.length; i++)
        {
            if (texts[i].getText().length() > 0)
            {
                sb.append(texts[i].getText());
            }
        }

        if (sb.length() != texts.length)
        {
            showToast("密码必须输入" + texts.length + "位");
            return;
        }

        // texts[5] can be used here because passing the length check means every field, the last
        // one included, is filled.
        TDevice.hideSoftKeyboard(texts[5]);

        // Sends the joined digits as the new password for the current user id; the result arrives
        // in passHandler.
        HttpApi.account.updatePwd(AppContext.getUid(), sb.toString(), passHandler);
    }

    /**
     * onStart and onFinish put a wait dialog around the request.
     */
    private final ApiJsonResponse passHandler = new ApiJsonResponse()
    {
        @Override
        public void onStart()
        {
            showWaitDialog("设置密码中...");
        }

        @Override
        public void onFinish()
        {
            hideWaitDialog();
        }

        @Override
        public void onApiSuccess(JSONArray response)
        {
            // Updates the cached user row so has_pay_password reads 1 afterwards. When no row is
            // found the update is skipped, and the toast and closing still happen.
            UserModel model = new Select().from(UserModel.class).where("userid = " + AppContext.getUid()).executeSingle();
            if (model != null)
            {
                model.has_pay_password = 1;
                model.save();
            }

            AppContext.showToast("密码设置成功");

            // Closes the code-check screen as well as this one, ending the flow that opened it.
            AppManager.getAppManager().finishActivity(PayUpdatePassActivity.class);
            finish();
        }

        @Override
        public void onApiFailure(int errorNo, String strMsg)
        {
            showToast(strMsg);
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The focused view may be any of the six fields, since focus moves between them.
        TDevice.hideSoftKeyboard(getCurrentFocus());
    }
}
