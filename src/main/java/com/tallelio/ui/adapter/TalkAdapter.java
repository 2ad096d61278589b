/*
 * Binds a list of chat messages to list rows, choosing one of seventeen row types per message from
 * its numeric type code and, for some codes, whether the message was sent from this side. getView
 * asks getItemViewType for the row type and hands off to a binder for that type, which inflates or
 * reuses a row and fills in its content. getView then adds the parts most rows share: a timestamp,
 * the avatar and the send-state icons. Each row keeps its view holder as its main tag and its
 * click handlers under keyed tags, so a recycled row only needs the position and callback on those
 * handlers updated. Every handler passes events to the single OnChatItemClickListener set on the
 * adapter.
 */
package com.tallelio.ui.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Spannable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tallelio.AppConfig;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.chat.InputHelper;
import com.tallelio.db.MessageModel;
import com.tallelio.ui.activity.TalkActivity;
import com.tallelio.ui.activity.TalkActivity.OnChatItemClickListener;
import com.tallelio.util.AppUtil;
import com.tallelio.util.StringUtil;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ListView adapter over MessageModel rows. It uses several view types, so convertView is only
 * ever a row that was built for the same type.
 */
public class TalkAdapter extends BaseAdapter
{

	/**
	 * Row-type ids returned by getItemViewType. A RIGHT id is chosen when mode.isSend() is true
	 * and a LEFT id when it is false, and getView maps each id to its own right or left layout.
	 */
	private static final int VIEWTYPE_TEXT_RIGHT = 1;
	private static final int VIEWTYPE_TEXT_LEFT = 2;
	private static final int VIEWTYPE_IMAGE_RIGHT = 3;
	private static final int VIEWTYPE_IMAGE_LEFT = 4;
	private static final int VIEWTYPE_SOUND_RIGHT = 5;
	private static final int VIEWTYPE_SOUND_LEFT = 6;
	private static final int VIEWTYPE_INVITE_RIGHT = 7;
	private static final int VIEWTYPE_INVITE_LEFT = 8;
	private static final int VIEWTYPE_LESSON_RIGHT = 9;
	private static final int VIEWTYPE_LESSON_LEFT = 10;
	/**
	 * These row types, down to RECALL, are chosen from the message type code alone, so there is no
	 * left or right variant.
	 */
	private static final int VIEWTYPE_CHARGELESSON = 11;
	private static final int VIEWTYPE_LAERNHISTORY = 12;
	private static final int VIEWTYPE_TEACH_LIB = 13;
	private static final int VIEWTYPE_REWARD = 14;
	private static final int VIEWTYPE_TRANS = 15;
	private static final int VIEWTYPE_RECALL = 16;

	/**
	 * ListView requires every getItemViewType result to fall in 0..count-1. The ids here run from
	 * 0 (UNDEFINED) to 16 (RECALL), which is why the count is 17 and not 16.
	 */
	private static final int VIEWTYPE_COUNT = 17;
	/**
	 * Returned for any type code that getItemViewType does not recognise. getView then binds it to
	 * the plain undefined layout.
	 */
	private static final int VIEWTYPE_UNDEFINED = 0;
	private final Context cxt;
	/**
	 * Display options for chat pictures. The error image is shown while loading, on failure and
	 * for an empty uri. Results are cached in memory and on disk and decoded as RGB_565. The view
	 * is reset before each load, so a recycled row does not briefly show the old picture.
	 */
	DisplayImageOptions imageOptions;
	/**
	 * The same setup as imageOptions, but with the default head icon as the placeholder. getView
	 * uses it for every avatar.
	 */
	DisplayImageOptions headerOptions;

	/**
	 * Backing list for the adapter. getCount, getItem and every binder index into it by position,
	 * so positions stay valid only while this list is changed together with notifyDataSetChanged.
	 */
	protected List<MessageModel> data = new ArrayList<>();

	public TalkAdapter(Context cxt)
	{
		this.cxt = cxt;
		// showImageForEmptyUri is set twice with the same resource. The second call replaces the
		// first, so there is no change in effect.
		imageOptions = new DisplayImageOptions.Builder().showStubImage(R.mipmap.load_img_error).showImageForEmptyUri(R.mipmap.load_img_error)
				.showImageOnLoading(R.mipmap.load_img_error).showImageOnFail(R.mipmap.load_img_error).showImageForEmptyUri(R.mipmap.load_img_error)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();

		// Built the same way as imageOptions, only with a different placeholder resource.
		headerOptions = new DisplayImageOptions.Builder().showStubImage(R.mipmap.icon_head).showImageForEmptyUri(R.mipmap.icon_head).showImageOnLoading(R.mipmap.icon_head)
				.showImageOnFail(R.mipmap.icon_head).showImageForEmptyUri(R.mipmap.icon_head).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true).build();

	}

	public String studentId;
	public String teacherId;

	/**
	 * getView uses studentAvatar for every sent message and teacherAvatar for every received one.
	 * Both must be set before rows are bound, or the avatars load from a null uri and show the
	 * placeholder.
	 */
	public String studentAvatar;
	public String teacherAvatar;
	/**
	 * teacherName is put at the front of the learn-history label. If it is unset, string
	 * concatenation prints the word null.
	 */
	public String studentName;
	public String teacherName;

	/**
	 * The listener is copied into each row's handlers only when that row is bound. Setting it
	 * after rows are on screen affects them only once they are bound again.
	 */
	public void setOnChatItemClickListener(TalkActivity.OnChatItemClickListener listener)
	{
		this.listener = listener;
	}

	private TalkActivity.OnChatItemClickListener listener;

	/**
	 * Returns the live list and not a copy, so changes a caller makes to it need
	 * notifyDataSetChanged before the list view shows them.
	 */
	public List<MessageModel> getDataSource()
	{
		return data;
	}

	/**
	 * Keeps the caller's list object as the data source, so the caller and the adapter share it
	 * from then on.
	 */
	public void setDataSource(List<MessageModel> list)
	{
		data = list;
		notifyDataSetChanged();
	}

	/**
	 * Appends to whatever list is current, which may be a list passed in earlier through
	 * setDataSource.
	 */
	public void addDataSource(List<MessageModel> list)
	{
		data.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Adds one message at the end and refreshes the list straight away, so every visible row is
	 * bound again.
	 */
	public void addDataSource(MessageModel mode)
	{
		data.add(mode);
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the position itself, so ids are not stable when messages are inserted above
		// existing ones.
		return position;
	}

	/**
	 * Maps a message to a row type by comparing its type code against fixed values. Any code not
	 * listed leaves the type at VIEWTYPE_UNDEFINED.
	 */
	@Override
	public int getItemViewType(int position)
	{
		MessageModel mode = data.get(position);
		boolean isSend = mode.isSend();

		int type = VIEWTYPE_UNDEFINED;

		// Example: a message with type 1002 whose isSend() is true gives VIEWTYPE_IMAGE_RIGHT (3).
		// The same code with isSend() false gives VIEWTYPE_IMAGE_LEFT (4).
		if (mode.type == 1001)
		{
			type = isSend ? VIEWTYPE_TEXT_RIGHT : VIEWTYPE_TEXT_LEFT;
		}
		else if (mode.type == 1002)
		{

			type = isSend ? VIEWTYPE_IMAGE_RIGHT : VIEWTYPE_IMAGE_LEFT;
		}
		else if (mode.type == 1003)
		{

			type = isSend ? VIEWTYPE_SOUND_RIGHT : VIEWTYPE_SOUND_LEFT;
		}
		else if (mode.type == 1008)
		{
			type = isSend ? VIEWTYPE_INVITE_RIGHT : VIEWTYPE_INVITE_LEFT;
		}
		else if (mode.type == 1009)
		{
			type = isSend ? VIEWTYPE_LESSON_RIGHT : VIEWTYPE_LESSON_LEFT;
		}
		else if (mode.type == 1010)
		{
			// From here on, the branches ignore isSend, so sent and received messages of these
			// codes use the same row type.
			type = VIEWTYPE_CHARGELESSON;
		}
		else if (mode.type == 1024)
		{
			type = VIEWTYPE_LAERNHISTORY;
		}
		else if (mode.type == 1007)
		{
			type = VIEWTYPE_TEACH_LIB;
		}
		else if (mode.type == 1026)
		{
			type = VIEWTYPE_REWARD;
		}
		else if (mode.type == 1025)
		{
			type = VIEWTYPE_TRANS;
		}
		else if (mode.type == 1029)
		{
			type = VIEWTYPE_RECALL;
		}

		return type;
	}

	@Override
	public int getViewTypeCount()
	{
		return VIEWTYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The message is looked up here as well, because the date and send-state steps after the
		// switch need its timestamps and state.
		MessageModel mode = data.get(position);
		View convertView2 = null;
		int type = getItemViewType(position);

		// Each case passes the layout for its row type. Because getItemViewType decides the case,
		// a reused convertView always holds the holder class that this binder casts it to.
		switch (type)
		{
		case VIEWTYPE_TEXT_LEFT:
			convertView2 = getViewHolderText(position, convertView, parent, R.layout.item_talk_text_left);
			break;
		case VIEWTYPE_TEXT_RIGHT:
			convertView2 = getViewHolderText(position, convertView, parent, R.layout.item_talk_text_right);
			break;
		case VIEWTYPE_IMAGE_LEFT:
			convertView2 = getViewHolderImage(position, convertView, parent, R.layout.item_talk_image_left);
			break;
		case VIEWTYPE_IMAGE_RIGHT:
			convertView2 = getViewHolderImage(position, convertView, parent, R.layout.item_talk_image_right);

			break;
		case VIEWTYPE_SOUND_LEFT:
			convertView2 = getViewHolderSound(position, convertView, parent, R.layout.item_talk_sound_left);

			break;
		case VIEWTYPE_SOUND_RIGHT:
			convertView2 = getViewHolderSound(position, convertView, parent, R.layout.item_talk_sound_right);

			break;
		case VIEWTYPE_INVITE_LEFT:
			// Received and sent invitations use different binders. The two differ only in how many
			// seconds must pass before the label switches to the timed-out text.
			convertView2 = getViewHolderAcceptInvate(position, convertView, parent, R.layout.item_talk_charing_isstart_left);
			break;
		case VIEWTYPE_INVITE_RIGHT:
			convertView2 = getViewHolderSendInvate(position, convertView, parent, R.layout.item_talk_charing_isstart_right);
			break;
		case VIEWTYPE_LESSON_LEFT:
			convertView2 = getViewHolderBeginLesson(position, convertView, parent, R.layout.item_talk_charing_start_left);
			break;
		case VIEWTYPE_LESSON_RIGHT:
			convertView2 = getViewHolderBeginLesson(position, convertView, parent, R.layout.item_talk_charing_start_right);
			break;
		case VIEWTYPE_CHARGELESSON:
			convertView2 = getViewHolderEndLesson(position, convertView, parent, R.layout.item_talk_charing_end);
			break;
		case VIEWTYPE_LAERNHISTORY:
			convertView2 = getViewHolderLearnHistory(position, convertView, parent, R.layout.item_talk_learn_history);
			break;
		case VIEWTYPE_TEACH_LIB:
			convertView2 = getViewHolderTeachLib(position, convertView, parent, R.layout.item_talk_teach_lib);
			break;
		case VIEWTYPE_REWARD:
			// The reward and translation rows always use their right-hand layouts, whatever the
			// message direction.
			convertView2 = getViewHolderReward(position, convertView, parent, R.layout.item_talk_reward_right);
			break;
		case VIEWTYPE_TRANS:
			convertView2 = getViewHolderTrans(position, convertView, parent, R.layout.item_talk_trans_right);
			break;
		case VIEWTYPE_RECALL:
			convertView2 = getViewHolderReCall(position, convertView, parent, R.layout.item_talk_recall);
			break;

		// Unknown types still get a row whose holder has every ViewHolderBase field filled in, so
		// the shared steps below can run on it.
		default:
			convertView2 = getViewUnDefined(position, convertView, parent, R.layout.item_talk_undefined);
			break;
		}

		// Every holder class extends ViewHolderBase, so this cast holds for all row types. It
		// gives access to the fields shared by every layout.
		ViewHolderBase holder = (ViewHolderBase) convertView2.getTag();

		// created_at is used as epoch milliseconds, and StringUtil formats it as the row's date
		// label.
		Date date = new Date(mode.created_at);
		holder.tv_date.setText(StringUtil.friendly_time3(date));

		// The date is hidden first so that a recycled row which showed a date does not keep
		// showing it. It is made visible again only when the gap rule below holds.
		holder.tv_date.setVisibility(View.GONE);

		// The first row has no earlier message to compare with, so it never shows a date.
		if (position > 0)
		{
			MessageModel pmode = data.get(position - 1);
			// Gaps to the message above, measured both on local creation time and on server time
			// in milliseconds.
			long localtime = mode.local_create_at - pmode.local_create_at;
			long servertime = mode.created_at - pmode.created_at;

			if (mode.isSend())
			{
				// A sent message with state 3 is still being sent, and its row never shows the
				// date. The existing note says the same.
				if (mode.state != 3)
				{ // 发送中不显示
					
					// 3 * 60 * 1000 = 180000 ms, which is three minutes. Example: if the previous
					// message has created_at 10:00:00 and this one 10:04:00, the server gap is
					// 240000 ms, so the date is shown, even when the local gap is smaller.
					if (localtime > 3 * 60 * 1000 || servertime > 3 * 60 * 1000)
					{
						holder.tv_date.setVisibility(View.VISIBLE);
					}
				}
			}
			else{
				if (localtime > 3 * 60 * 1000 || servertime > 3 * 60 * 1000)
				{
					holder.tv_date.setVisibility(View.VISIBLE);
				}
			}
		}

		// Recall rows are skipped here because ViewHolderReCall fills in only tv_date and
		// tv_chatcontent. The avatar, fail icon and progress fields would be null.
		if (type != VIEWTYPE_RECALL)
		{
			if (mode.isSend())
			{
				// Sent messages show the student avatar and received ones the teacher avatar. That
				// split assumes this side of the chat is the student.
				ImageLoader.getInstance().displayImage(studentAvatar, holder.img_avatar, headerOptions);
			}
			else
			{
				ImageLoader.getInstance().displayImage(teacherAvatar, holder.img_avatar, headerOptions);
			}

			// The avatar handler is created once per row and stored under the avatar view's id as
			// a keyed tag. setTag(int, Object) needs an application resource id as its key, which
			// is why a view id is used. Later binds reuse the handler and only update its fields.
			OnAvatarClick onAvatarClick = null;

			if (convertView2.getTag(holder.img_avatar.getId()) == null)
			{
				onAvatarClick = new OnAvatarClick();
				holder.img_avatar.setOnClickListener(onAvatarClick);
				convertView2.setTag(holder.img_avatar.getId(), onAvatarClick);
			}
			else
			{
				onAvatarClick = (OnAvatarClick) convertView2.getTag(holder.img_avatar.getId());
			}

			// The callback and position are set again on every bind, since a recycled row may now
			// show a different message.
			onAvatarClick.setCallback(this.listener);
			onAvatarClick.setPosition(position);

			OnReSendClick sendfail = null;

			// The resend handler follows the same create-once, update-each-bind pattern, keyed by
			// the fail icon's id.
			if (convertView2.getTag(holder.img_sendfail.getId()) == null)
			{
				sendfail = new OnReSendClick();
				holder.img_sendfail.setOnClickListener(sendfail);
				convertView2.setTag(holder.img_sendfail.getId(), sendfail);
			}
			else
			{
				sendfail = (OnReSendClick) convertView2.getTag(holder.img_sendfail.getId());
			}
			sendfail.setCallback(this.listener);
			sendfail.setPosition(position);

			// State 1 hides both indicators, state 2 shows the fail icon, and state 3 shows the
			// progress spinner. Any other value leaves both indicators as the row last set them.
			switch (mode.state)
			{
			case 1:

				holder.progress.setVisibility(View.GONE);
				holder.img_sendfail.setVisibility(View.GONE);

				break;

			case 2:
				holder.progress.setVisibility(View.GONE);
				holder.img_sendfail.setVisibility(View.VISIBLE);

				break;

			case 3:

				holder.progress.setVisibility(View.VISIBLE);
				holder.img_sendfail.setVisibility(View.GONE);
				break;
			}
		}

		return convertView2;
	}

	/**
	 * Binds a row for an unknown type code. It only builds or fetches the holder and writes no
	 * message content, so the row shows the layout's default text.
	 */
	public View getViewUnDefined(int position, View convertView, ViewGroup parent, int layoutId)
	{
		MessageModel mode = data.get(position);

		ViewHolderText holder = null;
		if (convertView == null)
		{

			convertView = View.inflate(cxt, layoutId, null);
			holder = new ViewHolderText();
			// These view ids are the same as in the other layouts, so the shared steps in getView
			// can find the avatar, date and state views.
			holder.layout_content = (RelativeLayout) convertView.findViewById(R.id.ly_sound);
			holder.img_avatar = (ImageView) convertView.findViewById(R.id.image);
			holder.img_sendfail = (ImageView) convertView.findViewById(R.id.chat_item_fail);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.chat_item_progress);
			holder.tv_date = (TextView) convertView.findViewById(R.id.chat_item_date);

			holder.tv_chatcontent = (TextView) convertView.findViewById(R.id.chat_item_content_text);
			convertView.setTag(holder);

		}
		else
		{

			holder = (ViewHolderText) convertView.getTag();

		}

		return convertView;

	}

	/**
	 * The annotation lets the method call APIs newer than the minimum SDK without lint errors. The
	 * body shown uses only standard view calls.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public View getViewHolderText(int position, View convertView, ViewGroup parent, int layoutId)
	{
		MessageModel mode = data.get(position);

		ViewHolderText holder;
		OnTextLongClick onTextLongClick;

		// On first inflation the holder and a long-click handler are made together. The handler is
		// stored under the content view's id, so a reused row can find it again.
		if (convertView == null)
		{
			convertView = View.inflate(cxt, layoutId, null);
			holder = new ViewHolderText();
			holder.layout_content = (RelativeLayout) convertView.findViewById(R.id.ly_sound);
			holder.img_avatar = (ImageView) convertView.findViewById(R.id.image);
			holder.img_sendfail = (ImageView) convertView.findViewById(R.id.chat_item_fail);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.chat_item_progress);
			holder.tv_date = (TextView) convertView.findViewById(R.id.chat_item_date);
			holder.tv_chatcontent = (TextView) convertView.findViewById(R.id.chat_item_content_text);
			holder.line = convertView.findViewById(R.id.line);
			holder.tv_chatcontent2 = (TextView) convertView.findViewById(R.id.chat_item_content_text2);
			convertView.setTag(holder);

			onTextLongClick = new OnTextLongClick();
			convertView.setTag(holder.tv_chatcontent.getId(), onTextLongClick);
			holder.tv_chatcontent.setOnLongClickListener(onTextLongClick);

		}
		else
		{
			holder = (ViewHolderText) convertView.getTag();
			onTextLongClick = (OnTextLongClick) convertView.getTag(holder.tv_chatcontent.getId());

		}

		// AppUtil turns the raw content into display text for this type code. InputHelper then
		// turns emoji markers into spans using the app resources.
		String text = AppUtil.getTalkContent(mode.content, mode.type);
		Spannable span = InputHelper.displayEmoji(AppContext.resources(), text);
		holder.tv_chatcontent.setText(span);

		// When transVisible is set, the divider and a second text view show mode.transText under
		// the original text. Otherwise both are hidden so a recycled row drops an earlier
		// translation.
		if (mode.transVisible)
		{
			holder.line.setVisibility(View.VISIBLE);
			holder.tv_chatcontent2.setVisibility(View.VISIBLE);
			holder.tv_chatcontent2.setText(mode.transText);
		}
		else
		{
			holder.line.setVisibility(View.GONE);
			holder.tv_chatcontent2.setVisibility(View.GONE);
		}

		// The position is set on every bind, so a long press reports the message currently shown
		// and not the one the row was first made for.
		onTextLongClick.setPosition(position);
		onTextLongClick.setCallback(this.listener);
		return convertView;
	}

	/**
	 * Binds an image message. The content is JSON with a data object holding image_width,
	 * image_height and relative_url.
	 */
	public View getViewHolderImage(int position, View convertView, ViewGroup parent, int layoutId)
	{
		MessageModel mode = this.data.get(position);

		ViewHolderImage holder;

		OnImageClick onImageClick;
		OnImageLongClick onImageLongClick;

		if (convertView == null)
		{
			convertView = View.inflate(cxt, layoutId, null);
			holder = new ViewHolderImage();
			holder.layout_content = (RelativeLayout) convertView.findViewById(R.id.ly_sound);
			holder.img_avatar = (ImageView) convertView.findViewById(R.id.image);
			holder.img_sendfail = (ImageView) convertView.findViewById(R.id.chat_item_fail);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.chat_item_progress);
			holder.tv_date = (TextView) convertView.findViewById(R.id.chat_item_date);
			holder.iv_chatcontent = (ImageView) convertView.findViewById(R.id.chat_item_content_image);

			onImageClick = new OnImageClick();
			// The click handler sits on the image view but is stored under the content layout's
			// id. The long-click handler is stored under that id plus 1000, so the two tags do not
			// collide on one row.
			convertView.setTag(holder.layout_content.getId(), onImageClick);
			holder.iv_chatcontent.setOnClickListener(onImageClick);

			onImageLongClick = new OnImageLongClick();
			holder.iv_chatcontent.setOnLongClickListener(onImageLongClick);
			convertView.setTag(holder.layout_content.getId() + 1000, onImageLongClick);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolderImage) convertView.getTag();
			onImageClick = (OnImageClick) convertView.getTag(holder.layout_content.getId());
			onImageLongClick = (OnImageLongClick) convertView.getTag(holder.layout_content.getId() + 1000);
		}

		// Starts as an empty string, so the logging and click setup after the try block still have
		// a value if parsing fails early.
		String avatar_url = "";
		try
		{
			JSONObject jobj = new JSONObject(mode.content);
			// optJSONObject returns null when data is missing, and the next line then throws. That
			// exception is caught by the general catch below, which leaves avatar_url empty.
			JSONObject jdata = jobj.optJSONObject("data");
			int width = jdata.optInt("image_width");
			int height = jdata.optInt("image_height");
			avatar_url = jdata.optString("relative_url");

			// The size read from the JSON is passed to the loader as the target size for decoding.
			// A missing field gives 0.
			ImageSize mImageSize = new ImageSize(width, height);

			final ViewHolderImage finalHolder = holder;

			if (!avatar_url.startsWith("http:") && !avatar_url.startsWith("https:"))
			{
				avatar_url = ImageDownloader.Scheme.FILE.wrap(avatar_url);
			}
			// Loaded through a callback rather than displayImage. The finished bitmap is placed on
			// the holder captured at bind time, only if the row still shows the same url.
			final String loadUrl = avatar_url;
			finalHolder.iv_chatcontent.setTag(loadUrl);
			// The error image is shown as a placeholder until onLoadingComplete puts the bitmap in
			// place. Any earlier image on a recycled row is replaced at once.
			finalHolder.iv_chatcontent.setImageResource(R.mipmap.load_img_error);
			ImageLoader.getInstance().loadImage(avatar_url, mImageSize, imageOptions, new SimpleImageLoadingListener()
			{

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{
					if (loadUrl.equals(finalHolder.iv_chatcontent.getTag()))
					{
						finalHolder.iv_chatcontent.setImageBitmap(loadedImage);
					}
				};
			});

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The width and height are the view's current layout size. They are 0 for a row that has
		// not been laid out yet.
		TLog.log("pos:" + position + " url:" + avatar_url + " " + holder.iv_chatcontent.getWidth() + "=" + holder.iv_chatcontent.getHeight());
		avatar_url = avatar_url.replaceAll("file://", "");
		onImageClick.setCallback(this.listener);
		onImageClick.setName(avatar_url);
		onImageClick.setPosition(position);

		onImageLongClick.setPosition(position);
		onImageLongClick.setCallback(this.listener);

		return convertView;
	}

	/**
	 * Binds a voice message. The content is JSON with a time field in seconds, which sets both the
	 * label and the width of the bubble.
	 */
	public View getViewHolderSound(int position, View convertView, ViewGroup parent, int layoutId)
	{
		MessageModel mode = data.get(position);

		ViewHolderSound holder;

		OnSoundClick onSoundClick;
		OnSoundLongClick onSoundLongClick;

		if (convertView == null)
		{
			convertView = View.inflate(cxt, layoutId, null);
			holder = new ViewHolderSound();
			holder.layout_content = (RelativeLayout) convertView.findViewById(R.id.sound_view);
			holder.img_avatar = (ImageView) convertView.findViewById(R.id.image);
			holder.img_sendfail = (ImageView) convertView.findViewById(R.id.chat_item_fail);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.chat_item_progress);
			holder.tv_date = (TextView) convertView.findViewById(R.id.chat_item_date);
			holder.unreadView = convertView.findViewById(R.id.chat_item_unread);
			holder.tv_time = (TextView) convertView.findViewById(R.id.sound_time);

			// Click and long-click handlers both go on the bubble layout and are stored under its
			// id and its id plus 1000.
			onSoundClick = new OnSoundClick();
			convertView.setTag(holder.layout_content.getId(), onSoundClick);
			holder.layout_content.setOnClickListener(onSoundClick);

			onSoundLongClick = new OnSoundLongClick();
			convertView.setTag(holder.layout_content.getId() + 1000, onSoundLongClick);
			holder.layout_content.setOnLongClickListener(onSoundLongClick);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolderSound) convertView.getTag();
			onSoundClick = (OnSoundClick) convertView.getTag(holder.layout_content.getId());
			onSoundLongClick = (OnSoundLongClick) convertView.getTag(holder.layout_content.getId() + 1000);
		}

		try
		{
			JSONObject jobj = new JSONObject(mode.content);
			int time = jobj.optInt("time");
			// Shows the duration with a trailing double-quote mark. For example, 12 seconds is
			// shown as 12".
			holder.tv_time.setText(time + "\"");

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.layout_content.getLayoutParams();
			// The bubble width grows by 3 dp per second from an 80 dp base and is capped at 200
			// dp. For example, 10 s gives 110 dp and 50 s gives 230 dp, which is capped to 200 dp.
			// The cap is reached at 40 s.
			params.width = (int) TDevice.dpToPixel(80 + 3 * time);
			params.width = Math.min(params.width, (int) TDevice.dpToPixel(200));
			holder.layout_content.setLayoutParams(params);

			onSoundClick.setCallback(listener);
			onSoundClick.setPosition(position);

			onSoundLongClick.setCallback(listener);
			onSoundLongClick.setPosition(position);

			// The unread dot follows mode.sound_unread on every bind, so it must be set both ways
			// for recycled rows.
			if (mode.sound_unread)
			{
				holder.unreadView.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.unreadView.setVisibility(View.GONE);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			TLog.log("json解析失败:" + mode.getId() + " " + mode.content);
		}

		return convertView;
	}

	/**
	 * Binds a received invitation. The label depends on how old the message is locally and on its
	 * stored expire_time.
	 */
	public View getViewHolderAcceptInvate(int position, View convertView, ViewGroup parent, int layoutId)
	{
		MessageModel mode = data.get(position);

		ViewHolderInvite holder;

		if (convertView == null)
		{
			convertView = View.inflate(cxt, layoutId, null);
			holder = new ViewHolderInvite();
			holder.layout_content = (ViewGroup) convertView.findViewById(R.id.ly_sound);
			holder.img_avatar = (ImageView) convertView.findViewById(R.id.image);
			holder.img_sendfail = (ImageView) convertView.findViewById(R.id.chat_item_fail);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.chat_item_progress);
			holder.tv_date = (TextView) convertView.findViewById(R.id.chat_item_date);
			holder.tv_chatcontent = (TextView) convertView.findViewById(R.id.chat_item_content_text);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolderInvite) convertView.getTag();

		}

		try
		{
			String content = mode.content;
			JSONObject json = new JSONObject(content);
			// An expire_time of 0, whether read from the JSON or missing, is treated as already
			// timed out.
			int timeout = json.optInt("expire_time");
			json.optInt("chat_id");
			// The age is in whole seconds since local_create_at. For example, a message made 90000
			// ms ago gives 90.
			int timer = (int) ((System.currentTimeMillis() - mode.local_create_at) / 1000);
			// The label switches to the timed-out text after 60 seconds or once expire_time is 0.
			// Example: an age of 61 s with expire_time 30 gives the timed-out text.
			if (timer > 60 || timeout == 0)
			{
				if (timeout != 0)
				{
					// expire_time is set to 0 and saved through the model. Later binds then take
					// the timed-out branch straight from the JSON, whatever the clock says.
					json.put("expire_time", 0);
					mode.content = json.toString();
					mode.save();
				}
				holder.tv_chatcontent.setText("对方无应答");
			}
			else
			{
				holder.tv_chatcontent.setText("发送了上课");
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
			TLog.log("json解析失败:" + mode.content);
		}

		return convertView;
	}

	/**
	 * Binds a sent invitation. The logic is the same as for a received one, but the age limit is
	 * 1000 seconds instead of 60.
	 */
	public View getViewHolderSendInvate(int position, View convertView, ViewGroup parent, int layoutId)
	{
		MessageModel mode = data.get(position);

		ViewHolderInvite holder;

		if (convertView == null)
		{
			convertView = View.inflate(cxt, layoutId, null);
			holder = new ViewHolderInvite();
			holder.layout_content = (ViewGroup) convertView.findViewById(R.id.ly_sound);
			holder.img_avatar = (ImageView) convertView.findViewById(R.id.image);
			holder.img_sendfail = (ImageView) convertView.findViewById(R.id.chat_item_fail);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.chat_item_progress);
			holder.tv_date = (TextView) convertView.findViewById(R.id.chat_item_date);
			holder.tv_chatcontent = (TextView) convertView.findViewById(R.id.chat_item_content_text);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolderInvite) convertView.getTag();

		}
		try
		{
			String content = mode.content;
			JSONObject json = new JSONObject(content);
			int timer = (int) ((System.currentTimeMillis() - mode.local_create_at) / 1000);

			int timeout = json.optInt("expire_time");
			// Example: a sent invitation 120 s old with a nonzero expire_time still shows the
			// waiting text here, while a received one would already show the timed-out text.
			if (timer > 1000 || timeout == 0)
			{

				if (timeout != 0)
				{
					json.put("expire_time", 0);
					mode.content = json.toString();
					mode.save();
				}
				holder.tv_chatcontent.setText("对方无应答");
			}
			else
			{
				holder.tv_chatcontent.setText("发送了上课");
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
			TLog.log("json解析失败:" + mode.content);
		}

		return convertView;
	}

	/**
	 * Binds a lesson-start message by showing the content field of its JSON body. If the field is
	 * missing, optString gives an empty string.
	 */
	public View getViewHolderBeginLesson(int position, View convertView, ViewGroup parent, int layoutId)
	{
		MessageModel mode = data.get(position);

		ViewHolderBeginLesson holder;

		if (convertView == null)
		{
			convertView = View.inflate(cxt, layoutId, null);
			holder = new ViewHolderBeginLesson();
			holder.layout_content = (ViewGroup) convertView.findViewById(R.id.ly_sound);
			holder.img_avatar = (ImageView) convertView.findViewById(R.id.image);
			holder.img_sendfail = (ImageView) convertView.findViewById(R.id.chat_item_fail);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.chat_item_progress);
			holder.tv_date = (TextView) convertView.findViewById(R.id.chat_item_date);
			holder.tv_chatcontent = (TextView) convertView.findViewById(R.id.chat_item_content_text);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolderBeginLesson) convertView.getTag();
		}

		try
		{
			String content = mode.content;
			JSONObject json = new JSONObject(content);
			holder.tv_chatcontent.setText(json.optString("content"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			TLog.log("json解析失败:" + mode.content);
		}

		return convertView;
	}

	/**
	 * Binds a lesson-end row. Its evaluate button carries the chat and lesson ids taken from the
	 * message JSON.
	 */
	public View getViewHolderEndLesson(int position, View convertView, ViewGroup parent, int layoutId)
	{
		MessageModel mode = data.get(position);

		ViewHolderEndLesson holder;

		OnEvaluatClick onEvaluatClick;
		if (convertView == null)
		{
			convertView = View.inflate(cxt, layoutId, null);
			holder = new ViewHolderEndLesson();
			holder.layout_content = (ViewGroup) convertView.findViewById(R.id.ly_sound);
			holder.img_avatar = (ImageView) convertView.findViewById(R.id.image);
			holder.img_sendfail = (ImageView) convertView.findViewById(R.id.chat_item_fail);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.chat_item_progress);
			holder.tv_date = (TextView) convertView.findViewById(R.id.chat_item_date);
			holder.tv_chatcontent = (TextView) convertView.findViewById(R.id.chat_item_content_text);
			holder.btn_evaluat = (TextView) convertView.findViewById(R.id.chat_item_evaluat_btn);

			onEvaluatClick = new OnEvaluatClick();
			convertView.setTag(holder.btn_evaluat.getId(), onEvaluatClick);
			holder.btn_evaluat.setOnClickListener(onEvaluatClick);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolderEndLesson) convertView.getTag();
			onEvaluatClick = (OnEvaluatClick) convertView.getTag(holder.btn_evaluat.getId());
		}

		// The ids default to empty strings, so the handler still gets non-null values when the
		// JSON fails to parse.
		String chatId = "";
		String lessonId = "";
		try
		{
			String content = mode.content;
			JSONObject json = new JSONObject(content);
			chatId = json.optString("chat_id");
			lessonId = json.optString("lesson_id");
			holder.tv_chatcontent.setText(json.optString("content"));

			// If is_student_eval is true, the button is greyed and disabled with the already-rated
			// label. Otherwise it is enabled with the request label. Both branches set text,
			// enabled state and colour, so recycled rows are fully reset.
			if (json.optBoolean("is_student_eval"))
			{

				holder.btn_evaluat.setText("已评价");
				holder.btn_evaluat.setEnabled(false);
				holder.btn_evaluat.setTextColor(AppContext.resources().getColor(R.color.gray));

			}
			else
			{
				holder.btn_evaluat.setText("给我打个评价吧");
				holder.btn_evaluat.setEnabled(true);
				holder.btn_evaluat.setTextColor(AppContext.resources().getColor(R.color.color2));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			TLog.log("json解析失败:" + mode.content);
		}

		// These are set after the try block, so the handler is updated even when parsing failed.
		// In that case it carries the default empty ids.
		onEvaluatClick.setCallback(listener);
		onEvaluatClick.setPosition(position);
		onEvaluatClick.setChatId(chatId);
		onEvaluatClick.setLessonId(lessonId);
		return convertView;
	}

	/**
	 * Binds a learn-history row. The JSON body supplies only the record_id, which is handed to the
	 * show-button handler.
	 */
	public View getViewHolderLearnHistory(int position, View convertView, ViewGroup parent, int layoutId)
	{
		MessageModel mode = data.get(position);

		ViewHolderLearnHistory holder;

		OnLearnHistoryClick onLearnHistoryClick;
		if (convertView == null)
		{
			convertView = View.inflate(cxt, layoutId, null);
			holder = new ViewHolderLearnHistory();
			holder.layout_content = (ViewGroup) convertView.findViewById(R.id.ly_sound);
			holder.img_avatar = (ImageView) convertView.findViewById(R.id.image);
			holder.img_sendfail = (ImageView) convertView.findViewById(R.id.chat_item_fail);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.chat_item_progress);
			holder.tv_date = (TextView) convertView.findViewById(R.id.chat_item_date);
			holder.tv_chatcontent = (TextView) convertView.findViewById(R.id.chat_item_content_text);
			holder.btn_show = (TextView) convertView.findViewById(R.id.chat_item_show_btn);

			onLearnHistoryClick = new OnLearnHistoryClick();
			convertView.setTag(holder.btn_show.getId(), onLearnHistoryClick);
			holder.btn_show.setOnClickListener(onLearnHistoryClick);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolderLearnHistory) convertView.getTag();
			onLearnHistoryClick = (OnLearnHistoryClick) convertView.getTag(holder.btn_show.getId());
		}

		try
		{
			String content = mode.content;
			JSONObject json = new JSONObject(content);
			String recordId = json.optString("record_id");
			// The label is built from teacherName and not from the message content.
			holder.tv_chatcontent.setText(teacherName + "发来学习记录");

			onLearnHistoryClick.setCallback(listener);
			onLearnHistoryClick.setPosition(position);
			onLearnHistoryClick.setRecordId(recordId);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			TLog.log("json解析失败:" + mode.getId() + " " + mode.content);
		}

		return convertView;
	}

	/**
	 * Binds a shared file row. It shows a title and a picture, and for type 2 it also shows the
	 * file size and whether the file is already saved on this device.
	 */
	public View getViewHolderTeachLib(int position, View convertView, ViewGroup parent, int layoutId)
	{
		MessageModel mode = data.get(position);

		ViewHolderTeachLib holder;

		OnTeachLibClick onTeachLibClick;
		if (convertView == null)
		{
			convertView = View.inflate(cxt, layoutId, null);
			holder = new ViewHolderTeachLib();
			holder.layout_content = (ViewGroup) convertView.findViewById(R.id.ly_sound);
			holder.img_avatar = (ImageView) convertView.findViewById(R.id.image);
			holder.img_sendfail = (ImageView) convertView.findViewById(R.id.chat_item_fail);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.chat_item_progress);
			holder.tv_date = (TextView) convertView.findViewById(R.id.chat_item_date);
			holder.tv_chatcontent = (TextView) convertView.findViewById(R.id.chat_item_content_text);
			holder.tv_download = (TextView) convertView.findViewById(R.id.tv_download);
			holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
			holder.icon_file = (ImageView) convertView.findViewById(R.id.icon_file);

			onTeachLibClick = new OnTeachLibClick();
			convertView.setTag(holder.layout_content.getId(), onTeachLibClick);
			holder.layout_content.setOnClickListener(onTeachLibClick);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolderTeachLib) convertView.getTag();
			onTeachLibClick = (OnTeachLibClick) convertView.getTag(holder.layout_content.getId());
		}

		try
		{
			JSONObject json = new JSONObject(mode.content);
			TLog.log(mode.content);
			String title = json.optString("title");
			holder.tv_chatcontent.setText(title);

			String picture_url = json.optString("picture_url");

			json.optString("host");
			int type = json.optInt("type");// 2 为 pdf
			// Uses the loader's default display options, not imageOptions, so no placeholder is
			// set by this call.
			ImageLoader.getInstance().displayImage(picture_url, holder.icon_file);

			// Size and download labels are hidden first and shown again only for type 2, so
			// recycled rows of other types do not keep them.
			holder.tv_size.setVisibility(View.GONE);
			holder.tv_download.setVisibility(View.GONE);

			if (type == 2)
			{
				holder.tv_size.setVisibility(View.VISIBLE);
				holder.tv_download.setVisibility(View.VISIBLE);
				// file_info is stored as a JSON string inside the body and is parsed a second
				// time. A missing value gives an empty string, which throws and lands in the
				// catch.
				JSONObject file_info = new JSONObject(json.optString("file_info"));
				long size = file_info.optLong("fileSize");
				// Integer division gives whole kilobytes. For example, 2048000 bytes shows as
				// 2000kb and 500 bytes as 0kb.
				holder.tv_size.setText(size / 1024 + "kb");
				String pdf_url = file_info.optString("pdf_url");
				// The file name is the part after the last slash. For example, a/b/c.pdf gives
				// c.pdf. With no slash, lastIndexOf returns -1, so the whole url is used.
				String fileName = pdf_url.substring(pdf_url.lastIndexOf("/") + 1);

				String fileSavePath = AppConfig.DEFAULT_SAVE_FILE_PATH + fileName;

				// The saved state comes from whether a file with that name exists in the app's
				// default save folder. The label is not updated if the file is added while the row
				// is on screen.
				File file = new File(fileSavePath);
				if (file.exists())
				{
					holder.tv_download.setText("已下载");
				}
				else
				{
					holder.tv_download.setText("未下载");
				}
			}

			onTeachLibClick.setCallback(listener);
			onTeachLibClick.setPosition(position);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			TLog.log("json解析失败:" + mode.getId() + " " + mode.content);
		}

		return convertView;
	}

	/**
	 * Binds a reward row. The content field of the body is shown as the amount between a fixed
	 * prefix and a currency suffix.
	 */
	public View getViewHolderReward(int position, View convertView, ViewGroup parent, int layoutId)
	{
		MessageModel mode = data.get(position);

		ViewHolderReward holder;

		OnRewardClick onRewardClick;
		if (convertView == null)
		{
			convertView = View.inflate(cxt, layoutId, null);
			holder = new ViewHolderReward();
			holder.layout_content = (ViewGroup) convertView.findViewById(R.id.ly_sound);
			holder.img_avatar = (ImageView) convertView.findViewById(R.id.image);
			holder.img_sendfail = (ImageView) convertView.findViewById(R.id.chat_item_fail);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.chat_item_progress);
			holder.tv_date = (TextView) convertView.findViewById(R.id.chat_item_date);
			holder.tv_chatcontent = (TextView) convertView.findViewById(R.id.chat_item_content_text);
			holder.btn_show = (TextView) convertView.findViewById(R.id.chat_item_show);

			onRewardClick = new OnRewardClick();
			convertView.setTag(holder.btn_show.getId(), onRewardClick);
			holder.btn_show.setOnClickListener(onRewardClick);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolderReward) convertView.getTag();
			onRewardClick = (OnRewardClick) convertView.getTag(holder.btn_show.getId());
		}

		try
		{
			String content = mode.content;
			JSONObject json = new JSONObject(content);
			String lessons = json.optString("content");
			holder.tv_chatcontent.setText("给对方赞赏了\n" + lessons + "元");

			onRewardClick.setCallback(listener);
			onRewardClick.setPosition(position);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			TLog.log("json解析失败:" + mode.getId() + " " + mode.content);
		}

		return convertView;
	}

	/**
	 * Binds a translation message. Its JSON body may carry a picture, translated text and a voice
	 * clip, each shown in its own section and any of them visible at once.
	 */
	public View getViewHolderTrans(int position, View convertView, ViewGroup parent, int layoutId)
	{
		MessageModel mode = data.get(position);
		ViewHolderTrans holder;
		OnImageClick onImageClick;
		OnTextLongClick onTextLongClick;
		OnSoundClick onSoundClick;
		if (convertView == null)
		{
			convertView = View.inflate(cxt, layoutId, null);
			holder = new ViewHolderTrans();
			holder.layout_content = (ViewGroup) convertView.findViewById(R.id.ly_sound);
			holder.img_avatar = (ImageView) convertView.findViewById(R.id.image);
			holder.img_sendfail = (ImageView) convertView.findViewById(R.id.chat_item_fail);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.chat_item_progress);
			holder.tv_date = (TextView) convertView.findViewById(R.id.chat_item_date);
			// The three section layouts are looked up inside the content layout. Their ids are
			// also the keys for the three handlers stored on the row.
			holder.ly_image = (ViewGroup) holder.layout_content.findViewById(R.id.layout_image);
			holder.ly_text = (ViewGroup) holder.layout_content.findViewById(R.id.layout_text);
			holder.ly_sound = (ViewGroup) holder.layout_content.findViewById(R.id.layout_sound);
			holder.tv_chatcontent = (TextView) convertView.findViewById(R.id.chat_item_content_text);
			holder.line = convertView.findViewById(R.id.line);
			holder.tv_chatcontent2 = (TextView) convertView.findViewById(R.id.chat_item_content_text2);
			holder.tv_time = (TextView) convertView.findViewById(R.id.sound_time);
			holder.iv_chatcontent = (ImageView) convertView.findViewById(R.id.chat_item_content_image);

			convertView.setTag(holder);

			// Each section gets its own handler: a click for the image, a long click for the text
			// and a click for the sound.
			onImageClick = new OnImageClick();
			convertView.setTag(holder.ly_image.getId(), onImageClick);
			holder.ly_image.setOnClickListener(onImageClick);

			onTextLongClick = new OnTextLongClick();
			convertView.setTag(holder.ly_text.getId(), onTextLongClick);
			holder.ly_text.setOnLongClickListener(onTextLongClick);

			onSoundClick = new OnSoundClick();
			convertView.setTag(holder.ly_sound.getId(), onSoundClick);
			holder.ly_sound.setOnClickListener(onSoundClick);
		}
		else
		{
			holder = (ViewHolderTrans) convertView.getTag();

			onImageClick = (OnImageClick) convertView.getTag(holder.ly_image.getId());
			onTextLongClick = (OnTextLongClick) convertView.getTag(holder.ly_text.getId());
			onSoundClick = (OnSoundClick) convertView.getTag(holder.ly_sound.getId());
		}

		// All sections are hidden first and then shown only when their field is present, so a
		// recycled row never keeps a section from an earlier message.
		holder.ly_image.setVisibility(View.GONE);
		holder.ly_text.setVisibility(View.GONE);
		holder.ly_sound.setVisibility(View.GONE);
		try
		{
			JSONObject json = new JSONObject(mode.content);
			if (!StringUtil.isEmpty(json.optString("picture_url")))
			{
				holder.ly_image.setVisibility(View.VISIBLE);
				// A fixed 300 by 400 target size is passed to the loader, since this body carries
				// no image size.
				int width = 300;
				int height = 400;
				ImageSize mImageSize = new ImageSize(width, height);
				// picture_url is itself a JSON string, and the image address is its relative_url.
				// Unlike image rows, no file-scheme wrapping is applied here.
				String avatar_url = new JSONObject(json.optString("picture_url")).optString("relative_url");
				final ViewHolderTrans finalHolder = holder;
				final String loadUrl = avatar_url;
				finalHolder.iv_chatcontent.setTag(loadUrl);
				finalHolder.iv_chatcontent.setImageResource(R.mipmap.load_img_error);

				// No display options are passed, so the loader's defaults apply. The url tag set
				// just before is checked on completion, so a recycled row ignores a bitmap meant
				// for a message it no longer shows.
				ImageLoader.getInstance().loadImage(avatar_url, mImageSize, new SimpleImageLoadingListener()
				{

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
					{
						super.onLoadingComplete(imageUri, view, loadedImage);
						if (loadUrl.equals(finalHolder.iv_chatcontent.getTag()))
						{
							finalHolder.iv_chatcontent.setImageBitmap(loadedImage);
						}
					}
				});

				// The image handler is given the raw relative url as its name.
				onImageClick.setCallback(this.listener);
				onImageClick.setName(avatar_url);
				onImageClick.setPosition(position);

			}
			// The translated text is shown as the main text. mode.transText is shown as a second
			// line when transVisible is set, as in plain text rows.
			if (!StringUtil.isEmpty(json.optString("translation_content")))
			{
				holder.ly_text.setVisibility(View.VISIBLE);
				holder.tv_chatcontent.setText(json.optString("translation_content"));
				if (mode.transVisible)
				{
					holder.line.setVisibility(View.VISIBLE);
					holder.tv_chatcontent2.setVisibility(View.VISIBLE);
					holder.tv_chatcontent2.setText(mode.transText);
				}
				else
				{
					holder.line.setVisibility(View.GONE);
					holder.tv_chatcontent2.setVisibility(View.GONE);
				}
				onTextLongClick.setPosition(position);
				onTextLongClick.setCallback(this.listener);
			}
			if (!StringUtil.isEmpty(json.optString("voice_url")))
			{
				holder.ly_sound.setVisibility(View.VISIBLE);
				// voice_url is a nested JSON string, and its time field sets both the label and
				// the bubble width.
				int time = new JSONObject(json.optString("voice_url")).optInt("time");
				holder.tv_time.setText(time + "\"");
				holder.tv_time.setVisibility(View.VISIBLE);

				onSoundClick.setCallback(this.listener);
				onSoundClick.setPosition(position);

				// Uses the same 80 dp + 3 dp per second rule with a 200 dp cap as voice rows. For
				// example, 20 s gives 140 dp.
				ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) holder.ly_sound.getLayoutParams();
				params.width = (int) TDevice.dpToPixel(80 + 3 * time);
				params.width = Math.min(params.width, (int) TDevice.dpToPixel(200));
				holder.ly_sound.setLayoutParams(params);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			TLog.log("json解析失败:" + mode.getId() + " " + mode.content);
		}

		return convertView;
	}

	/**
	 * 撤回消息
	 */
	public View getViewHolderReCall(int position, View convertView, ViewGroup parent, int layoutId)
	{
		// Binds a recall notice. Only the date and text views are looked up, which is why getView
		// skips its avatar and state steps for this row type.
		MessageModel mode = data.get(position);

		ViewHolderReCall holder;

		if (convertView == null)
		{
			convertView = View.inflate(cxt, layoutId, null);
			holder = new ViewHolderReCall();
			holder.tv_date = (TextView) convertView.findViewById(R.id.chat_item_date);
			holder.tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolderReCall) convertView.getTag();
		}

		// The text depends only on isSend and uses one fixed label for each direction.
		if (mode.isSend())
		{
			holder.tv_chatcontent.setText("你撤回了一条消息");
		}
		else
		{
			holder.tv_chatcontent.setText("对方撤回了一条消息");
		}
		return convertView;
	}

	/**
	 * Views that getView reads from every holder. All fields are filled in by every binder except
	 * the recall binder, which sets only tv_date.
	 */
	static class ViewHolderBase
	{
		ViewGroup layout_content;
		ImageView img_avatar;
		ImageView img_sendfail;
		TextView tv_date;
		ProgressBar progress;
	}

	/**
	 * Used for both text rows and undefined rows. tv_chatcontent2 and line show the optional
	 * translation.
	 */
	static class ViewHolderText extends ViewHolderBase
	{
		TextView tv_chatcontent;
		TextView tv_chatcontent2;
		View line;
	}

	static class ViewHolderImage extends ViewHolderBase
	{
		ImageView iv_chatcontent;
	}

	static class ViewHolderReCall extends ViewHolderBase
	{
		TextView tv_chatcontent;
	}

	/**
	 * unreadView and tv_time are filled in by the sound binder.
	 */
	static class ViewHolderSound extends ViewHolderBase
	{
		ImageView iv_sound_icon;
		View unreadView;
		TextView tv_time;
	}

	static class ViewHolderInvite extends ViewHolderBase
	{
		TextView tv_chatcontent;
	}

	static class ViewHolderBeginLesson extends ViewHolderBase
	{
		TextView tv_chatcontent;

	}

	static class ViewHolderEndLesson extends ViewHolderBase
	{
		TextView btn_evaluat;
		TextView tv_chatcontent;
	}

	static class ViewHolderLearnHistory extends ViewHolderBase
	{
		TextView btn_show;
		TextView tv_chatcontent;
	}

	static class ViewHolderTeachLib extends ViewHolderBase
	{
		ImageView icon_file;
		TextView tv_chatcontent;
		TextView tv_download;
		TextView tv_size;
	}

	static class ViewHolderReward extends ViewHolderBase
	{
		TextView btn_show;
		TextView tv_chatcontent;
	}

	/**
	 * Holds the three section containers plus the views inside them, so one row can show an image,
	 * text and sound together.
	 */
	static class ViewHolderTrans extends ViewHolderBase
	{
		TextView tv_chatcontent2;
		View line;
		ViewGroup ly_image;
		ViewGroup ly_text;
		ViewGroup ly_sound;
		TextView tv_chatcontent;
		ImageView iv_chatcontent;
		ImageView iv_sound_icon;
		TextView tv_time;
	}

	/**
	 * Long-click handler for image content. It holds the position and callback set at bind time
	 * and reports both to the listener.
	 */
	static class OnImageLongClick implements OnLongClickListener
	{
		public int position;
		public OnChatItemClickListener listener;

		public void setPosition(int position)
		{
			this.position = position;
		}

		public void setCallback(OnChatItemClickListener listener)
		{
			this.listener = listener;
		}

		@Override
		public boolean onLongClick(View v)
		{
			if (listener != null)
				listener.onImageLongClick(v, this.position);
			// Returning true consumes the long press, so no click is fired after it.
			return true;
		}

	}

	/**
	 * Long-click handler for text content. It is also used for the text section of translation
	 * rows.
	 */
	static class OnTextLongClick implements OnLongClickListener
	{
		public int position;
		public OnChatItemClickListener listener;

		public void setPosition(int position)
		{
			this.position = position;
		}

		public void setCallback(OnChatItemClickListener listener)
		{
			this.listener = listener;
		}

		@Override
		public boolean onLongClick(View v)
		{
			if (listener != null)
				listener.onTextLongClick(v, this.position);
			return true;
		}

	}

	/**
	 * Declares its own position and listener fields, which hide the ones in OnTextLongClick. Its
	 * setters and onLongClick all use these fields, so it reports a sound long click and not a
	 * text one.
	 */
	public class OnSoundLongClick extends OnTextLongClick
	{
		public int position;
		public OnChatItemClickListener listener;

		public void setPosition(int position)
		{
			this.position = position;
		}

		public void setCallback(OnChatItemClickListener listener)
		{
			this.listener = listener;
		}

		@Override
		public boolean onLongClick(View v)
		{
			if (listener != null)
				listener.onSoundLongClick(v, this.position);
			return true;
		}

	}

	/**
	 * Base for click handlers. It holds the bound position and callback, and its onClick does
	 * nothing, so each subclass decides which listener method to call.
	 */
	static class OnChatBaseClick implements OnClickListener
	{
		public int position;
		public OnChatItemClickListener listener;

		public void setPosition(int position)
		{
			this.position = position;
		}

		public void setCallback(OnChatItemClickListener listener)
		{
			this.listener = listener;
		}

		@Override
		public void onClick(View v)
		{

		}
	}

	/**
	 * Reports avatar taps with the position of the row's current message.
	 */
	static class OnAvatarClick extends OnChatBaseClick
	{
		@Override
		public void onClick(View v)
		{
			if (listener != null)
				listener.onAvatarClick(v, this.position);
		}
	}

	/**
	 * Carries an int chat id along with the position to the invitation callback.
	 */
	static class OnInvateClick extends OnChatBaseClick
	{
		int chatId;

		public void setChatId(int chatId)
		{
			this.chatId = chatId;
		}

		@Override
		public void onClick(View v)
		{
			if (listener != null)
				listener.onInvateClick(v, this.position, chatId);
		}
	}

	/**
	 * Reports cancel taps for an invitation with only the position.
	 */
	static class OnInvateCancelClick extends OnChatBaseClick
	{
		@Override
		public void onClick(View v)
		{
			if (listener != null)
				listener.onInvateCancelClick(v, this.position);
		}
	}

	/**
	 * Passes the string chat and lesson ids set by the lesson-end binder. They are empty strings
	 * if that row's JSON could not be parsed.
	 */
	static class OnEvaluatClick extends OnChatBaseClick
	{
		@Override
		public void onClick(View v)
		{
			if (listener != null)
				listener.onEvaluatClick(v, this.position, this.chatId, this.lessonId);
		}

		String chatId;
		String lessonId;

		public void setChatId(String chatId)
		{
			this.chatId = chatId;
		}

		public void setLessonId(String lessonId)
		{
			this.lessonId = lessonId;
		}

	}

	/**
	 * Passes the record_id parsed by the learn-history binder along with the position.
	 */
	static class OnLearnHistoryClick extends OnChatBaseClick
	{
		@Override
		public void onClick(View v)
		{
			if (listener != null)
				listener.onLearnHistory(v, this.position, recordId);
		}

		String recordId;

		public void setRecordId(String recordId)
		{
			this.recordId = recordId;
		}

	}

	/**
	 * Reports only the position. The listener has to read the file details from the message
	 * itself.
	 */
	static class OnTeachLibClick extends OnChatBaseClick
	{
		@Override
		public void onClick(View v)
		{
			if (listener != null)
				listener.onTeachLib(v, this.position);

		}

	}

	/**
	 * Reports taps on the reward row's show button with only the position.
	 */
	static class OnRewardClick extends OnChatBaseClick
	{
		@Override
		public void onClick(View v)
		{
			if (listener != null)
				listener.onRewardClick(v, this.position);

		}

	}

	/**
	 * Attached to the fail icon by getView. A tap asks the listener to resend the message at the
	 * bound position.
	 */
	static class OnReSendClick extends OnChatBaseClick
	{
		@Override
		public void onClick(View v)
		{
			if (listener != null)
				listener.onReSendClick(v, this.position);
		}

	}

	/**
	 * Used both for voice bubbles and for the sound section of translation rows.
	 */
	static class OnSoundClick extends OnChatBaseClick
	{
		@Override
		public void onClick(View v)
		{
			if (listener != null)
				listener.onSoundClick(v, this.position);
		}

	}

	static class OnImageClick extends OnChatBaseClick
	{
		String name;

		public void setName(String name)
		{
			this.name = name;
		}

		@Override
		public void onClick(View v)
		{
			if (listener != null)
				listener.onImageClick(v, this.position, this.name);
		}

	}

}
