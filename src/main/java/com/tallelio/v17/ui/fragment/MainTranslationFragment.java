/*
 * Shows the translation tab of the home screen: a scrolling list of usage hints and four buttons
 * that each open a translation screen. initView fills and starts the VerticalScrollTextSwicher,
 * and ButterKnife connects the click handlers through the @OnClick ids. onImgTranslation and
 * onSoundTranslation pass the same gate before opening their activity: the user must be logged in
 * and not in a lesson, and a saved failed-call entry keyed by user id is checked.
 * onYoudaoTranslation and onGoogleTranslation open their activity directly.
 */
package com.tallelio.v17.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import butterknife.OnClick;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.base.BaseFragment;
import com.tallelio.ui.activity.ImageTextTransActivity;
import com.tallelio.ui.activity.LoginActivity;
import com.tallelio.ui.activity.SoundTransActivity;
import com.tallelio.ui.activity.TranslateActivity;
import com.tallelio.util.AppUtil;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.TLog;
import com.tallelio.v17.ui.activity.GoogleTranslationActivity;
import com.tallelio.v17.ui.widget.VerticalScrollTextSwicher;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MainTranslationFragment
 * @Description: 主页下的翻译Fragment
 */
public class MainTranslationFragment extends BaseFragment {

    @Override
    protected void initView(View view) {
        // The broadcast view must exist in fragment_main_translation, and the cast assumes it is a
        // VerticalScrollTextSwicher.
        VerticalScrollTextSwicher test = (VerticalScrollTextSwicher) view.findViewById(R.id.broadcast);

        List<String> list = new ArrayList<String>();
        list.add("问路时，帮你了解怎样的路线规划最效率");
        list.add("点餐时，帮你知道每道菜的烹饪方法和口味");
        list.add("结账时，帮你使用最绅士和本土化的用语");
        list.add("报警时，帮你详细描述遇到的困境和需要的帮助");
        list.add("收邮件时，帮你准确的了解对方意图");
        list.add("求助时，如果需要，帮你尽快的和使馆取得联系");
        // The texts and color are set before start() begins cycling through the entries.
        test.setTexts(list);
        test.setContentTextColor(Color.parseColor("#000000"));
        test.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_translation;
    }

    @OnClick(R.id.btn_img_trans)
    public void onImgTranslation() {
        TLog.log("图文翻译");
        AppUtil.umengEvent("umeng_translate_person");
        // A user who isn't logged in is sent to LoginActivity and this click ends there, without
        // opening ImageTextTransActivity.
        if (!AppContext.isLogin()) {
            Intent i = new Intent(getActivity(), LoginActivity.class);
            startActivity(i);
            return;
        }
        // While AppContext reports a lesson in progress, only a toast is shown and nothing opens.
        if (AppContext.getInstance().isLessonning()) {
            showToast("您正在上课中，请下课后使用此功能");
            return;
        }
        // The saved entry is stored per user under "<uid>_last_text_translate", and the empty
        // default means no earlier failed call. For example, uid 42 reads the key
        // "42_last_text_translate".
        String last_translate = AppContext.get(AppContext.getUid() + "_last_text_translate", "");
        if (!TextUtils.isEmpty(last_translate)) {
            // Option 0 ("continue") keeps the saved entry, and option 1 ("edit again") clears it
            // first. Both choices then open ImageTextTransActivity, so the dialog only decides
            // whether the saved entry survives.
            DialogUtil.getSelectDialog(getActivity(), "上次呼叫失败，是否继续呼叫", new String[]{"继续", "重新编辑"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 1) {
                        AppContext.set(AppContext.getUid() + "_last_text_translate", "");
                    }
                    Intent i = new Intent(getActivity(), ImageTextTransActivity.class);
                    startActivity(i);
                }
            }).show();
        } else {
            Intent i = new Intent(getActivity(), ImageTextTransActivity.class);
            startActivity(i);
        }
    }

    /**
     * Follows the same gate as onImgTranslation, but uses the key suffix _last_sound_translate and
     * opens SoundTransActivity. Both handlers pass the event key umeng_translate_person.
     */
    @OnClick(R.id.btn_sound_trans)
    public void onSoundTranslation() {
        TLog.log("语音翻译");
        AppUtil.umengEvent("umeng_translate_person");
        if (!AppContext.isLogin()) {
            Intent i = new Intent(getActivity(), LoginActivity.class);
            startActivity(i);
            return;
        }
        if (AppContext.getInstance().isLessonning()) {
            showToast("您正在上课中，请下课后使用此功能");
            return;
        }
        String last_translate = AppContext.get(AppContext.getUid() + "_last_sound_translate", "");
        if (!TextUtils.isEmpty(last_translate)) {
            DialogUtil.getSelectDialog(getActivity(), "上次呼叫失败，是否继续呼叫", new String[]{"继续", "重新编辑"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Index 1 is the second option, which clears the saved sound entry for this
                    // user before the activity opens.
                    if (which == 1) {
                        AppContext.set(AppContext.getUid() + "_last_sound_translate", "");
                    }
                    Intent i = new Intent(getActivity(), SoundTransActivity.class);
                    startActivity(i);
                }
            }).show();
        } else {
            Intent i = new Intent(getActivity(), SoundTransActivity.class);
            startActivity(i);
        }
    }

    /**
     * There is no login or lesson check here. Like onGoogleTranslation, it passes the event key
     * umeng_translate_bot.
     */
    @OnClick(R.id.btn_youdao_trans)
    public void onYoudaoTranslation() {
        TLog.log("有道翻译");
        AppUtil.umengEvent("umeng_translate_bot");
        Intent i = new Intent(getActivity(), TranslateActivity.class);
        startActivity(i);
    }

    @OnClick(R.id.btn_google_trans)
    public void onGoogleTranslation() {
        TLog.log("google翻译");
        AppUtil.umengEvent("umeng_translate_bot");
        Intent i = new Intent(getActivity(), GoogleTranslationActivity.class);
        startActivity(i);
    }
}
