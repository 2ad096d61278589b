/*
 * Gives every screen the same start-up and tear-down. onCreate registers the activity with
 * AppManager, builds the content, binds views with ButterKnife and then runs the hooks, while
 * onDestroy dismisses the wait dialog and unregisters. The title bar is wired only when a subclass
 * calls an initActionBar overload, and every overload ends in the three-argument container form.
 * One lazily made ProgressDialog is shared by showWaitDialog, setWaitDialogMessage and
 * hideWaitDialog.
 */
package com.tallelio.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelio.AppContext;
import com.tallelio.AppManager;
import com.tallelio.R;

import butterknife.ButterKnife;

/**
 * Base of the app's screens: shows getLayoutId() under the title bar (none when hasActionBar() is
 * false), binds the views, then calls init, initView and initData in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set to this before any hook runs, so subclasses and their anonymous listeners can use it
     * wherever an Activity or Context is needed.
     */
    protected Activity aty;
    /**
     * Null until the first showWaitDialog; that same dialog is then reused for every later call,
     * which is why the other dialog methods check for null.
     */
    private ProgressDialog waitDialog;
    /**
     * Whether the floating lesson window may show over this screen.
     */
    protected boolean isVisibleFloatWindow = true;

    /**
     * All of these stay null until an initActionBar overload runs; hasActionBar only chooses the
     * layout and does not fill them.
     */
    protected View titleBarView;
    protected View barLine;
    protected ImageView leftImageView;
    protected TextView leftTextView;
    protected TextView barTitleView;
    protected ViewGroup topBarCenterLayout;
    protected TextView rightTextView;
    protected ImageView rightImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aty = this;
        // Balanced by removeActivity in onDestroy, so AppManager only holds activities that are
        // still alive.
        AppManager.getAppManager().addActivity(this);
        // With a bar, the screen's layout is inflated as a child of base_content inside
        // base_activity; without one, it becomes the whole content view.
        if (hasActionBar()) {
            setContentView(R.layout.base_activity);
            getLayoutInflater().inflate(getLayoutId(), (ViewGroup) findViewById(R.id.base_content));
        } else {
            setContentView(getLayoutId());
        }
        // Must come after setContentView so the views exist, and before the hooks so they already
        // see the bound fields.
        ButterKnife.bind(this);
        init(savedInstanceState);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the window goes away, so a dialog that is still showing is not left
        // attached to a destroyed activity.
        hideWaitDialog();
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    /**
     * Screens that return false get their layout as the whole content, with no frame for the title
     * bar.
     */
    protected boolean hasActionBar() {
        return true;
    }

    public boolean isMustLogin() {
        return true;
    }

    protected void init(Bundle savedInstanceState) {
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void initActionBar() {
        initActionBar("");
    }

    protected void initActionBar(String title) {
        initActionBar(title, "");
    }

    protected void initActionBar(String title, String rightText) {
        // The decor view holds the whole window, so the title bar inside base_activity is found
        // from here.
        initActionBar(getWindow().getDecorView(), title, rightText);
    }

    /**
     * The right text is empty in this path, so it is hidden and only the icon shows. The icon gets
     * the rightButton listener from the full overload.
     */
    protected void initActionBar(String title, int rightIcon) {
        initActionBar(title);
        rightImageView.setImageResource(rightIcon);
        rightImageView.setVisibility(View.VISIBLE);
    }

    protected void initActionBar(View container, String title) {
        initActionBar(container, title, "");
    }

    /**
     * Shows the title bar found in container: the title, the back arrow, and the right text when
     * there is one. The right text and icon call rightButton.
     */
    protected void initActionBar(View container, String title, String rightText) {
        titleBarView = container.findViewById(R.id.title_bar);
        titleBarView.setVisibility(View.VISIBLE);
        barLine = container.findViewById(R.id.title_bar_line);
        leftImageView = (ImageView) container.findViewById(R.id.title_bar_left_imageview);
        leftTextView = (TextView) container.findViewById(R.id.title_bar_left_textview);
        barTitleView = (TextView) container.findViewById(R.id.title_bar_title);
        topBarCenterLayout = (ViewGroup) container.findViewById(R.id.title_bar_center_layout);
        rightTextView = (TextView) container.findViewById(R.id.title_bar_right_textview);
        rightImageView = (ImageView) container.findViewById(R.id.title_bar_right_imageview);

        barTitleView.setText(title);
        // A screen's own handlers (bound by ButterKnife before init) stay in place.
        if (!leftImageView.hasOnClickListeners()) {
            leftImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // A single listener is shared by the text and the icon, so either one ends in rightButton.
        View.OnClickListener right = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightButton(v);
            }
        };
        if (!rightTextView.hasOnClickListeners()) {
            rightTextView.setOnClickListener(right);
        }
        if (!rightImageView.hasOnClickListeners()) {
            rightImageView.setOnClickListener(right);
        }
        rightTextView.setText(rightText);
        // GONE rather than INVISIBLE, so an empty or null text takes no room in the bar.
        rightTextView.setVisibility(TextUtils.isEmpty(rightText) ? View.GONE : View.VISIBLE);
    }

    /**
     * The title bar's right text or icon was tapped.
     */
    public void rightButton(View v) {
    }

    public void showToast(String message) {
        AppContext.showToast(this, message);
    }

    /**
     * Each call replaces the message. The dialog is returned even while the activity is finishing
     * and show is skipped, so the caller gets a dialog that may not be visible.
     */
    public ProgressDialog showWaitDialog(String message) {
        if (waitDialog == null) {
            waitDialog = new ProgressDialog(this);
            // Only outside touches are blocked; the dialog's cancelable flag is left at its
            // default, so the back key can still close it.
            waitDialog.setCanceledOnTouchOutside(false);
        }
        waitDialog.setMessage(message);
        if (!isFinishing()) {
            waitDialog.show();
        }
        return waitDialog;
    }

    public void setWaitDialogMessage(String message) {
        if (waitDialog != null) {
            waitDialog.setMessage(message);
        }
    }

    public void hideWaitDialog() {
        // The isShowing check lets this run safely when the dialog was never created or is already
        // closed, as onDestroy relies on.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }
}
