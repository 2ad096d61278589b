/*
 * Shows recommended courses in a two-column RecyclerView grid with a header view, loaded from the
 * server. initView sets the header on the adapter, installs the GridLayoutManager and an item
 * click listener, then sends the first request. Each successful response replaces the adapter data
 * and also writes teaching_range_id into the shared AppContext.TEACHING_RANGE_IDS. pullToRefresh
 * repeats the request, and refreshComplete passes completion up to a parent MainHomeFragment.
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
import com.tallelio.ui.home.adapter.HomeThreeAdapter;
import com.tallelio.ui.widget.scrollablelayout.ScrollableHelper;
import com.tallelio.util.TLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeThreeFragment extends BaseFragment  implements ScrollableHelper.ScrollableContainer {
  View rootView;

  RecyclerView recyclerView;

  HomeThreeAdapter adapter;

  @Override
  protected void initView(View rootView) {
    this.rootView = rootView;
    adapter = new HomeThreeAdapter(getContext());
    // 用于添加头部
    View padView = getActivity().getLayoutInflater().inflate(R.layout.recycler_view, null);
    padView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getActivity(), LearnCourseActivity.class);
        intent.putExtra("courseId", "");
        startActivity(intent);
      }
    });
    // The header is attached to the adapter before the adapter is set on the RecyclerView.
    adapter.setHeaderView(padView);
    recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerView);
    // 去掉OverScroll的阴影
    recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

    // Span count 2 lays the courses out in two columns.
    GridLayoutManager mLayoutMgr= new GridLayoutManager(getActivity(),2);
    recyclerView.setLayoutManager(mLayoutMgr);

    recyclerView.setAdapter(adapter);

    adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(int position, Object data) {
        // The clicked course is read from the adapter's data source by position; the data argument
        // is not used.
        JSONObject json = adapter.getDateSource().optJSONObject(position);
        Intent intent = null;
        // class_type 0 opens CourseDetailsActivity and any other value opens
        // PlatformCourseDetailsActivity, with the same extras either way.
        if(json.optInt("class_type") == 0) {
          intent = new Intent(getContext(), CourseDetailsActivity.class);
        }else {
          intent = new Intent(getContext(),PlatformCourseDetailsActivity.class);
        }
        intent.putExtra("introduce",json.optString("introduce"));
        // 是否有折扣 0-没有 1-有
        intent.putExtra("is_discount",json.optString("is_discount"));
        // Fees are passed here as the raw strings from the JSON, not converted to numbers.
        intent.putExtra("course_fee",json.optString("course_fee"));
        intent.putExtra("discount_fee",json.optString("discount_fee"));
        intent.putExtra("url",json.optString("detail_url"));
        intent.putExtra("courseNo",json.optString("course_no"));
        intent.putExtra("uid",json.optString("uid"));
        intent.putExtra("name",json.optString("name"));
        intent.putExtra("avatar",json.optString("profile_image_url"));
        intent.putExtra("shareImage",json.optString("pic_url_1"));
        intent.putExtra("shareTitle",json.optString("course_name"));
        intent.putExtra("lessonTime", json.optString("lesson_time"));
        intent.putExtra("enrollmentCount", json.optString("enrollment_count"));
        intent.putExtra("courseIntroduce", json.optString("introduce"));
        intent.putExtra("pic_url_1",json.optString("pic_url_1"));
        intent.putExtra("pic_url_2",json.optString("pic_url_2"));
        intent.putExtra("pic_url_3",json.optString("pic_url_3"));
        startActivity(intent);

      }
    });

    requestData();
  }

  private void requestData() {
    // Sends the uid and the fixed argument 3.
    HttpApi.common.recommendCourseInfo(AppContext.getUid(), 3,new ApiJsonResponse()
    {
      @Override
      public void onFinish() {
        refreshComplete();
      }
      @Override
      public void onApiSuccess(JSONObject response) {
        JSONArray array = response.optJSONArray("info");
        String teaching_range_id = response.optString("teaching_range_id");
        // 教学范围
        AppContext.TEACHING_RANGE_IDS = teaching_range_id;
        adapter.setDataSources(array);
      }
    });
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_main_home_three;
  }

  public static HomeThreeFragment newInstance() {
    HomeThreeFragment f = new HomeThreeFragment();
    return f;
  }

  @Override
  public View getScrollableView() {
    return recyclerView;
  }

  @Override
  public void pullToRefresh() {
    TLog.log("3333 pullToRefresh == ");
    requestData();
  }

  @Override
  public void refreshComplete() {
    TLog.log("3333 refreshComplete == ");
    // Any other parent, or none, gets only the log line.
    if(getParentFragment() instanceof MainHomeFragment) {
      ((MainHomeFragment) getParentFragment()).refreshComplete();
    }
  }
}
