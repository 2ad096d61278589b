/*
 * Shows a paged list of the user's courses for one state string given as an argument, with
 * pull-to-refresh, load-more and an error layout. initView wires the listeners and the adapter,
 * then makes the first request. requestData sends the state and pageIndex to the course list API,
 * and listHandler either replaces the rows (page 0) or appends them. pageIndex is the state they
 * share: loadMore raises it, onRefresh resets it and a failed load-more lowers it again. Tapping
 * an item opens a chat screen, or fetches the course's details and opens the live player.
 */
package com.tallelio.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Bind;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseFragment;
import com.tallelio.ui.activity.LivePlayerActivity;
import com.tallelio.ui.activity.TalkActivity;
import com.tallelio.ui.adapter.MyCourseAdapter;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.LoadMoreListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCourseFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {

	@Bind(R.id.swipe_ly)
	SwipeRefreshLayout swRefreshLayout;
	@Bind(R.id.listView)
	LoadMoreListView listView;
	@Bind(R.id.error_layout)
	EmptyLayout mErrorLayout;

	MyCourseAdapter adapter;

	/**
	 * One handler serves every page request, so what it does with a response depends on pageIndex
	 * at the moment the response arrives.
	 */
	private final ApiJsonResponse listHandler = new ApiJsonResponse() {

		@Override
		public void onFinish() {
			// Ends the refresh spinner started by onRefresh.
			swRefreshLayout.setRefreshing(false);
		}

		@Override
		public void onApiFailure(int code, String msg) {
			showToast(msg);
			// A failed load-more undoes the increment from loadMore, so the same page is asked for
			// next time. For example, page 2 fails, pageIndex drops back to 1, and the next
			// loadMore requests 2 again. onLoadComplete releases the list's loading state either
			// way.
			if (pageIndex > 0) {
				pageIndex--;
				listView.onLoadComplete();
			}
			// Type 1 is set only when nothing is listed, so rows already shown stay visible after
			// a failed load-more.
			if (adapter.getCount() == 0) {
				mErrorLayout.setErrorType(1);
			}
		}

		@Override
		public void onApiSuccess(JSONArray response) {
			// Type 3 is set only when the list is empty and the reply adds nothing; an empty reply
			// to a later page still takes the append branch.
			if (adapter.getCount() == 0 && response.length() == 0) {
				mErrorLayout.setErrorType(3);
			} else {
				// Page 0 comes from the first load, a refresh or a retry and replaces all rows;
				// later pages are appended.
				if (pageIndex == 0) {
					adapter.setDataSource(response);
					adapter.notifyDataSetChanged();
				} else {
					if (response.length() == 0) {
					}
					adapter.addDataSource(response);
					listView.onLoadComplete();
				}
				// Type 4 is set after every success that leaves or adds rows.
				mErrorLayout.setErrorType(4);
			}
		}
	};
	/**
	 * Zero-based page number sent with each request; it starts at 0.
	 */
	int pageIndex;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_course;
	}

	@Override
	protected void initView(View rootView) {

		listView.setLoadMoreListen(this);
		swRefreshLayout.setOnRefreshListener(this);

		// The adapter must exist before the first response, since listHandler reads its count.
		adapter = new MyCourseAdapter(aty);
		listView.setAdapter(adapter);
		adapter.setOnCourseItemClickListener(new MyCourseAdapter.OnCourseItemClickListener() {

			@Override
			public void onGoMessage(View view, int position) {
				// position indexes the adapter's JSONArray; the teacher's id, name and avatar go
				// to TalkActivity under the keys "uid", "name" and "avatar".
				JSONObject json = adapter.getDataSource().optJSONObject(
						position);
				Intent intent = new Intent(aty, TalkActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("uid", json.optString("teacher_id"));
				bundle.putString("name", json.optString("name"));
				bundle.putString("avatar",
						json.optString("profile_image_url"));
				intent.putExtras(bundle);
				startActivity(intent);
			}

			@Override
			public void onGoPlayback(View view, int position) {
				// Only course_no is taken from the list row; every extra for the player comes from
				// the fresh course info returned by showLiveCourseInfo.
				String course_no = adapter.getDataSource().optJSONObject(position).optString("course_no");

				HttpApi.live.showLiveCourseInfo(getActivity(),
						AppContext.getUid(), course_no, new ApiJsonResponse() {
							@Override
							public void onApiSuccess(JSONObject json) {
								Intent intent = new Intent(aty, LivePlayerActivity.class);
								intent.putExtra("uid", json.optString("uid"));
								intent.putExtra("name", json.optString("name"));
								intent.putExtra("avatar", json.optString("profile_image_url"));
								intent.putExtra("url", json.optString("detail_url"));
								intent.putExtra("share_url", json.optString("share_url"));
								intent.putExtra("enrollment_state", json.optString("enrollment_state"));
								intent.putExtra("live_state", json.optString("live_state"));
								intent.putExtra("course_no", json.optString("course_no"));
								// A missing or null fee, as for a free course, is passed on as
								// 0.
								intent.putExtra("course_fee", Float.valueOf((float) json.optDouble("course_fee", 0)));
								intent.putExtra("discount_fee", Float.valueOf((float) json.optDouble("discount_fee", 0)));
								intent.putExtra("shareImage", json.optString("pic_url_1"));
								intent.putExtra("course_name", json.optString("course_name"));
								intent.putExtra("roomId", json.optString("room_id"));
								intent.putExtra("live_start_time", json.optString("live_start_time"));
								intent.putExtra("live_end_time", json.optString("live_end_time"));
								intent.putExtra("rtmp_ds_url", json.optString("rtmp_ds_url"));
								// The player gets the array as JSON text, or "" when it is missing
								// or empty; for example, ["a","b"] becomes the string ["a","b"].
								JSONArray array = json.optJSONArray("playback_urls");
								String playbackUrl="";
								if (array != null && array.length() > 0)
									playbackUrl  = array.toString();
								intent.putExtra("playback_url", playbackUrl);
								startActivity(intent);
							}
						});
			}

			@Override
			public void onGoLive(View view, int position) {

				// Sends the same request and fills the same extras as onGoPlayback; only the item
				// control that triggers it differs.
				String course_no = adapter.getDataSource().optJSONObject(position).optString("course_no");
				HttpApi.live.showLiveCourseInfo(getActivity(),
						AppContext.getUid(),  course_no, new ApiJsonResponse() {

							@Override
							public void onApiSuccess(JSONObject json) {

								Intent intent = new Intent(aty, LivePlayerActivity.class);
								intent.putExtra("uid", json.optString("uid"));
								intent.putExtra("name", json.optString("name"));
								intent.putExtra("avatar", json.optString("profile_image_url"));
								intent.putExtra("url", json.optString("detail_url"));
								intent.putExtra("share_url", json.optString("share_url"));
								intent.putExtra("enrollment_state", json.optString("enrollment_state"));
								intent.putExtra("live_state", json.optString("live_state"));
								intent.putExtra("course_no", json.optString("course_no"));
								// As in onGoPlayback, a missing or null fee is passed on as 0.
								intent.putExtra("course_fee", Float.valueOf((float) json.optDouble("course_fee", 0)));
								intent.putExtra("discount_fee", Float.valueOf((float) json.optDouble("discount_fee", 0)));
								intent.putExtra("shareImage", json.optString("pic_url_1"));
								intent.putExtra("course_name", json.optString("course_name"));
								intent.putExtra("roomId", json.optString("room_id"));
								intent.putExtra("live_start_time", json.optString("live_start_time"));
								intent.putExtra("live_end_time", json.optString("live_end_time"));
								intent.putExtra("rtmp_ds_url", json.optString("rtmp_ds_url"));
								JSONArray array = json.optJSONArray("playback_urls");
								String playbackUrl="";
								if (array != null && array.length() > 0)
									playbackUrl  = array.toString();
								intent.putExtra("playback_url", playbackUrl);
								startActivity(intent);
							}
						});
			}
		});

		mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type 2 is set while retrying, and the retry asks for the current pageIndex.
				mErrorLayout.setErrorType(2);
				requestData();
			}
		});
		// Requested last, after the adapter and the listeners that listHandler relies on exist.
		requestData();
	}

	public void requestData() {
		// Reads "state" from the arguments, so the fragment needs the arguments that newInstance
		// sets.
		String state = getArguments().getString("state");
		HttpApi.courseSystemList.stateList(aty, AppContext.getUid(),
				state, pageIndex, listHandler);
	}

	@Override
	public void loadMore() {
		// Raised before the request and lowered again when a load-more fails.
		pageIndex += 1;
		requestData();
	}

	@Override
	public void onRefresh() {
		swRefreshLayout.setRefreshing(true);
		// Resetting to 0 makes listHandler replace the rows instead of appending them.
		pageIndex = 0;
		requestData();
	}


	/**
	 * Stores the course state that requestData sends with every page request.
	 */
	public static MyCourseFragment newInstance(String courseState) {
		MyCourseFragment tab = new MyCourseFragment();
		Bundle args = new Bundle();
		args.putString("state", courseState);
		tab.setArguments(args);
		return tab;
	}

}
