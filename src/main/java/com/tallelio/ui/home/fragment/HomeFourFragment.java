/*
 * Shows a vertical list of recommended courses loaded from the server, and takes part in the
 * pull-to-refresh of an enclosing MainHomeFragment. initView attaches a HomeFourAdapter to the
 * RecyclerView and sends the first request. pullToRefresh sends the same request again. Each
 * request ends in refreshComplete, which passes the completion up to the parent fragment so it can
 * finish its refresh.
 */
package com.tallelio.ui.home.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseFragment;
import com.tallelio.ui.home.adapter.HomeFourAdapter;
import com.tallelio.ui.widget.scrollablelayout.ScrollableHelper;
import com.tallelio.util.TLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing ScrollableContainer lets the parent scrolling layout ask, through
 * getScrollableView, which inner view scrolls.
 */
public class HomeFourFragment extends BaseFragment  implements ScrollableHelper.ScrollableContainer {
  View rootView;

  RecyclerView recyclerView;

  HomeFourAdapter adapter;

  @Override
  protected void initView(View rootView) {
    this.rootView = rootView;
    recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerView);
    // 去掉OverScroll的阴影
    recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

    LinearLayoutManager mLayoutMgr= new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(mLayoutMgr);
    // The adapter must exist before requestData runs, because the success callback writes straight
    // into it.
    adapter = new HomeFourAdapter(getContext());
    recyclerView.setAdapter(adapter);
    requestData();
  }

  private void requestData() {
    // Sends the current uid and the fixed argument 4. The "info" array of the response replaces
    // the adapter's whole data set.
    HttpApi.common.recommendCourseInfo(AppContext.getUid(), 4,new ApiJsonResponse()
    {
      @Override
      public void onFinish() {
        // Completion is reported from onFinish rather than onApiSuccess, so the parent also hears
        // about requests that do not succeed.
        refreshComplete();
      }
      @Override
      public void onApiSuccess(JSONObject response) {
        JSONArray array = response.optJSONArray("info");
        adapter.setDataSource(array);
      }
    });
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_main_home_four;
  }

  public static HomeFourFragment newInstance() {
    HomeFourFragment f = new HomeFourFragment();
    return f;
  }

  @Override
  public View getScrollableView() {
    return recyclerView;
  }

  @Override
  public void pullToRefresh() {
    TLog.log("4444 pullToRefresh == ");
    requestData();
  }

  @Override
  public void refreshComplete() {
    TLog.log("4444 refreshComplete == ");
    // When the fragment has any other parent, or none, the completion is only logged.
    if(getParentFragment() instanceof MainHomeFragment) {
      ((MainHomeFragment) getParentFragment()).refreshComplete();
    }
  }
}
