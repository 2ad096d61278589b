/*
 * Runs the teacher search screen: on start it fetches course tags and shows them as tappable
 * labels, and a tag tap or a keyboard search puts a keyword and page into the shared paramsList
 * and requests a page of teachers. Results are written to the local TeacherModel table and shown
 * in the list, replacing it on page 0 and appending on later pages, with pageIndex shared by
 * search, pull-to-refresh and load-more. Tapping the search box swaps the list back to the tag
 * panel, a row tap opens the teacher's detail screen, and a row's voice control toggles one shared
 * MP3Player.
 */
package com.tallelio.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.loopj.android.http.RequestParams;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.db.TeacherModel;
import com.tallelio.db.UserModel;
import com.tallelio.ui.adapter.TeacherListAdapter;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.LoadMoreListView;
import com.tallelio.util.AppUtil;
import com.tallelio.util.MP3Player;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherSearchActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,LoadMoreListView.OnLoadMore{
    @Bind(R.id.ly_tags)
    View tagsWrap;
    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swip;
    @Bind(R.id.fy_tags)
    FlowLayout viewTags;
    @Bind(R.id.listView)
    LoadMoreListView listView;
    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;
    @Bind(R.id.filter_edittext)
    EditText filterEdit;
    /**
     * Holds the keywords and page for every list request; keys are overwritten in place, so
     * refresh and load-more reuse the last keyword.
     */
    RequestParams paramsList=new RequestParams();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tearcher_search;
    }

    private LayoutInflater mInflater;
    /**
     * Fills the tag panel from the course-type response, with one label per array element showing
     * that element's course_name.
     */
    private final ApiJsonResponse thandler = new ApiJsonResponse(){

        @Override
        public void onApiFailure(int code, String msg) {
            super.onApiFailure(code, msg);
        }

        @Override
        public void onApiSuccess(JSONArray response) {
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 5, 10, 5);
            super.onApiSuccess(response);
            for (int i = 0;i<response.length();i++){
                JSONObject obj=response.optJSONObject(i);
                // The field is overwritten on each pass and ends with the last name; the click
                // handler reads the label's own text instead.
                course_name = obj.optString("course_name");
                final TextView btn = (TextView) LayoutInflater.from(aty).inflate(R.layout.txt_tag3,null);
                btn.setLayoutParams(params);
                btn.setText(course_name);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tag tap starts a fresh search: page 0 with the tag text as keywords,
                        // the list shown, the tag panel hidden and the keyboard closed.
                        String courseName=btn.getText().toString();
                        pageIndex = 0;
                        paramsList.put("page", pageIndex);
                        paramsList.put("keywords", courseName);
                        listView.setVisibility(View.VISIBLE);
                        tagsWrap.setVisibility(View.GONE);
                        requestDataNew();
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(filterEdit.getWindowToken(), 0);
                    }
                });
                btn.setLayoutParams(params);
                viewTags.addView(btn);
            }
        }
    };
    /**
     * Page of the current search, starting at 0; search, refresh and tag taps reset it to 0,
     * loadMore raises it, and a failed load-more lowers it again.
     */
    int pageIndex=0;
    private final ApiJsonResponse listHandler = new ApiJsonResponse(){
        @Override
        public void onFinish() {
        }

        // A failed load-more rolls pageIndex back so the same page is asked for next time, e.g.
        // page 2 fails, pageIndex returns to 1, and the next loadMore requests 2 again; a failed
        // first page only stops the refresh spinner.
        @Override
        public void onApiFailure(int code, String msg) {
            AppContext.showToast(msg);
            if(pageIndex>0){
                pageIndex--;
                listView.onLoadComplete();
            }else{
                swip.setRefreshing(false);
            }
            // Error type 1 is set only when nothing is listed, so a failed later page keeps the
            // rows already shown.
            if(adapter.getDataSource().size()==0) {
                mErrorLayout.setErrorType(1);
            }
        }

        @Override
        public void onApiSuccess(JSONArray response) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(filterEdit.getWindowToken(), 0);
            listView.setVisibility(View.VISIBLE);
            tagsWrap.setVisibility(View.GONE);
            List<TeacherModel> list=new ArrayList<TeacherModel>();
            // Clears every stored TeacherModel row and saves this response in one transaction, so
            // the table holds only the latest page received.
            ActiveAndroid.beginTransaction();
            try {
                new Delete().from(TeacherModel.class).execute();
                for (int i=0;i<response.length();i++){
                    TeacherModel model=new TeacherModel();
                    JSONObject json=response.optJSONObject(i);
                    model.set(json);
                    model.save();
                    list.add(model);
                }
                ActiveAndroid.setTransactionSuccessful();
                // Page 0 replaces the adapter's rows and ends the pull-to-refresh spinner; any
                // later page is appended and ends the load-more footer.
                if(pageIndex==0){
                    adapter.setDataSource(list);
                    adapter.notifyDataSetChanged();
                    swip.setRefreshing(false);
                    mErrorLayout.setErrorType(4);
                }else{
                    // An empty later page marks the end of results: the divider height is set to
                    // zero and a toast says there is no more data.
                    if(response.length()==0){
                        listView.setDividerHeight(0);
                        Toast.makeText(TeacherSearchActivity.this,"没有更多数据",Toast.LENGTH_SHORT).show();
                    }
                    adapter.addDataSource(list);
                    listView.onLoadComplete();
                    mErrorLayout.setErrorType(4);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                mErrorLayout.setErrorType(4);
                ActiveAndroid.endTransaction();
            }

        }
    };
    TeacherListAdapter adapter;
    final MP3Player player = new MP3Player();
    private String course_name;

    @Override
    protected void initView() {
        // Tapping the search box brings back the tag panel in place of the results list.
        filterEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setVisibility(View.GONE);
                tagsWrap.setVisibility(View.VISIBLE);
            }
        });

        AppUtil.umengEvent(aty, "umeng_teacher_find_search");
        requestType();
        adapter=new TeacherListAdapter(TeacherSearchActivity.this);
        // One player serves every row: a tap stops it if anything is playing, otherwise plays the
        // tapped row's voice_url, so tapping a second row while one plays only stops playback.
        adapter.setOnTeacherItemClickListener(new TeacherListAdapter.OnTeacherItemClickListener() {
            @Override
            public void onIsShow(View view, int position) {
                if (player.isPlaying()) {
                    player.stopPlay();
                } else {
                    player.startPlay(adapter.getDataSource().get(position).voice_url, null);
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setLoadMoreListen(this);
        swip.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swip.setOnRefreshListener(this);

        /**
         * 点击列表中的item后，跳转到教师详情页面
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Playback is stopped before the detail screen opens; that screen receives uid,
                // name, voice_url and the profile image url under the key avatar.
                player.stopPlay();
                TeacherModel data= adapter.getDataSource().get(position);
                Intent intent=new Intent(view.getContext(),TeacherInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("uid",data.uid);
                bundle.putString("name",data.name);
                bundle.putString("voice_url", data.voice_url);
                bundle.putString("avatar",data.profile_image_url);
                intent.putExtras(bundle);
                view.getContext().startActivity(intent);
            }
        });
        filterEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
                // Only the keyboard's search action is handled; the keyboard is closed first, and
                // blank or whitespace-only text shows a toast instead of searching.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    String searchContext = filterEdit.getText().toString().trim();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(filterEdit.getWindowToken(), 0);
                    if (TextUtils.isEmpty(searchContext)){
                        Toast.makeText(TeacherSearchActivity.this,"输入框不能是空",Toast.LENGTH_SHORT).show();
                    }else{
                        pageIndex = 0;
                        paramsList.put("page", pageIndex);
                        paramsList.put("keywords",searchContext);
                        requestDataNew();
                    }
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });
    }
    /**
     * 获取搜索框
     */
    @TargetApi(14)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return super.onCreateOptionsMenu(menu);
    }


    public void requestDataNew() {
        HttpApi.teacher.list(aty, pageIndex, paramsList, listHandler);
    }
    /**
     * Asks for the course tags that fill the tag panel, scoped to the learning language stored for
     * the current user.
     */
    public void requestType(){
        // A missing user row leaves language null, and then the type request is sent without a
        // language.
        UserModel model=new Select().from(UserModel.class).where("userid = ?", AppContext.getUid()).executeSingle();
        String language=null;
        if (model!=null){
            language=model.learn_language_id;
        }
        if (language!=null){
            HttpApi.teacher.type(this,language,thandler);
        }else{
            HttpApi.teacher.type(this,thandler);
        }
    }



    private String courseName;


    private SearchView mSearchView;

    private String searchContext;

    private FrameLayout topBarCenterLayout;



    @Override
    public void loadMore() {
        pageIndex++;
        paramsList.put("page", pageIndex);
        requestDataNew();
    }
    @Override
    public void onRefresh() {
        pageIndex=0;
        paramsList.put("page",pageIndex);
        requestDataNew();
    }

    @Override
    public void rightButton(View v) {
        super.rightButton(v);
        finish();
    }
}
