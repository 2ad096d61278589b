/*
 * Shows a two-column grid of recommended courses, reloaded from the server whenever the fragment
 * is created, resumed or pulled to refresh. The response fills the adapter and also sets the
 * global AppContext.TEACHING_RANGE_ID. Tapping an item opens one of two detail screens, chosen by
 * its class_type. Tapping the header opens LearnCourseActivity. The fragment also serves as its
 * parent's scrollable container, and it reports the end of each request back to a parent
 * MainHomeFragment.
 */
package com.tallelio.ui.home.fragment;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseFragment;
import com.tallelio.ui.activity.CourseDetailsActivity;
import com.tallelio.ui.activity.LearnCourseActivity;
import com.tallelio.ui.activity.PlatformCourseDetailsActivity;
import com.tallelio.ui.home.adapter.BaseRecyclerAdapter;
import com.tallelio.ui.home.adapter.HomeTwoAdapter;
import com.tallelio.ui.widget.scrollablelayout.ScrollableHelper;
import com.tallelio.util.TLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeTwoFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer {
    View rootView;
    RecyclerView recyclerView;
    HomeTwoAdapter adapter;


    @Override
    protected void initView(View rootView) {
        this.rootView = rootView;
        adapter = new HomeTwoAdapter(getContext());
        View view = getActivity().getLayoutInflater().inflate(R.layout.recycler_view, null);
        // Tapping the header opens the course list
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LearnCourseActivity.class);
                intent.putExtra("courseId", "");
                startActivity(intent);
            }
        });
        adapter.setHeaderView(view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // A span count of 2 lays out items two per row.
        GridLayoutManager mLayoutMgr = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutMgr);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object object) {
                // The position from the adapter is used directly as the index into its JSON array.
                JSONObject obj = adapter.getDateSource().optJSONObject(position);
                Intent intent;
                // optInt returns 0 when class_type is missing, so such items open
                // CourseDetailsActivity. Any other value, such as 1, opens
                // PlatformCourseDetailsActivity.
                if(obj.optInt("class_type")==0){
                    intent = new Intent(getContext(), CourseDetailsActivity.class);
                }else{
                    intent = new Intent(getContext(), PlatformCourseDetailsActivity.class);
                }
                // optString yields an empty string for absent keys, so every extra is a non-null
                // string.
                intent.putExtra("course_fee", obj.optString("course_fee"));
                intent.putExtra("discount_fee", obj.optString("discount_fee"));
                intent.putExtra("url", obj.optString("detail_url"));
                intent.putExtra("courseNo", obj.optString("course_no"));
                intent.putExtra("uid", obj.optString("uid"));
                intent.putExtra("is_discount", obj.optString("is_discount"));
                intent.putExtra("name", obj.optString("name"));
                intent.putExtra("avatar", obj.optString("profile_image_url"));
                // pic_url_1 is passed twice: here as the share image and below under its own key.
                intent.putExtra("shareImage", obj.optString("pic_url_1"));
                intent.putExtra("shareTitle", obj.optString("course_name"));
                intent.putExtra("lessonTime", obj.optString("lesson_time"));
                intent.putExtra("enrollmentCount", obj.optString("enrollment_count"));
                intent.putExtra("courseIntroduce", obj.optString("introduce"));
                intent.putExtra("pic_url_1", obj.optString("pic_url_1"));
                intent.putExtra("pic_url_2", obj.optString("pic_url_2"));
                intent.putExtra("pic_url_3", obj.optString("pic_url_3"));
                startActivity(intent);
            }
        });

        // Together with onResume, this requests data on creation and again when the fragment is
        // first resumed.
        requestData();
    }

    @Override
    public void onResume() {
        super.onResume();
        requestData();
    }

    private void requestData() {
        // Sends the current user id, and each call replaces the grid contents when it succeeds.
        HttpApi.common.recommendCourseInfo(AppContext.getUid(), 2, new ApiJsonResponse() {
            @Override
            public void onFinish() {
                // refreshComplete runs from onFinish rather than onApiSuccess, so ending the
                // parent's refresh does not depend on the success path.
                refreshComplete();
            }

            @Override
            public void onApiSuccess(JSONObject arg) {
                TLog.log("授课范围ID"+arg.toString());
                JSONArray jsonArray = arg.optJSONArray("info");
                String teaching_range_id = arg.optString("teaching_range_id");
                // This is a static global that other screens can read, and each successful load
                // overwrites it.
                AppContext.TEACHING_RANGE_ID = teaching_range_id;
                // The "info" array replaces the adapter's whole data set, and it is null if the
                // key is absent.
                adapter.setDataSources(jsonArray);
            }
        });
    }

    public static HomeTwoFragment newInstance() {
        HomeTwoFragment f = new HomeTwoFragment();
        return f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_home_two;
    }


    @Override
    public View getScrollableView() {
        // This stays null until initView has run.
        return recyclerView;
    }

    @Override
    public void pullToRefresh() {
        TLog.log("2222 pullToRefresh == ");
        requestData();

    }

    @Override
    public void refreshComplete() {
        TLog.log("2222 refreshComplete == ");
        // The call is forwarded only when the parent is a MainHomeFragment; otherwise it does
        // nothing.
        if (getParentFragment() instanceof MainHomeFragment)
            ((MainHomeFragment) getParentFragment()).refreshComplete();
    }
}
