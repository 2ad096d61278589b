/*
 * Shows a paged list of courses fetched from the course search API, under a header of three labels
 * that change the sort order and gender filter. Each request goes through requestData with
 * paramsList, orderType, gender and pageIndex, and the single listHandler does one of three
 * things: replaces the list for page 0, appends a later page, or steps pageIndex back on failure.
 * Refresh and every filter choice reset pageIndex to 0, while reaching the list end raises it by
 * one. Opening a filter popup sends a local "index" broadcast with "show", and closing it sends
 * "cancel". The handler reads adapter, so requestData needs initView to have run first.
 */
package com.tallelio.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;

import com.loopj.android.http.RequestParams;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.SerializableRequestParams;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseFragment;
import com.tallelio.ui.activity.CourseDetailsActivity;
import com.tallelio.ui.adapter.CourseAdapter;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.LoadMoreListView;
import com.tallelio.util.TLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherCourseFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore,View.OnClickListener{

    /**
     * Filters sent with every request. setParams or the "params" argument replace it as a whole,
     * and requestData writes order_type and gender into it on each call.
     */
    RequestParams paramsList;
    CourseAdapter adapter;
    /**
     * Page to ask for. 0 means the answer replaces the adapter data; above 0 means the answer is
     * appended. loadMore raises it, refresh and each filter choice set it to 0, and a failed later
     * page lowers it by one.
     */
    int pageIndex;
    /**
     * "1" to "3" come from the sort popup and "4" or "5" from the price label. The starting "1"
     * matches the sort popup's first choice.
     */
    private String orderType = "1";
    /**
     * Stays empty until a gender choice sets "1" or "2". Nothing in this class sets it back, and
     * sort or price taps keep it.
     */
    private String gender = "";
    /**
     * The ids do not follow field order: textView2 is the price label and textView3 the gender
     * label, as the cases in onClick expect.
     */
    @Bind(R.id.textView1)
    TextView defaultTextView;
    @Bind(R.id.textView3)
    TextView genderTextView;
    @Bind(R.id.textView2)
    TextView priceTextView;
    @Bind(R.id.one_image)
    ImageView oneImage;
    @Bind(R.id.two_image)
    ImageView twoImage;
    @Bind(R.id.three_image)
    ImageView threeImage;
    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swip;
    @Bind(R.id.listView)
    LoadMoreListView listView;
    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;
    private View popupWindow_view;
    /**
     * Set to null by every dismiss path this class runs itself, so the next label tap builds a new
     * window. A window closed by the platform stays non-null but not showing.
     */
    private PopupWindow classPopupWindow;
    /**
     * Shared by every request. unbind can clear the views before an answer arrives, which is why
     * swip and mErrorLayout are null-checked.
     */
    private final ApiJsonResponse listHandler = new ApiJsonResponse() {
        @Override
        public void onFinish() {
            // Runs after success and after failure, so the spinner started by onRefresh always
            // stops.
            if (swip != null) {
                swip.setRefreshing(false);
            }
        }
        @Override
        public void onApiFailure(int code, String msg) {
            showToast(msg);
            // Steps the page back so the next loadMore asks for the same page again. For example,
            // page 2 fails, pageIndex drops to 1, and the next scroll asks for 2 again. Page 0 has
            // no rollback.
            if (pageIndex > 0) {
                pageIndex--;
                listView.onLoadComplete();
            }

            // Error type 1 appears only when nothing is listed. A failed later page keeps the rows
            // already shown.
            if (adapter.getDataSource().length() == 0 && mErrorLayout != null) {
                mErrorLayout.setErrorType(1);
            }
        }
        @Override
        public void onApiSuccess(JSONArray response) {
            if (swip != null) {
                swip.setEnabled(true);
            }
            // An empty answer with nothing listed shows type 3 on any page. Otherwise pageIndex
            // alone decides between replacing and appending.
            if (adapter.getCount() == 0 && response.length() == 0) {
                if (mErrorLayout != null) {
                    mErrorLayout.setErrorType(3);
                }

            } else if (pageIndex == 0) {
                // Replaces the rows outright. A refresh that answers [] while rows are shown
                // therefore empties the list and still sets type 4.
                adapter.setDataSource(response);
                adapter.notifyDataSetChanged();
                if (mErrorLayout != null) {
                    mErrorLayout.setErrorType(4);
                }
            } else {
                if (response.length() == 0) {
                }
                // Appends the page and ends the list's loading state, so loadMore can fire again.
                adapter.addDataSource(response);
                listView.onLoadComplete();
                if (mErrorLayout != null) {
                    mErrorLayout.setErrorType(4);
                }
            }
        }
    };

    /**
     * Without arguments, initView starts with empty params and sends nothing until setParams
     * supplies some.
     */
    public static TeacherCourseFragment newInstance() {
        TeacherCourseFragment fragment = new TeacherCourseFragment();
        return fragment;
    }

    @Override
    protected void initView(View rootView) {
        // This starts empty unless setParams came first, whose request was left until the list
        // exists, or the params-taking newInstance gave it.
        boolean asked = paramsList != null;
        if (!asked) {
            paramsList = new RequestParams();
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Arguments win over anything setParams stored earlier. Because arguments persist,
            // every rebuilt view goes back to these params.
            paramsList = ((SerializableRequestParams) bundle.getSerializable("params")).getParams();
            asked = true;
        }
        listView.setLoadMoreListen(this);
        swip.setOnRefreshListener(this);
        defaultTextView.setOnClickListener(this);
        genderTextView.setOnClickListener(this);
        priceTextView.setOnClickListener(this);
        adapter = new CourseAdapter(aty);
        adapter.setOnItemClickListener(new CourseAdapter.OnItemClickListener() {

            @Override
            public void onClick(int position) {
                // The clicked position indexes straight into the adapter's JSONArray, which holds
                // the same rows that listHandler set or appended.
                JSONObject json = adapter.getDataSource().optJSONObject(position);
                TLog.log("教师课程的详细数据"+json.toString());

                String pic_url_1 = json.optString("pic_url_1");
                String pic_url_2 = json.optString("pic_url_2");
                String pic_url_3 = json.optString("pic_url_3");
                String introduce = json.optString("introduce");
                String enrollment_count = json.optString("enrollment_count");
                String course_name = json.optString("course_name");
                String detail_url = json.optString("detail_url");
                String course_no = json.optString("course_no");
                String uid = json.optString("uid");
                String name = json.optString("name");
                String profile_image_url = json.optString("profile_image_url");
                String lesson_time = json.optString("lesson_time");

                // The course detail screen gets its fields from this row under its own key names.
                // For example, detail_url is sent as "url", course_no as "courseNo", and introduce
                // under two keys.
                Intent intent = new Intent(aty,CourseDetailsActivity.class);
                intent.putExtra("course_fee",json.optString("course_fee"));
                intent.putExtra("discount_fee",json.optString("discount_fee"));
                intent.putExtra("url",json.optString("detail_url"));
                intent.putExtra("courseNo",json.optString("course_no"));//课程编号
                intent.putExtra("uid",json.optString("uid"));//用户id
                intent.putExtra("name",json.optString("name"));
                intent.putExtra("avatar", json.optString("profile_image_url"));//课程的头像
                intent.putExtra("shareImage", json.optString("pic_url_1"));//分享照片
                intent.putExtra("shareTitle", json.optString("course_name"));//分享标题
                intent.putExtra("lessonTime",json.optString("lesson_time"));//课程时间
                intent.putExtra("enrollmentCount",json.optString("enrollment_count"));//选课人数
                intent.putExtra("courseIntroduce",json.optString("introduce"));//课程介绍
                intent.putExtra("introduce", json.optString("introduce"));//课程介绍
                intent.putExtra("is_discount", json.optString("is_discount"));//课程是否有优惠
                intent.putExtra("pic_url_1", json.optString("pic_url_1"));//课程照片1
                intent.putExtra("pic_url_2", json.optString("pic_url_2"));//课程照片2
                intent.putExtra("pic_url_3", json.optString("pic_url_3"));//课程照片3
                startActivity(intent);
            }
        });
        listView.setAdapter(adapter);
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error layout sets type 2 and repeats the request for the current
                // pageIndex.
                mErrorLayout.setErrorType(2);
                requestData();
            }
        });
        if (asked) {
            requestData();
        }
    }

    /**
     * The course type is fixed at "0". orderType, gender and pageIndex go with the filters in
     * paramsList.
     */
    public void requestData() {
        // Putting the same key again replaces the earlier value, so each request carries only the
        // current sort and gender.
        paramsList.put("order_type", orderType);
        paramsList.put("gender", gender);
        HttpApi.courseSystemList.search(getActivity(), "0", pageIndex, paramsList, listHandler);
    }

    @Override
    public void loadMore() {
        // The page number is raised before the request. listHandler lowers it again if this page
        // fails.
        pageIndex++;
        requestData();
    }

    @Override
    public void onRefresh() {
        // Shows the spinner for a manual call too; listHandler's onFinish hides it. Page 0 makes
        // the answer replace the list.
        if (swip != null) {
            swip.setRefreshing(true);
        }
        pageIndex = 0;
        requestData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_teacher_course;
    }

    /**
     * Stores params under "params", the key initView reads. initView then requests at once,
     * without waiting for setParams.
     */
    public static TeacherCourseFragment newInstance(SerializableRequestParams params) {
        TeacherCourseFragment fragment = new TeacherCourseFragment();
        Bundle args = new Bundle();
        args.putSerializable("params", params);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null params is ignored. A non-null one triggers a reload at the current pageIndex (at once
     * when the view exists, else from initView).
     */
    public void setParams(SerializableRequestParams params) {
        if (params != null) {
            paramsList = params.getParams();
            // Before the view exists the answer would find no list: initView asks then.
            if (adapter != null) {
                requestData();
            }
        }
    }

    /**
     * Tells listeners of the local "index" action that the filter popup closed. A receiver can get
     * this more than once for one close, because dismiss also triggers the dismiss listener.
     */
    public void sendBroadcastCancel(){
        Intent intent = new Intent();
        intent.putExtra("index","cancel");
        intent.setAction("index");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Sent after each filter label tap, paired with the cancel sent when the popup closes.
     */
    public void sendBroadcastShow(){
        Intent intent = new Intent();
        intent.setAction("index");
        intent.putExtra("index","show");

        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }


    /**
     * Chooses the popup that initPopuptWindow builds: true gives the two gender choices, false the
     * three sort choices. onClick sets it just before getClassPopupWindow.
     */
    private boolean isShowLayout;


    /**
     * Inflates one of two layouts and wires its choices, then wraps it in a new PopupWindow with a
     * shared cancel button, touch and back handling. The window is not shown here; onClick shows
     * it.
     */
    protected void initPopuptWindow() {
        if(isShowLayout){
            popupWindow_view = getActivity().getLayoutInflater().inflate(R.layout.bottom_three_popupwondow_layout, null, false);
            TextView manTextView = (TextView) popupWindow_view
                    .findViewById(R.id.nan_textview);
            TextView womanTextView = (TextView) popupWindow_view
                    .findViewById(R.id.nv_textview);

            manTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    priceShowLayout = "one";
                    // A gender choice sets gender and resets the price toggle and sort label, but
                    // leaves orderType as it was. It then reloads from page 0.
                    gender = "1";
                    priceTextView.setTextColor(getActivity().getResources().getColor(R.color.color1));
                    twoImage.setImageResource(R.mipmap.course_filter_arrow_up);

                    defaultTextView.setText("默认");
                    defaultTextView.setTextColor(getActivity().getResources().getColor(R.color.color1));
                    oneImage.setImageResource(R.mipmap.course_filter_arrow_down);

                    genderTextView.setText("男");
                    // dismiss already runs the dismiss listener's cancel broadcast, so this line
                    // adds a second one.
                    classPopupWindow.dismiss();
                    genderTextView.setTextColor(getActivity().getResources().getColor(R.color.color2));
                    threeImage.setImageResource(R.mipmap.course_filter_arrow_dow);
                    sendBroadcastCancel();
                    // Cleared so the next tap builds a new window rather than reshowing this one.
                    classPopupWindow = null;
                    pageIndex = 0;
                    requestData();

                }
            });

            womanTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    priceShowLayout = "one";
                    gender = "2";
                    priceTextView.setTextColor(getActivity().getResources().getColor(R.color.color1));
                    twoImage.setImageResource(R.mipmap.course_filter_arrow_up);

                    defaultTextView.setText("默认");
                    defaultTextView.setTextColor(getActivity().getResources().getColor(R.color.color1));
                    oneImage.setImageResource(R.mipmap.course_filter_arrow_down);
                    genderTextView.setText("女");
                    classPopupWindow.dismiss();
                    genderTextView.setTextColor(getActivity().getResources().getColor(R.color.color2));
                    threeImage.setImageResource(R.mipmap.course_filter_arrow_dow);
                    sendBroadcastCancel();
                    classPopupWindow = null;
                    pageIndex = 0;
                    requestData();

                }
            });


        }else{
            popupWindow_view = getActivity().getLayoutInflater().inflate(R.layout.bottom_one_popupwondow_layout, null, false);
            TextView oneTextView = (TextView) popupWindow_view
                    .findViewById(R.id.one_textview);
            TextView twoTextTiew = (TextView) popupWindow_view
                    .findViewById(R.id.two_textview);
            TextView threeTextView = (TextView) popupWindow_view
                    .findViewById(R.id.three_textview);

            oneTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    priceShowLayout = "one";
                    // Each sort choice sets orderType ("1", "2" or "3"), resets the gender label
                    // and price toggle, keeps the gender value, and reloads from page 0.
                    orderType = "1";
                    priceTextView.setTextColor(getActivity().getResources().getColor(R.color.color1));
                    twoImage.setImageResource(R.mipmap.course_filter_arrow_up);

                    genderTextView.setText("性别");
                    genderTextView.setTextColor(getActivity().getResources().getColor(R.color.color1));
                    threeImage.setImageResource(R.mipmap.course_filter_arrow_down);
                    defaultTextView.setText("默认");
                    classPopupWindow.dismiss();
                    defaultTextView.setTextColor(getActivity().getResources().getColor(R.color.color2));
                    oneImage.setImageResource(R.mipmap.course_filter_arrow_dow);

                    sendBroadcastCancel();
                    classPopupWindow = null;
                    pageIndex = 0;
                    requestData();

                }
            });

            twoTextTiew.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    priceShowLayout = "one";
                    // Same as the first choice, with orderType "2" and its own label text.
                    orderType = "2";
                    priceTextView.setTextColor(getActivity().getResources().getColor(R.color.color1));
                    twoImage.setImageResource(R.mipmap.course_filter_arrow_up);

                    genderTextView.setText("性别");
                    genderTextView.setTextColor(getActivity().getResources().getColor(R.color.color1));
                    threeImage.setImageResource(R.mipmap.course_filter_arrow_down);

                    defaultTextView.setText("人气");
                    defaultTextView.setTextColor(getActivity().getResources().getColor(R.color.color2));
                    oneImage.setImageResource(R.mipmap.course_filter_arrow_dow);
                    classPopupWindow.dismiss();
                    classPopupWindow = null;

                    sendBroadcastCancel();
                    pageIndex = 0;
                    requestData();

                }
            });
            threeTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Same again, with orderType "3".
                    orderType = "3";
                    priceShowLayout = "one";
                    priceTextView.setTextColor(getActivity().getResources().getColor(R.color.color1));
                    twoImage.setImageResource(R.mipmap.course_filter_arrow_up);

                    genderTextView.setText("性别");
                    genderTextView.setTextColor(getActivity().getResources().getColor(R.color.color1));
                    threeImage.setImageResource(R.mipmap.course_filter_arrow_down);

                    defaultTextView.setText("评价");
                    defaultTextView.setTextColor(getActivity().getResources().getColor(R.color.color2));
                    oneImage.setImageResource(R.mipmap.course_filter_arrow_dow);
                    classPopupWindow.dismiss();
                    classPopupWindow = null;

                    sendBroadcastCancel();
                    pageIndex = 0;
                    requestData();

                }
            });


        }
        // The last argument makes the window focusable, which lets it take the back key and close
        // on an outside touch.
        classPopupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The window also closes itself, on back or a touch outside, and the shadow goes with it.
        classPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                sendBroadcastCancel();
            }
        });
        // Both layouts have this cancel button under the same id, so it is wired once after the
        // branch.
        TextView cancel = (TextView) popupWindow_view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                classPopupWindow.dismiss();
                classPopupWindow = null;
                sendBroadcastCancel();
            }
        });

        classPopupWindow.setAnimationStyle(R.style.AnimationFades);

        // Only touches that no choice or cancel button handles reach the content view. Returning
        // false leaves the event unconsumed.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (classPopupWindow != null
                        && classPopupWindow.isShowing()) {
                    classPopupWindow.dismiss();
                    classPopupWindow = null;
                    sendBroadcastCancel();
                }
                return false;
            }

        });
        popupWindow_view.setFocusable(true);
        popupWindow_view.setFocusableInTouchMode(true);
        // The content view must be focusable to receive this key event; the two calls above make
        // it so.
        popupWindow_view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
                if (arg1 == KeyEvent.KEYCODE_BACK
                        && classPopupWindow != null) {
                    classPopupWindow.dismiss();
                    classPopupWindow = null;
                    sendBroadcastCancel();
                }
                return false;
            }
        });
    }

    /**
     * If a popup is still showing it is only dismissed and stays non-null, so onClick then shows
     * that same window again rather than a new one. Otherwise a new one is built.
     */
    private void getClassPopupWindow() {
        if (classPopupWindow != null && classPopupWindow.isShowing()) {
            classPopupWindow.dismiss();
        }else{
            initPopuptWindow();
        }
    }

    /**
     * Price toggle state. From "one" a price tap sends orderType "4" and moves to "two"; from
     * "two" it sends "5" and moves back. Every popup choice sets it to "one", so the next price
     * tap sends "4".
     */
    private String priceShowLayout = "one";

    @Override
    public void onClick(View v) {
        // Each label switches the filter in use. The sort and gender labels open a popup, and the
        // price label reloads at once.
        switch (v.getId()) {
            case R.id.textView1:
                // Must be set before getClassPopupWindow, since initPopuptWindow reads it to pick
                // the sort layout.
                isShowLayout = false;
                getClassPopupWindow();
                if(classPopupWindow!=null){
                    // If the window was already showing, getClassPopupWindow just dismissed it,
                    // and this shows the same window again.
                    classPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
                sendBroadcastShow();
            break;
            case R.id.textView2:
                // A price tap sets the gender and sort labels back to their plain state, but
                // gender keeps its value.
                genderTextView.setText("性别");
                genderTextView.setTextColor(getActivity().getResources().getColor(R.color.color1));
                threeImage.setImageResource(R.mipmap.course_filter_arrow_down);
                defaultTextView.setText("默认");
                defaultTextView.setTextColor(getActivity().getResources().getColor(R.color.color1));
                oneImage.setImageResource(R.mipmap.course_filter_arrow_down);


                // Three taps in a row send orderType "4", then "5", then "4", with the arrow image
                // switching to match.
                if(priceShowLayout.equals("one")){
                    priceShowLayout = "two";
                    orderType = "4";
                    priceTextView.setTextColor(getActivity().getResources().getColor(R.color.color2));
                    twoImage.setImageResource(R.mipmap.course_filter_arrow_up_on);
                }else if(priceShowLayout.equals("two")){
                    priceShowLayout = "one";
                    orderType = "5";
                    priceTextView.setTextColor(getActivity().getResources().getColor(R.color.color2));
                    twoImage.setImageResource(R.mipmap.course_filter_arrow_up_below);
                }

                pageIndex = 0;
                requestData();

            break;
            case R.id.textView3:
                // true picks the gender layout in initPopuptWindow.
                isShowLayout = true;
                getClassPopupWindow();
                if(classPopupWindow!=null){
                    classPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }

                sendBroadcastShow();
            break;
            default:
            break;
        }
    }
}
