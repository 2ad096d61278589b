/*
 * Shows the signed-in user's profile tab: avatar, language pair, unread badges and nine menu
 * entries that open other screens. initView and onResume both send a signed-out user to the login
 * screen and switch the hosting activity back to its first tab. On each resume the user's stored
 * row is read again by uid, so badge visibility follows counts written elsewhere. The views are
 * bound before initView runs, and the menu methods are invoked through the binder's click
 * listeners.
 */
package com.tallelio.v17.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.activeandroid.query.Select;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.base.BaseFragment;
import com.tallelio.db.UserModel;
import com.tallelio.ui.activity.CircleFollowActivity;
import com.tallelio.ui.activity.FriendCircleActivity;
import com.tallelio.ui.activity.LearningMaterialActivity;
import com.tallelio.ui.activity.LearningRecordActivity;
import com.tallelio.ui.activity.LoginActivity;
import com.tallelio.ui.activity.MyAccountActivity;
import com.tallelio.ui.activity.MyEvaluationActivity;
import com.tallelio.ui.activity.OrderActivity;
import com.tallelio.ui.activity.SettingActivity;
import com.tallelio.ui.activity.UpdateProfileActivity;
import com.tallelio.util.LangHelper;
import com.tallelio.util.TLog;
import com.tallelio.v17.ui.activity.HomeActivity;
import com.tallelio.v17.ui.activity.MyCourseActivity;
import com.tallelio.v17.ui.activity.PersonalSettingActivity;

/**
 * The bound fields are filled by the generated binder, not assigned in this class.
 */
public class MainMeFragment extends BaseFragment {
    @Bind(R.id.img_avatar)
    ImageView avatarView;
    DisplayImageOptions headerOptions;
    @Bind(R.id.txt_lan)
    TextView lanView;
    @Bind(R.id.eval_unread)
    View evalUnRead;
    @Bind(R.id.record_unread)
    View recordUnRead;
    @Bind(R.id.lib_unread)
    View libUnRead;
    @Bind(R.id.circle_unread)
    View circleUnRead;

    /**
     * Returns early when signed out, so the avatar click listener and the language label are set
     * only for a signed-in user.
     */
    @Override
    protected void initView(View rootView) {
        // Casts the host to HomeActivity, so the fragment must be hosted by that activity or this
        // line throws ClassCastException.
        if (!AppContext.isLogin()) {
            ((HomeActivity)getActivity()).setCurrentTab(0);
            Intent intent=new Intent(aty,LoginActivity.class);
            startActivity(intent);
            return;
        }
        initActionBar(AppContext.getName());
        headerOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.icon_head)
                .showImageForEmptyUri(R.mipmap.icon_head)
                .showImageOnLoading(R.mipmap.icon_head)
                .showImageOnFail(R.mipmap.icon_head)
                .showImageForEmptyUri(R.mipmap.icon_head)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
        // Tapping the avatar opens profile editing.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(aty, UpdateProfileActivity.class);
                MainMeFragment.this.startActivity(intent);
            }
        });
        // The label reads "source-target", joined by a hyphen; here it is set even when either
        // name is empty, unlike the guarded update in onResume.
        lanView.setText(LangHelper.getInstance().getSourceLanguageName()+"-"+LangHelper.getInstance().getTargetLanguageName());
    }



    /**
     * Refreshes badges, label and avatar on every resume; if no stored row matches the current
     * uid, none of these views change.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(AppContext.isLogin()){

            UserModel loginModel = new Select().from(UserModel.class).where("userid = ?",AppContext.getUid()).executeSingle();
            if (loginModel != null) {

                // Any nonzero count shows the badge and zero hides it with GONE, so for
                // un_read_eval_count 3 the evaluation badge is visible and for 0 it takes no
                // space; libUnRead is not updated here.
                if(loginModel.un_read_eval_count!=0){
                    evalUnRead.setVisibility(View.VISIBLE);
                }else {
                    evalUnRead.setVisibility(View.GONE);
                }
                if(loginModel.un_read_learning_record_count!=0){
                    recordUnRead.setVisibility(View.VISIBLE);
                }else {
                    recordUnRead.setVisibility(View.GONE);
                }
                if(loginModel.has_circle_notice!=0){
                    circleUnRead.setVisibility(View.VISIBLE);
                }else {
                    circleUnRead.setVisibility(View.GONE);
                }
                String srcName= LangHelper.getInstance().getSourceLanguageName();
                String targetName = LangHelper.getInstance().getTargetLanguageName();
                // Keeps the previous label unless both names are non-empty, so a source of
                // "English" with an empty target leaves the text as it was.
                if( !TextUtils.isEmpty(srcName) && !TextUtils.isEmpty(targetName)){
                    lanView.setText(srcName+"-"+targetName);
                }
                ImageLoader.getInstance().displayImage(AppContext.getAvatar(),avatarView);

            }
        }else if(!AppContext.isLogin()){
            ((HomeActivity)getActivity()).setCurrentTab(0);
            Intent intent=new Intent(aty,LoginActivity.class);
            startActivity(intent);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_me;
    }

    @OnClick(R.id.btn_menu0)
    public void menu0(){
        TLog.log("账户");
        Intent intent = new Intent(getActivity(), MyAccountActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btn_menu1)
    public void menu1(){
        TLog.log("订单");
        Intent intent = new Intent(getActivity(), OrderActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btn_menu2)
    public void menu2(){
        TLog.log("课程");
        Intent intent = new Intent(getActivity(), MyCourseActivity.class);
        startActivity(intent);
    }

    /**
     * Chooses the circle screen by the stored is_special flag: exactly 1 opens the user's own
     * circle with uid, name and avatar extras; a missing row or any other value opens the follow
     * list with only the uid.
     */
    @OnClick(R.id.btn_menu3)
    public void menu3(){
        TLog.log("圈子");
        UserModel loginModel = new Select().from(UserModel.class).where("userid = ?",AppContext.getUid()).executeSingle();
        if (loginModel != null &&  loginModel.is_special==1) {
            Intent intent = new Intent(getActivity(), FriendCircleActivity.class);
            intent.putExtra("uid", AppContext.getUid());
            intent.putExtra("username", AppContext.getName());
            intent.putExtra("head", AppContext.getAvatar());
            startActivity(intent);
        }else{
            Intent intent = new Intent(getActivity(), CircleFollowActivity.class);
            intent.putExtra("uid", AppContext.getUid());
            startActivity(intent);
        }
    }

    @OnClick(R.id.btn_menu4)
    public void menu4(){
        TLog.log("学习记录");
        Intent intent = new Intent(getActivity(), LearningRecordActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btn_menu5)
    public void menu5(){
        TLog.log("学习库");
        Intent  in = new Intent(getActivity(),LearningMaterialActivity.class);
        startActivity(in);
    }

    @OnClick(R.id.btn_menu6)
    public void menu6(){
        TLog.log("对我的评价");
        Intent intent = new Intent(getActivity(), MyEvaluationActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btn_menu7)
    public void menu7(){
        TLog.log("满意度调查");
        Intent intent=new Intent(getActivity(),PersonalSettingActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btn_menu8)
    public void menu8(){
        TLog.log("设置");
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        startActivity(intent);
    }


}
