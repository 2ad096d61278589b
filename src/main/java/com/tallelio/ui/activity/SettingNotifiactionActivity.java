/*
 * Lets the user turn four notification switches on or off and keeps each choice across visits.
 * initView first reads the stored flags sw1 to sw4 from AppContext, defaulting to true, and sets
 * each switch from them. It then registers a listener per switch that writes the new state back
 * under the same key.
 */
package com.tallelio.ui.activity;

import butterknife.Bind;

import com.sevenheaven.iosswitch.ShSwitchView;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.base.BaseActivity;

/**
 * 设置--新消息通知
 */
public class SettingNotifiactionActivity extends BaseActivity {

    @Bind(R.id.switch_view1)
    ShSwitchView swView1;
    @Bind(R.id.switch_view2)
    ShSwitchView swView2;
    @Bind(R.id.switch_view3)
    ShSwitchView swView3;
    @Bind(R.id.switch_view4)
    ShSwitchView swView4;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_notifiaction;
    }

    @Override
    protected void initView() {
        super.initView();
        initActionBar("新消息通知");

        //初始化
        boolean sw1 = AppContext.get("sw1", true);
        // Each key defaults to true, so every switch starts on until the user turns it off.
        swView1.setOn(sw1, false);
        boolean sw2 = AppContext.get("sw2", true);
        swView2.setOn(sw2, false);
        boolean sw3 = AppContext.get("sw3", true);
        swView3.setOn(sw3, false);
        boolean sw4 = AppContext.get("sw4", true);
        // Listeners are attached only after all four switches are restored, so the restore step
        // runs before any write-back is wired up.
        swView4.setOn(sw4, false);


        //设置监听
        swView1.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                // The key written here must match the key read above; otherwise the switch would
                // reopen showing a stale value.
                AppContext.set("sw1",isOn);
            }
        });

        swView2.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                AppContext.set("sw2",isOn);
            }
        });

        swView3.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                AppContext.set("sw3",isOn);
            }
        });

        swView4.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                AppContext.set("sw4",isOn);
            }
        });
    }
}
