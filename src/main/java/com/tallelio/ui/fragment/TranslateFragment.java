/*
 * Offers two translation entry points, image-and-text and voice, each open only to a logged-in
 * user who is not in a lesson. When a saved entry for the user's last failed call exists, a dialog
 * asks whether to continue or start over before the translation screen opens. A list of tips is
 * handed to an auto-scrolling text view, which scrolls from each resume until the fragment is
 * destroyed.
 */
package com.tallelio.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.base.BaseFragment;
import com.tallelio.ui.activity.ImageTextTransActivity;
import com.tallelio.ui.activity.LoginActivity;
import com.tallelio.ui.activity.SoundTransActivity;
import com.tallelio.ui.view.UpDownTextView;
import com.tallelio.util.AppUtil;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.TLog;

import java.util.ArrayList;
import java.util.Timer;

public class TranslateFragment extends BaseFragment {

    @Bind(R.id.content_text)
    UpDownTextView contextText;
    private int i = 0;
    private Timer mTimer;
    private ArrayList<String> list;

    @OnClick(R.id.tuwen_translate)
    public void onTuwenTranslate(){
        TLog.log("图文翻译");
        AppUtil.umengEvent("umeng_translate_person");
        // A user who is not logged in is sent to the login screen only.
        if(!AppContext.isLogin()){ //判断是否登陆
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }else if(AppContext.getInstance().isLessonning()){
            showToast("您正在上课中，请下课后使用此功能");
        }else {
            // The key is per user, e.g. uid 42 gives "42_last_text_translate"; the empty default
            // means nothing is saved.
            String lastText = AppContext.get(AppContext.getUid()+"_last_text_translate","");
            if(!TextUtils.isEmpty(lastText)){
                DialogUtil.getSelectDialog(getActivity(), "上次呼叫失败，是否继续呼叫", new String[]{"继续", "重新编辑"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 1, the second button, clears the saved entry first; either choice
                        // then opens the same activity.
                        if(which == 1)AppContext.set(AppContext.getUid()+"_last_text_translate","");
                        Intent intent = new Intent(getActivity(), ImageTextTransActivity.class);
                        startActivity(intent);
                    }
                }).show();
            }else {
                Intent intent = new Intent(getActivity(), ImageTextTransActivity.class);
                startActivity(intent);
            }
        }
    }

    @OnClick(R.id.yuyin_translate)
    public void onYuyinTranslate(){
        TLog.log("语音翻译");
        AppUtil.umengEvent("umeng_translate_person");

        if(!AppContext.isLogin()){ //判断是否登陆
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }else if(AppContext.getInstance().isLessonning()){
            showToast("您正在上课中，请下课后使用此功能");
        }else {
            // Same per-user check as the text path, with the key ending in
            // "_last_sound_translate".
            String lastSound = AppContext.get(AppContext.getUid()+"_last_sound_translate","");

            if(!TextUtils.isEmpty(lastSound)){
                DialogUtil.getSelectDialog(getActivity(), "上次呼叫失败，是否继续呼叫", new String[]{"继续", "重新编辑"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The second button clears the saved voice entry before the activity
                        // opens.
                        if(which == 1)AppContext.set(AppContext.getUid()+"_last_sound_translate","");

                        Intent intent = new Intent(getActivity(), SoundTransActivity.class);
                        startActivity(intent);
                    }
                }).show();
            }else {
                Intent intent = new Intent(getActivity(), SoundTransActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    protected int getLayoutId() {

        return R.layout.fragment_translate;
    }

    @Override
    protected void initView(View rootView) {
        initdata();
        // The list has to be filled before it is handed to the text view.
        contextText.setTextList(list);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Scrolling starts again on every resume and is stopped only in onDestroy.
        contextText.startAutoScroll();
    }

    private String tips1 = "问路时，帮你了解怎样的路线规划最效率";
    private String tips2 = "点餐时，帮你知道每道菜的烹饪方法和口味";
    private String tips3 = "结账时，帮你使用最绅士和本土化的用语";
    private String tips4 = "报警时，帮你详细描述遇到的困境和需要的帮助";
    private String tips5 = "收邮件时，帮你准确的了解对方意图";
    private String tips6 = "求助时，如果需要，帮你尽快的和使馆取得联系";
    /**
     * The order of the adds is the order in which the tips are shown.
     */
    private void initdata() {
        list = new ArrayList<>();
        list.add(tips1);
        list.add(tips2);
        list.add(tips3);
        list.add(tips4);
        list.add(tips5);
        list.add(tips6);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bound view may already be gone by now, hence the null check.
        if (contextText != null) {
            contextText.stopAutoScroll();
        }
    }

}
