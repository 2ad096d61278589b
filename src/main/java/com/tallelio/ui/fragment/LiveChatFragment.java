/*
 * Shows a live room's chat as rows: the history is loaded when the view is built, and new messages
 * posted on EventBus as RtmpEvent are appended to it. Both paths go through addMessage, which
 * builds a row with the keys the adapter reads and then scrolls to the last row. The fragment
 * registers with EventBus in initView and unregisters in onDestroy.
 */
package com.tallelio.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.Bind;

import com.loopj.android.http.RequestParams;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.SerializableRequestParams;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseFragment;
import com.tallelio.event.RtmpEvent;
import com.tallelio.ui.adapter.LiveChatAdapter;
import com.tallelio.util.TLog;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveChatFragment extends BaseFragment {

    @Bind(R.id.listView)
    ListView listView;

    LiveChatAdapter adapter;
    int page;
    RequestParams paramsList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live_chat;
    }

    @Override
    protected void initView(View view) {
        TLog.log("LiveChatFragment==============");
        // From here until onDestroy, onEventMainThread receives RtmpEvent posts on the main
        // thread.
        EventBus.getDefault().register(this);
        paramsList = new RequestParams();

        adapter = new LiveChatAdapter(getActivity());
        listView.setAdapter(adapter);
        requestData();
    }

    /**
     * Loads the room's chat history (the course of the live screen that holds this fragment) and
     * shows it as rows.
     */
    public void requestData() {
        // The room is named by the course_no extra of the activity holding this fragment, not by
        // paramsList.
        String courseNo = getActivity().getIntent().getStringExtra("course_no");
        HttpApi.groupChat.chatHistoryList(getActivity(), courseNo, "1", "", "", new ApiJsonResponse() {
            @Override
            public void onApiSuccess(JSONArray response) {
                // Rows are appended in the server's order, each through addMessage, after whatever
                // rows are already shown.
                for (int i = 0; i < response.length(); i++) {
                    JSONObject row = response.optJSONObject(i);
                    addMessage(row.optString("image_url"), row.optString("sender_name"), row.optString("content"));
                }
            }
        });
    }

    public static LiveChatFragment newInstance() {
        LiveChatFragment f = new LiveChatFragment();
        return f;
    }

    public static LiveChatFragment newInstance(SerializableRequestParams params) {
        LiveChatFragment f = new LiveChatFragment();

        Bundle args = new Bundle();
        args.putSerializable("params", params);

        f.setArguments(args);

        return f;
    }


    public void setParams(SerializableRequestParams params) {
        if (params != null) {
            this.paramsList = params.getParams();
            // The history is fetched again and appended after the rows already shown.
            requestData();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(RtmpEvent event) {
        // Only events of type 1001 whose targetId begins with "gg" become rows; all others are
        // ignored.
        if (event.type == 1001 && event.targetId.startsWith("gg")) {
            addMessage(event.sendIcon, event.sendName, event.content);
        }
    }

    public void addMessage(String icon, String name, String content) {
        // JSONObject.put declares the checked JSONException, hence the catch; on failure the
        // message is dropped and only a stack trace is printed.
        try {
            JSONObject obj = new JSONObject();
            obj.put("image_url", icon);
            obj.put("sender_name", name);
            obj.put("content", content);
            adapter.addDataSource(obj);
            scrollMyListViewToBottom();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void scrollMyListViewToBottom() {
        if (listView != null) {
            // Posted so the selection runs after the current main-thread work, when the count
            // includes the new row; both fields are checked again because the view may be unbound
            // by then.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    // Select the last row so it will scroll into view...
                    if (listView != null && adapter != null)
                        listView.setSelection(adapter.getCount() - 1);
                }
            });
        }
    }
}
