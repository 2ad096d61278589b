/*
 * Lets the user pick a post theme. initData requests the theme list, and the success handler adds
 * one tag view per theme to the flow layout. Tapping a tag writes its id and name into
 * AppContext's THEME_ID and THEME_NAME and closes the screen. NewCirclePublishActivity reads those
 * statics when it resumes and when it publishes.
 */
package com.tallelio.ui.circle.v195;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.db.CircleThemeModel;
import com.tallelio.util.TDevice;
import com.wefika.flowlayout.FlowLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishTypeActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_publish_type;
    }

    @Override
    protected void initData() {
        super.initData();
        initActionBar("发布类型");

        HttpApi.circle.themeList(this, listHandler);

    }

    /**
     * onFinish and onApiFailure do nothing, so a failed request leaves the layout empty with no
     * message shown.
     */
    private final ApiJsonResponse listHandler = new ApiJsonResponse() {
        @Override
        public void onFinish() {

        }

        @Override
        public void onApiFailure(int code, String msg) {

        }

        @Override
        public void onApiSuccess(JSONArray response) {
            // Tags are appended in the order the server returns them; a missing key gives an empty
            // id or name.
            for (int i = 0; i < response.length(); i++) {
                JSONObject object = response.optJSONObject(i);
                CircleThemeModel model = new CircleThemeModel();
                model.theme_id = object.optString("theme_id");
                model.theme_name = object.optString("theme_name");
                PublishTypeActivity.this.addLayout.addView(PublishTypeActivity.this.createThemeView(model));
            }
        }
    };

    public TextView createThemeView(CircleThemeModel model) {
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                FlowLayout.LayoutParams.WRAP_CONTENT);
        // The view is inflated without a parent, so the flow-layout params, with right and bottom
        // margins of 7dp, set the spacing between tags.
        TextView addView = (TextView) LayoutInflater.from(aty).inflate(R.layout.txt_all_type, null);
        params.setMargins(0, 0, (int) TDevice.dpToPixel(7), (int) TDevice.dpToPixel(7));
        addView.setLayoutParams(params);
        addView.setText(model.theme_name);
        // The model is stored in the view's tag so the shared click listener can read it back.
        addView.setTag(model);
        addView.setOnClickListener(getThemeClickListener());
        return addView;
    }

    public View.OnClickListener getThemeClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleThemeModel model = (CircleThemeModel) v.getTag();
                AppContext.THEME_ID = model.theme_id;
                AppContext.THEME_NAME = model.theme_name;
                PublishTypeActivity.this.finish();
            }
        };
    }

    @Bind(R.id.addLayout)
    FlowLayout addLayout;
}
