/*
 * Hosts a two-page pager switched by a radio-button tab group in the top bar, plus a filter popup
 * that slides in from the right. The course list is the first page and the teacher list the
 * second. The intent extras courseId, lanId and is_other_language become a starting query that
 * both fragments receive. The popup holds three single-choice checkbox groups. Order and gender
 * boxes come from the layout and are tagged by position, while the type group is filled with other
 * languages from LangHelper or with courses fetched from the server. The filter button rebuilds
 * the query from the selections and sends it only to the page being shown.
 */
package com.tallelio.ui.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;

import com.loopj.android.http.RequestParams;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.SerializableRequestParams;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.ui.adapter.TabAdapter;
import com.tallelio.ui.fragment.CourseFragment;
import com.tallelio.ui.fragment.TeacherFragment;
import com.tallelio.ui.widget.NoScrollViewPager;
import com.tallelio.util.LangHelper;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherAndCourseActivity extends BaseActivity {

    /**
     * Overlay shown by rightButton together with the popup; tapping it, or pressing the filter
     * button, dismisses the popup and hides it again.
     */
    @Bind(R.id.tier)
    View tier;
    @Bind(R.id.viewpager)
    NoScrollViewPager viewPager;

    /**
     * The order of adding fixes the pager positions: index 0 is courseFragment and index 1 is
     * teacherFragment, matching the tab indices stored in pageType.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private TabAdapter mAdapter;

    CourseFragment courseFragment;
    TeacherFragment teacherFragment;
    int pageType = 0;//default 0课程 1讲师

    PopupWindow popupWindow;
    /**
     * Taken from the popup layout in initPopuptWindow; groupType gets its children later, from
     * initLangTags or from the course request.
     */
    ViewGroup groupOrder, groupSex, groupType;
    TextView btnFilter;
    /**
     * Each list mirrors one group's checkboxes as registered by initCheckbox, and is what
     * clearCheckbox and getSelectedCheckBox scan.
     */
    List<CheckBox> orderList, sexList, typeList;

    String courseId; //选择课程后，传值给讲师，查询讲师列表
    String lanId;
    String isOtherLanguage;//if is other language, set view tag of groupType as langid

    @Override
    protected int getLayoutId() {
        return R.layout.activity_teacher_and_course;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        // The lists must exist before initPopuptWindow below registers the order and sex
        // checkboxes into them.
        orderList = new ArrayList<>();
        sexList = new ArrayList<>();
        typeList = new ArrayList<>();

        // The extras are read before initPopuptWindow because it checks isOtherLanguage to label
        // the type group.
        Bundle bundle = getIntent().getExtras();
        courseId = bundle.getString("courseId");
        lanId = bundle.getString("lanId");
        isOtherLanguage = bundle.getString("is_other_language");
        initActionBar("", R.mipmap.filter_icon);
        initPopuptWindow();

        getLayoutInflater().inflate(R.layout.title_teacher_and_course, topBarCenterLayout);
        RadioGroup radioGroup = (RadioGroup) topBarCenterLayout.findViewById(R.id.tabGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // index is the checked button's position in the group: 0 shows the course page,
                // and any other position shows the teacher page. pageType keeps it so the filter
                // button knows which fragment to update.
                RadioButton btn = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
                int index = group.indexOfChild(btn);
                if (index == 0) {
                    TLog.log("课程");
                    viewPager.setCurrentItem(0);
                    group.setBackgroundResource(R.mipmap.tab_1);
                    pageType = index;
                } else {
                    TLog.log("教师");
                    viewPager.setCurrentItem(1);
                    group.setBackgroundResource(R.mipmap.tab_2);
                    pageType = index;
                }
            }
        });
        ((RadioButton) radioGroup.findViewById(R.id.btn_tab1)).setChecked(true);

        tier.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                tier.setVisibility(View.GONE);
            }
        });
        courseFragment = CourseFragment.newInstance();
        teacherFragment = TeacherFragment.newInstance();

        mFragments.add(courseFragment);
        mFragments.add(teacherFragment);

        mAdapter = new TabAdapter(getSupportFragmentManager(), mFragments);
        viewPager.setAdapter(mAdapter);

        // Both fragments get the same params object. Each key is added only when its extra is
        // non-empty, and is_index is sent together with is_other_language.
        SerializableRequestParams sp = new SerializableRequestParams();
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(lanId)) {
            params.put("language_id", lanId);
        }

        if (!TextUtils.isEmpty(isOtherLanguage)) {
            params.put("is_other_language", isOtherLanguage);
            params.put("is_index", "1");
        }

        if (!TextUtils.isEmpty(courseId)) {
            params.put("teaching_range_id", courseId);
        }
        sp.setParams(params);
        courseFragment.setParams(sp);
        teacherFragment.setParams(sp);

        // This is a null test, not an emptiness test, so an empty is_other_language still selects
        // language tags here, though it added no params above.
        if (isOtherLanguage != null) {
            initLangTags();
        } else {
            // The response arrives asynchronously, so the type group stays empty until then; one
            // tag is built per course, with course_name as text and course_id as tag.
            HttpApi.course.courseList(aty, courseId, new ApiJsonResponse() {
                public void onApiSuccess(JSONArray response) {
                    // One LayoutParams instance with 10-pixel margins is shared by every tag.
                    FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(10, 10, 10, 10);
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject obj = response.optJSONObject(i);
                        String name = obj.optString("course_name");
                        CheckBox btn = (CheckBox) LayoutInflater.from(aty).inflate(R.layout.view_tag, null);
                        btn.setLayoutParams(params);
                        btn.setText(name);
                        btn.setTag(obj.optString("course_id"));
                        groupType.addView(btn);
                    }
                    // false keeps the course_id tags instead of overwriting them with positions.
                    initCheckbox(groupType, typeList, false);
                }
            });
        }
    }

    /**
     * Adds a tag for each language id known to LangHelper except the current lanId, tagged with
     * the id itself, so the type filter offers only other languages. The set's iteration order
     * decides the tag order.
     */
    public void initLangTags() {
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10, 10);
        Set<String> set = LangHelper.getInstance().getAllId();
        Iterator<String> itr = set.iterator();
        while (itr.hasNext()) {
            String id = itr.next();
            if (!id.equals(lanId)) {
                String name = LangHelper.getInstance().getNameById(id);
                CheckBox btn = (CheckBox) LayoutInflater.from(aty).inflate(R.layout.view_tag, null);
                btn.setLayoutParams(params);
                btn.setText(name);
                btn.setTag(id);
                groupType.addView(btn);
            }
        }

        initCheckbox(groupType, typeList, false);
    }

    protected void initPopuptWindow() {
        // The popup is the screen width minus 56 dp and full height. On a 1080-pixel screen where
        // 56 dp is 168 pixels, it is 912 pixels wide.
        int width = (int) (TDevice.getScreenWidth() - TDevice.dpToPixel(56.0F));
        View popupWindowView = getLayoutInflater().inflate(R.layout.filter_menu_layout, null, false);
        groupOrder = (ViewGroup) popupWindowView.findViewById(R.id.group_order);
        groupSex = (ViewGroup) popupWindowView.findViewById(R.id.group_sex);
        groupType = (ViewGroup) popupWindowView.findViewById(R.id.group_type);
        btnFilter = (TextView) popupWindowView.findViewById(R.id.btn_filter);

        popupWindow = new PopupWindow(popupWindowView, width, ViewGroup.LayoutParams.MATCH_PARENT, false);

        TextView txt_type_name = (TextView) popupWindowView.findViewById(R.id.txt_type_name);
        // The third group's label reads language in language mode and category otherwise, matching
        // what initLangTags or the course request puts in it.
        if (isOtherLanguage != null) txt_type_name.setText("语言");
        else txt_type_name.setText("分类");
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.animMenuR2L);
        // A touch reaching the popup's root view dismisses the popup; returning false leaves the
        // event unconsumed.
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        // Order and sex tags come from position: the first child gets "1", the second "2", and so
        // on. These strings are sent as order_type and gender.
        initCheckbox(groupOrder, orderList, true);
        initCheckbox(groupSex, sexList, true);

        btnFilter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                tier.setVisibility(View.GONE);

                // Each value is the tag of the first checked box, or null when none is checked;
                // null counts as empty, so that key is left out.
                String orderId = getSelectedCheckBox(orderList);
                String sexId = getSelectedCheckBox(sexList);
                String typeId = getSelectedCheckBox(typeList);
                TLog.log("orderId=" + orderId + " sexId=" + sexId + " typeId=" + typeId);

                SerializableRequestParams sp = new SerializableRequestParams();
                RequestParams params = new RequestParams();
                // These two keys are put without an emptiness check. When a type is picked in
                // language mode, the later put replaces language_id with the chosen id.
                params.put("teaching_range_id", courseId);
                params.put("language_id", lanId);
                if (!TextUtils.isEmpty(orderId))
                    params.put("order_type", orderId);
                if (!TextUtils.isEmpty(sexId))
                    params.put("gender", sexId);
                if (!TextUtils.isEmpty(typeId)) {
                    if (isOtherLanguage != null)
                        params.put("language_id", typeId);
                    else
                        params.put("teaching_tag_id", typeId);
                }

                // Unlike the starting query, is_index is not added here.
                if (!TextUtils.isEmpty(isOtherLanguage)) {
                    params.put("is_other_language", isOtherLanguage);
                }

                sp.setParams(params);
                // Only the visible page's fragment gets the new params; the other one keeps its
                // previous query.
                if (pageType == 0) {
                    TLog.log("课程");
                    courseFragment.setParams(sp);
                } else {
                    TLog.log("教师");
                    teacherFragment.setParams(sp);
                }
            }
        });
    }

    /**
     * Registers every child of group into list and makes the boxes act as a single choice.
     * Checking a box clears all boxes in the list and then rechecks it, while clicking a checked
     * box just unchecks it, leaving none selected. Every child must be a CheckBox. With
     * isPosToTag, each tag becomes the 1-based position as a string.
     */
    public void initCheckbox(ViewGroup group, List<CheckBox> list, boolean isPosToTag) {
        for (int i = 0; i < group.getChildCount(); i++) {
            final CheckBox b = (CheckBox) group.getChildAt(i);
            if (isPosToTag) b.setTag(String.valueOf(i + 1));//默认设置tag
            list.add(b);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox b = (CheckBox) v;
                    if (b.isChecked()) {
                        clearCheckbox(list);
                        b.setChecked(true);
                    }
                }
            });
        }
    }

    /**
     * Unchecks every box in list, so the caller can then recheck only the clicked one.
     */
    public void clearCheckbox(List<CheckBox> list) {
        Iterator<CheckBox> itr = list.iterator();
        while (itr.hasNext()) {
            CheckBox b = itr.next();
            b.setChecked(false);
        }
    }

    /**
     * Returns the tag of the first checked box in list order, or null when the list is empty or
     * nothing is checked; each tag must be a String.
     */
    public String getSelectedCheckBox(List<CheckBox> list) {
        String str = null;
        Iterator<CheckBox> itr = list.iterator();
        while (itr.hasNext()) {
            CheckBox b = itr.next();
            if (b.isChecked()) {
                str = (String) b.getTag();
                break;
            }
        }
        return str;
    }

    @Override
    public void rightButton(View v) {
        // Shows the popup at the right edge and reveals tier along with it.
        popupWindow.showAtLocation(v, Gravity.RIGHT, 0, 0);
        tier.setVisibility(View.VISIBLE);
    }
}
