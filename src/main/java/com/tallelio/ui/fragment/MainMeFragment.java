/*
 * Shows the signed-in user's profile tab: avatar, language pair, account balance, coupon count,
 * unread markers for evaluations and learning records, and a set of menu buttons that each start
 * another activity. initView sets up the image options, the avatar click and the language label,
 * but only when logged in. onResume repeats that setup if it was skipped, reloads the cached
 * UserModel from the local database and sends network calls whose handlers fill the views.
 * headerOptions doubles as the flag that setup has run. loginModel is shared between onResume and
 * showHandler, which writes the server profile into it and saves it.
 */
package com.tallelio.ui.fragment;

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
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseFragment;
import com.tallelio.db.UserModel;
import com.tallelio.ui.activity.CircleFollowActivity;
import com.tallelio.ui.activity.FriendCircleActivity;
import com.tallelio.ui.activity.HomeActivity;
import com.tallelio.ui.activity.LearningMaterialActivity;
import com.tallelio.ui.activity.LearningRecordActivity;
import com.tallelio.ui.activity.LoginActivity;
import com.tallelio.ui.activity.MyAccountActivity;
import com.tallelio.ui.activity.MyCourseActivity;
import com.tallelio.ui.activity.MyEvaluationActivity;
import com.tallelio.ui.activity.OrderActivity;
import com.tallelio.ui.activity.PersonalSettingActivity;
import com.tallelio.ui.activity.SettingActivity;
import com.tallelio.ui.activity.UpdateProfileActivity;
import com.tallelio.ui.circle.MyCouponActivity;
import com.tallelio.util.LangHelper;
import com.tallelio.util.TLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainMeFragment extends BaseFragment {
    @Bind(R.id.img_avatar)
    ImageView avatarView;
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

    @Bind(R.id.txt_balance)
    TextView balanceView;
    /**
     * Set by handler to the number of entries in the coupon list response.
     */
    @Bind(R.id.txt_shuliang)  //优惠券张数
            TextView shuliang;


    /**
     * Local copy of the signed-in user's row. It is replaced on each resume and updated in place
     * by showHandler, so it must be non-null when the show request answers.
     */
    UserModel loginModel    = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_me;
    }

    @Override
    protected void initView(View rootView) {
        // Without a login the home activity is switched back to tab 0 (onResume, which follows,
        // opens the login screen); none of the views below are set up in that case, but on the
        // first resume with a login.
        if(!AppContext.isLogin()){
            ((HomeActivity)getActivity()).setCurrentTab(0);
        }else{
            initActionBar(AppContext.getName());
            // Reads the cached user row keyed by AppContext's uid. If none is cached, an empty
            // UserModel is created so loginModel is never null after this branch.
            loginModel = new Select()
                    .from(UserModel.class)
                    .where("userid = ?", AppContext.getUid())
                    .executeSingle();
            if(loginModel==null){
                loginModel = new UserModel();
            }

            // Every loader state (stub, empty uri, loading, failure) shows the default head icon,
            // and images are cached in memory and on disk as RGB_565 bitmaps.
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

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(aty, UpdateProfileActivity.class);
                    startActivity(intent);
                }
            });

            // Shows the pair as source-target even when a name is empty. showHandler rewrites it
            // later, but only when both names are non-empty.
            lanView.setText(LangHelper.getInstance().getSourceLanguageName()+"-"+LangHelper.getInstance().getTargetLanguageName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Balance request, answered by listHandler, which reads the balance key. It is sent on
        // every resume, before the login check.
        HttpApi.account.list(aty, AppContext.getUid(),"0", 0, 5,listHandler);

        // Coupon list request. handler shows the length of the returned array as the coupon count.
        HttpApi.coupon.getTicketList(aty,AppContext.getUid(), "","1", 0, "", handler);

        if(AppContext.isLogin()){
            // If the first initView ran without a login, the views were never set up. Calling it
            // now, with a login, finishes that setup.
            if(headerOptions==null){
                initView(rootView);
            }
            loginModel = new Select()
                    .from(UserModel.class)
                    .where("userid = ?", AppContext.getUid())
                    .executeSingle();
            // showHandler writes into loginModel, so the profile request is sent only when a
            // cached row exists. With no row, the title, avatar and unread markers keep their
            // previous state.
            if(loginModel!=null){
                initActionBar(loginModel.name);
                HttpApi.user.show(aty, AppContext.getUid(), showHandler);
                ImageLoader.getInstance().displayImage(AppContext.getAvatar(), avatarView);
            }
        }else if(!AppContext.isLogin()){
            ((HomeActivity)getActivity()).setCurrentTab(0);
            Intent intent=new Intent(aty, LoginActivity.class);
            startActivity(intent);
        }
    }

    private final ApiJsonResponse handler = new ApiJsonResponse() {

        @Override
        public void onApiSuccess(JSONArray response) {
            // Counts array entries only; an empty array shows 0. Concatenating with a string turns
            // the int into text.
            shuliang.setText(""+response.length());

        }

        @Override
        public void onApiFailure(int code, String msg) {

        }
    };



    /**
     * Each menuN method runs from the binder's debounced listener on btn_menuN.
     */
    @OnClick(R.id.btn_menu0)
    public void menu0(){
        TLog.log("账户");
        Intent intent=new Intent(getActivity(),MyAccountActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btn_menu1)
    public void menu1(){ //订单
        TLog.log("订单");
        Intent intent= new Intent(getActivity(),OrderActivity.class);
        startActivity(intent);

    }

    @OnClick(R.id.btn_menu2)
    public void menu2(){ //我的课程
        TLog.log("课程");
        Intent intent=new Intent(getActivity(),MyCourseActivity.class);
        startActivity(intent);

    }

    /**
     * Re-reads the user row instead of using loginModel, so it sees the last row saved by
     * showHandler. If is_special equals 1, the circle feed opens with uid, name and avatar.
     * Otherwise, including when no row is cached, the follow screen opens with only the uid.
     */
    @OnClick(R.id.btn_menu3)
    public void menu3(){
        TLog.log("圈子");
        UserModel loginModel = new Select()
                .from(UserModel.class)
                .where("userid = ?", AppContext.getUid())
                .executeSingle();
        if(loginModel!=null && loginModel.is_special == 1){
            Intent intent = new Intent(getActivity(), FriendCircleActivity.class);
            intent.putExtra("uid", AppContext.getUid());
            intent.putExtra("username", AppContext.getName());
            intent.putExtra("head", AppContext.getAvatar());
            startActivity(intent);
        }else {
            Intent intent = new Intent(getActivity(), CircleFollowActivity.class);
            intent.putExtra("uid", AppContext.getUid());
            startActivity(intent);
        }
    }

    @OnClick(R.id.btn_menu4)
    public void menu4(){
        TLog.log("学习记录");
        // The marker is hidden as soon as the menu is tapped. showHandler shows it again on a
        // later resume if the server count is still non-zero.
        recordUnRead.setVisibility(View.GONE);
        Intent intent=new Intent(getActivity(),LearningRecordActivity.class);
        startActivity(intent);

    }

    @OnClick(R.id.btn_menu11)
    public void menu11(){
        TLog.log("优惠券");
        Intent intent=new Intent(getActivity(),MyCouponActivity.class);
        intent.putExtra("index", "look");
        startActivity(intent);
    }


    @OnClick(R.id.btn_menu5)
    public void menu5(){
        TLog.log("学习库");
        Intent in = new Intent(getActivity(),LearningMaterialActivity.class);
        startActivity(in);
    }

    @OnClick(R.id.btn_menu6)
    public void menu6(){
        TLog.log("对我的评价");
        // Hidden on tap, like the record marker; a later showHandler result decides whether it
        // reappears.
        evalUnRead.setVisibility(View.GONE);
        Intent intent=new Intent(getActivity(),MyEvaluationActivity.class);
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
        Intent intent=new Intent(getActivity(),SettingActivity.class);
        startActivity(intent);
    }

    private final ApiJsonResponse listHandler = new ApiJsonResponse() {
        @Override
        public void onApiSuccess(JSONObject response) {
            // optString returns an empty value for a missing balance key, so the label then holds
            // only the currency sign.
            String balance = response.optString("balance");
            balanceView.setText("￥"+balance);
        }

        @Override
        public void onApiFailure(int code, String msg) {

        }
    };

    /**
     * Null until a logged-in initView builds it. onResume checks it to decide whether initView
     * must run again.
     */
    DisplayImageOptions headerOptions;

    private final ApiJsonResponse showHandler = new ApiJsonResponse() {
        @Override
        public void onApiSuccess(JSONObject response) {
            // Copies the server profile into the shared loginModel and saves it, so menu3 and
            // later resumes read the updated row.
            loginModel.set(response);
            loginModel.save();

            // Any non-zero unread count, positive or negative, shows the marker, and zero hides
            // it. The same rule applies to the learning record count below.
            if(loginModel.un_read_eval_count!=0){
                evalUnRead.setVisibility(View.VISIBLE);
            }else{
                evalUnRead.setVisibility(View.GONE);
            }
            if(loginModel.un_read_learning_record_count!=0){
                recordUnRead.setVisibility(View.VISIBLE);
            }else{
                recordUnRead.setVisibility(View.GONE);
            }

            String srcName = LangHelper.getInstance().getSourceLanguageName();
            String targetName = LangHelper.getInstance().getTargetLanguageName();
            // Both names must be non-empty here, unlike initView, which sets the label
            // unconditionally.
            if(!TextUtils.isEmpty(srcName) && !TextUtils.isEmpty(targetName)){
                lanView.setText(srcName+"-"+targetName);
            }


        }

        @Override
        public void onApiFailure(int code, String msg) {
            // On failure only the server message is shown, and the previous profile, label and
            // markers stay on screen.
            showToast(msg);
        }
    };

}
