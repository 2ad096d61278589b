/*
 * Shows a teacher's avatar, name and introduction and opens that teacher's profile screen when the
 * container is tapped. initView builds the image display options and then requests the teacher by
 * the id stored in the arguments. The response handler fills the three bound views. The name and
 * avatar passed to newInstance are not used for display; they are only forwarded to the profile
 * screen.
 */
package com.tallelio.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseFragment;
import com.tallelio.ui.activity.TeacherProfileActivity;
import com.tallelio.util.TLog;

import org.json.JSONObject;

/**
 * 教师信息界面
 */
public class LiveTeacherFragment extends BaseFragment {

    @Bind(R.id.image)       ImageView imageView;
    @Bind(R.id.txt_name)    TextView nameView;
    @Bind(R.id.txt_title)   TextView titleView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live_teacher;
    }

    @Override
    protected void initView(View rootView) {
        TLog.log("LiveTeacherFragment==============");

        // The avatar image is used as the stub, empty-uri, loading and failure placeholder, with
        // memory and disk caching and RGB_565 bitmaps. These options must be built before
        // requestData, since onApiSuccess passes them to the image loader.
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

        requestData();
    }

    private void requestData() {
        // Depends on the bundle written by the three-argument newInstance; the no-argument factory
        // sets none.
        String teacherId = getArguments().getString("teacherId");
        HttpApi.teacher.show(aty, teacherId, responseHandler);
    }

    DisplayImageOptions headerOptions;

    /**
     * The failure and finish callbacks do nothing, so on error the views keep whatever the layout
     * shows.
     */
    private final ApiJsonResponse responseHandler = new ApiJsonResponse() {
        @Override
        public void onFinish() {
        }

        @Override
        public void onApiFailure(int ret_code, String message) {
        }

        @Override
        public void onApiSuccess(JSONObject data) {
            // optString yields an empty string for a missing key, which the empty-uri option turns
            // into the placeholder avatar.
            String url = data.optString("profile_image_url");
            ImageLoader.getInstance().displayImage(url, imageView, headerOptions);

            String name = data.optString("name");
            nameView.setText(name);

            String introduce = data.optString("introduce");
            titleView.setText(introduce);
        }
    };

    public static LiveTeacherFragment newInstance() {
        LiveTeacherFragment f = new LiveTeacherFragment();
        return f;
    }

    /**
     * Only teacherId is used for the network request; teacherName and teacherAvatar are carried
     * solely for onTeacherProfile.
     */
    public static LiveTeacherFragment newInstance(String teacherId, String teacherName, String teacherAvatar) {
        LiveTeacherFragment f = new LiveTeacherFragment();

        Bundle args = new Bundle();
        args.putString("teacherId", teacherId);
        args.putString("teacherName", teacherName);
        args.putString("teacherAvatar", teacherAvatar);
        f.setArguments(args);
        return f;
    }

    @OnClick(R.id.container)
    public void onTeacherProfile() {
        // Forwards the stored arguments to the profile screen under the keys uid, name and avatar.
        String teacherId = getArguments().getString("teacherId");
        String teacherName = getArguments().getString("teacherName");
        String teacherAvatar = getArguments().getString("teacherAvatar");

        Intent intent = new Intent(aty, TeacherProfileActivity.class);
        intent.putExtra("uid", teacherId);
        intent.putExtra("name", teacherName);
        intent.putExtra("avatar", teacherAvatar);
        startActivity(intent);
    }
}
