/*
 * Builds the form parameters for each circle endpoint and posts them through ApiHttpClient with
 * the caller's handler. The request runs asynchronously and the result comes back only through
 * that handler. Each method is a single POST to a relative path. publish is a shortcut that fills
 * Newpublish's many arguments. Paging methods send the page number exactly as given.
 */
package com.tallelio.api.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.api.ApiHttpClient;

/**
 * The circle: themes, topics, comments, likes and notices.
 */
public class CircleRequest {

	//圈子分类
	public void themeList(Context ctx, AsyncHttpResponseHandler res) {
		// Sent with an empty parameter set.
		RequestParams params = new RequestParams();
		String url = "circle/theme_list";
		ApiHttpClient.post(ctx, url, params, res);
	}

	//分类下的话题列表
	public void circleNewList(Context ctx, String uid, String themeId, int page,
			AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("theme_id", themeId);
		params.put("page", page);
		// theme_id picks the theme's topics, and page picks the slice of them.
		String url = "circle/topic_list";
		ApiHttpClient.post(ctx, url, params, res);
	}

	//话题详情
	public void circleDetail(Context ctx, String uid, String topicId,
			AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("topic_id", topicId);
		String url = "circle/topic_detail";
		ApiHttpClient.post(ctx, url, params, res);
	}

	//评论列表
	public void commentList(Context ctx, String uid, String topicId, int page,
			AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("topic_id", topicId);
		params.put("page", page);
		String url = "circle/comment_list";
		ApiHttpClient.post(ctx, url, params, res);
	}

	//评论、回复
	public void commentCircle(Context ctx, RequestParams params, AsyncHttpResponseHandler res) {
		String url = "circle/comment";
		ApiHttpClient.post(ctx, url, params, res);
	}

	//点赞 type 1 话题 2 评论
	public void like(Context ctx, String uid, String targetId, String id, int type,
			AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("target_id", targetId);
		params.put("id", id);
		// type is sent as a number, and the same call covers both kinds of target.
		params.put("type", type);
		String url = "circle/like";
		ApiHttpClient.post(ctx, url, params, res);
	}

	//删除话题
	public void deleteTopic(Context ctx, String uid, String topicId, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("topic_id", topicId);
		String url = "circle/delete_topic";
		ApiHttpClient.post(ctx, url, params, res);
	}

	//发布、修改话题
	public void Newpublish(Context ctx, String uid, String title, String content, String soundUrl,
			int recordTime, String topicId, String img1, String img2, String img3, String img4,
			String img5, String img6, String img7, String img8, String img9, String themeId,
			AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("title", title);
		params.put("content", content);
		params.put("voice_url", soundUrl);
		params.put("voice_time", recordTime);
		params.put("topic_id", topicId);
		// The nine image arguments go out in order as img_url1 to img_url9. An argument's position
		// fixes its number, and empty strings are sent as well.
		String[] images = {img1, img2, img3, img4, img5, img6, img7, img8, img9};
		for (int i = 0; i < images.length; i++) {
			params.put("img_url" + (i + 1), images[i]);
		}
		// theme_id is sent after the images and can be empty, as publish sends it.
		params.put("theme_id", themeId);
		String url = "circle/publish";
		ApiHttpClient.post(ctx, url, params, res);
	}

	//发布话题（一张图片）
	public void publish(Context ctx, String uid, String title, String content, String soundUrl,
			int recordTime, String imageUrl, AsyncHttpResponseHandler res) {
		// Puts the one image in slot 1 and sends topic_id, the other eight slots and theme_id as
		// empty strings.
		Newpublish(ctx, uid, title, content, soundUrl, recordTime, "", imageUrl, "", "", "", "", "",
				"", "", "", "", res);
	}

	//某人的话题
	public void circleSpecial(Context ctx, String uid, int page, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("page", page);
		// Takes a uid and a page, like the notice lists below.
		String url = "circle/user_topic_list";
		ApiHttpClient.post(ctx, url, params, res);
	}

	//某人的跟读
	public void circlePrivate(Context ctx, String uid, int page, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("page", page);
		String url = "circle/user_follow_list";
		ApiHttpClient.post(ctx, url, params, res);
	}

	//我收到的赞
	public void likeList(Context ctx, String uid, int page, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("page", page);
		// Likes and comments addressed to this uid come from two separate endpoints with the same
		// parameters.
		String url = "circle/like_notice_list";
		ApiHttpClient.post(ctx, url, params, res);
	}

	//我收到的评论
	public void followNoticeList(Context ctx, String uid, int page, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("page", page);
		String url = "circle/comment_notice_list";
		ApiHttpClient.post(ctx, url, params, res);
	}
}
