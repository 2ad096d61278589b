/*
 * Shows one teacher profile, kept as a single JSONObject, as the only row of a list. setDataSource
 * swaps the object and triggers a redraw. getView then inflates or reuses the row, fills the
 * ViewHolder from JSON keys, rebuilds tag chips, and sets tap handlers that expand the resume and
 * honor lists and play the voice clip. One MP3Player owned by the adapter plays the clip from a
 * local file named after the profile's name when that file exists; otherwise it streams voiceUrl
 * while a copy downloads to that file.
 */
package com.tallelio.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.coolerfall.download.DownloadListener;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.tallelio.AppConfig;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.util.MP3Player;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;
import com.wefika.flowlayout.FlowLayout;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherProfileAdapter extends BaseAdapter {
	private final Context context;
	// 播放声音
	MP3Player soundPlayer;
	DownloadManager downloadManager;
	// 数据集合
	JSONObject data = new JSONObject();
	JSONArray honorArray, resumeArray;
	/**
	 * Last holder bound by getView. The click listeners created there read this field when tapped
	 * rather than keeping their own copy.
	 */
	ViewHolder holder = null;
	/**
	 * voice_time and voiceUrl are assigned only when data is non-empty. Before the first non-empty
	 * bind they are null; after that they keep the previous profile's values. fileName is
	 * reassigned on every bind.
	 */
	String fileName, voice_time, voiceUrl;
	private LayoutInflater mInflater;

	public TeacherProfileAdapter(Context context) {
		this.context = context;
		downloadManager = new DownloadManager();
		soundPlayer = new MP3Player();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the profile by reference. notifyDataSetChanged makes the list call getView again.
	 */
	public void setDataSource(JSONObject objs) {
		this.data = objs;
		notifyDataSetChanged();
	}

	public JSONObject getDataSource() {
		return this.data;
	}

	@Override
	public int getCount() {
		// Always one row, even when data is empty, because the whole profile is one layout.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return new Object();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Inflating with a null parent means the root's XML layout params are not applied. The
			// holder is stored as the tag, so a reused convertView skips the view lookups.
			convertView = mInflater.inflate(R.layout.layout_teacher_info, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An empty profile, the initial state, skips all filling below, but the listeners and the
		// sound width further down are still set.
		if (data.length() > 0){
			//如果通过真实身份认证
			if (data.optInt("auth_state") == 4 || data.optInt("auth_translate_state") == 4){
				holder.authView.setVisibility(View.VISIBLE);
			}
			//如果通过资质认证
			if(data.optInt("has_qualify_auth")==1){
				holder.qualifyAuthView.setVisibility(View.VISIBLE);
			}
			// 语音时间
			voiceUrl = data.optString("voice_url");
			voice_time = data.optString("voice_time");
			// Only the exact text "0" hides the clip. A missing key yields "" and keeps it
			// visible.
			if (voice_time.equals("0")){
				holder.soundView.setVisibility(View.GONE);
			}else{
				holder.soundView.setVisibility(View.VISIBLE);
			}
			//收证书  标题 内容
			String teacher_cert_title = data.optString("teacher_cert_title");
			String teacher_cert_content = data.optString("teacher_cert_content");
			// Android's optString returns the text "null" for a JSON null, so both "" and that
			// text hide the certificate card.
			if(teacher_cert_title.length()==0||teacher_cert_title.equals("null")||teacher_cert_title==null){
				holder.certificateLayout.setVisibility(View.GONE);
			}else{
				holder.certificateLayout.setVisibility(View.VISIBLE);
				holder.certificateTitle.setText(teacher_cert_title);
				holder.certificateContent.setText(teacher_cert_content);
			}
			holder.soundTime.setText(voice_time + "\"");
			
			// 授课经历 start
			String address = data.optString("country") + data.optString("province") + data.optString("city") + data.optString("district");
			holder.addressView.setText(address);
			if ("".equals(address)) {
				holder.addressLayout.setVisibility(View.GONE);
			}
			holder.contentView.setText(data.optString("introduce"));
			// 动态添加TAG
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// One LayoutParams object, with 7dp right and bottom margins, is shared by every chip
			// in both flow layouts to space them apart.
			params.setMargins(0, 0, (int) TDevice.dpToPixel(7), (int) TDevice.dpToPixel(7));
			// Old chips are removed first, so a reused row does not collect duplicates across
			// binds.
			holder.coursesTags.removeAllViews();
			JSONArray coursesArray = arrayOrEmpty(data.optJSONArray("teaching_tags"));
			// optJSONArray returns null for a missing or non-array key; "teaching_tags",
			// "tags", "resumes" and "honors" are then read as empty arrays.
			if (coursesArray.length() == 0) {
				holder.couressLayout.setVisibility(View.GONE);
			} else {
				holder.couressLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < coursesArray.length(); i++) {
					JSONObject obj = coursesArray.optJSONObject(i);
					String name = obj.optString("name");
					TextView btn = (TextView) LayoutInflater.from(context).inflate(R.layout.txt_tag3, null);
					btn.setText(name);
					btn.setLayoutParams(params);
					holder.coursesTags.addView(btn);
				}
			}
			holder.flowTags.removeAllViews();
			JSONArray tags = arrayOrEmpty(data.optJSONArray("tags"));
			if (tags.length() == 0) {
				holder.lyTagsView.setVisibility(View.GONE);
			} else {
				holder.lyTagsView.setVisibility(View.VISIBLE);
				for (int i = 0; i < tags.length(); i++) {
					JSONObject obj = tags.optJSONObject(i);
					String tag = obj.optString("tag");
					TextView btn = (TextView) LayoutInflater.from(context).inflate(R.layout.txt_tag3, null);
					btn.setText(tag);
					btn.setLayoutParams(params);
					holder.flowTags.addView(btn);
				}
			}
			//授课经历 end

			holder.translateFieldView.removeAllViews();
			
			String cond = data.optString("admission_condition");
			// Treats both "" and the text "null" from a JSON null as having no condition.
			if (!"null".equals(cond) && !"".equals(cond)) {
				holder.lyconditionView.setVisibility(View.VISIBLE);
			} else {
				holder.lyconditionView.setVisibility(View.GONE);
			}
			holder.condView.setText(cond);
			
			// 简历
			resumeArray = arrayOrEmpty(data.optJSONArray("resumes"));
			holder.tvResumeContent.setVisibility(View.GONE);
			// The expand control appears only with two or more resumes. With exactly one,
			// tvResumeTime already shows it in full.
			if(resumeArray.length()>1){
				holder.resumesLayout.setVisibility(View.VISIBLE);
			}else{
				holder.resumesLayout.setVisibility(View.GONE);
			}
			if (resumeArray.length() == 0) {
				holder.resumesView.setVisibility(View.GONE);
			} else {
				holder.resumesView.setVisibility(View.VISIBLE);

				// tvResumeTime shows only the first entry. For example, start "2015" and end
				// "2018" become 2015 至 2018, then CRLF, the content and two more CRLFs; an empty
				// end_day leaves just the start.
				JSONObject resume1 = resumeArray.optJSONObject(0);
				if (resume1 != null) {
					String st = resume1.optString("start_day");
					String ed = resume1.optString("end_day");
					StringBuffer sb = new StringBuffer();
					if (ed != null && !ed.equals("")) {
						sb.append(st + " 至 " + ed);
					} else {
						sb.append(st);
					}
					sb.append("\r\n" + resume1.optString("content") + "\r\n\r\n");
					holder.tvResumeTime.setText(sb.toString());
				}
			}
			StringBuffer resumeStringBuffer = new StringBuffer();
			// Builds the full list into the hidden tvResumeContent, setting the text after each
			// entry so it ends up holding all of them. With 3 resumes, the collapsed view shows
			// one, and a tap on resumesLayout reveals all three.
			for (int i = 0; i < resumeArray.length(); i++) {
				JSONObject resume1 = resumeArray.optJSONObject(i);
				String st = resume1.optString("start_day");
				String ed = resume1.optString("end_day");
				if (ed != null && !ed.equals("")) {
					resumeStringBuffer.append(st + " 至 " + ed);
				} else {
					resumeStringBuffer.append(st);
				}
				resumeStringBuffer.append("\r\n" + resume1.optString("content") + "\r\n\r\n");
				holder.tvResumeContent.setText(resumeStringBuffer.toString());
			}
			// 荣誉
			holder.tvHonrsTitle.setVisibility(View.GONE);
			honorArray = arrayOrEmpty(data.optJSONArray("honors"));
			if(honorArray.length()>1){
				holder.honorsLayout.setVisibility(View.VISIBLE);
			}else{
				holder.honorsLayout.setVisibility(View.GONE);
			}
			if (honorArray.length() == 0) {
				holder.honorsView.setVisibility(View.GONE);
			} else {
				holder.honorsView.setVisibility(View.VISIBLE);
				JSONObject honor1 = honorArray.optJSONObject(0);
				if (honor1 != null) {
					String st = honor1.optString("start_day");
					String ed = honor1.optString("end_day");
					StringBuffer sb = new StringBuffer();
					if (ed != null && !ed.equals("")) {
						sb.append(st + " 至 " + ed);
					} else {
						sb.append(st);
					}
					sb.append("\r\n" + honor1.optString("title") + "\r\n\r\n");
					holder.tvHonrsTime.setText(sb.toString());
				}
			}
			StringBuffer honorStringBuffer = new StringBuffer();
			for (int i = 0; i < honorArray.length(); i++) {
				JSONObject jsonObject = honorArray.optJSONObject(i);
				String st = jsonObject.optString("start_day");
				String ed = jsonObject.optString("end_day");
				if (ed != null && !ed.equals("")) {
					honorStringBuffer.append(st + " 至 " + ed);
				} else {
					honorStringBuffer.append(st);
				}
				honorStringBuffer.append("\r\n" + jsonObject.optString("title") + "\r\n\r\n");
				holder.tvHonrsTitle.setText(honorStringBuffer.toString());
			}
		}
		// Read outside the non-empty check, so it is reset on every bind and becomes "" for an
		// empty profile.
		fileName = data.optString("name");
		// 荣誉的收缩，点击事件
		holder.honorsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One-way expansion: the tap hides the expand control and the single-entry text
				// and shows the full list. The next getView hides the full list again.
				holder.honorsLayout.setVisibility(View.GONE);
				holder.tvHonrsTitle.setVisibility(View.VISIBLE);
				holder.tvHonrsTime.setVisibility(View.GONE);
			}
		});
		// 简历的收缩，点击事件
		holder.resumesLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.resumesLayout.setVisibility(View.GONE);
				holder.tvResumeTime.setVisibility(View.GONE);
				holder.tvResumeContent.setVisibility(View.VISIBLE);
			}
		});

		// 声音
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.soundView.getLayoutParams();
		// optString never returns null, so this runs on every bind; a missing or non-numeric
		// voice_time counts as 0.
		if (voice_time != null) {
			int length = data.optInt("voice_time");
			// Width is 80dp plus 3dp per unit of voice_time, capped at 200dp. For example, 10
			// gives 110dp, and 40 reaches the 200dp cap, where any larger value stays.
			params.width = (int) TDevice.dpToPixel(80 + (length * 3));
			params.width = Math.min(params.width, (int) TDevice.dpToPixel(200));
			holder.soundView.setLayoutParams(params);
		}

		// 音频播放事件
		holder.soundView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A tap while this clip plays, matched by comparing fileName to the player's
					// play name, stops it. Any other tap starts this profile's clip.
					if (soundPlayer.isPlaying() && fileName.equals(soundPlayer.getPlayName())) {
						soundPlayer.stopPlay();
					} else {

						// Setting the resource again gives a fresh AnimationDrawable, which is
						// handed to startPlay.
						holder.voiceImage.setImageResource(R.drawable.sound_left_anim);
						AnimationDrawable animationDrawable = (AnimationDrawable) holder.voiceImage.getDrawable();
						// A name that is not a bare file name is never joined to the save path;
						// the clip is streamed instead.
						if (!isPlainFileName(fileName)) {
							soundPlayer.startPlay(voiceUrl, animationDrawable);
							return;
						}
						String path = AppConfig.DEFAULT_SAVE_AUDIO_PATH + fileName;
						File file = new File(path);
						if (file.exists()) {
							soundPlayer.startPlay(path, animationDrawable);
						} else {
							// The first play streams from the URL while the same URL downloads to
							// path, so later taps find the file and play it locally.
							soundPlayer.startPlay(voiceUrl, animationDrawable);

							// The current time in milliseconds cast to int, which keeps only its
							// low 32 bits.
							int downloadId = (int) System.currentTimeMillis();
							DownloadRequest request = new DownloadRequest().setDownloadId(downloadId).setUrl(voiceUrl).setDestFilePath(path).setDownloadListener(new DownloadListener() {
								@Override
								public void onStart(int downloadId, long totalBytes) {
									TLog.log("开始下载语音文件 id:" + downloadId);
								}

								@Override
								public void onRetry(int downloadId) {

								}

								@Override
								public void onProgress(int downloadId, long bytesWritten, long totalBytes) {

								}

								@Override
								public void onSuccess(int downloadId, String filePath) {
									TLog.log("下载语音文件完成 id:" + downloadId);
								}

								@Override
								public void onFailure(int downloadId, int statusCode, String errMsg) {

								}

							});
							downloadManager.add(request);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					AppContext.showToast("播放语音失败");
				}
			}
		});

		return convertView;
	}

	/**
	 * 停止播放声音文件
	 */
	public void stopPlayer() {
		// Apart from a tap on the playing clip, this is the only stop path in this adapter.
		soundPlayer.stopPlay();
	}

	private static JSONArray arrayOrEmpty(JSONArray array) {
		return array != null ? array : new JSONArray();
	}

	/**
	 * Accepts only a non-empty name that has no slash, backslash or NUL and is not "." or "..".
	 * Appending it to the save folder therefore names a file directly inside that folder; "a/b"
	 * and ".." are rejected.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && !".".equals(name) && !"..".equals(name)
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
	}

	static class ViewHolder {

		@Bind(R.id.txt_address)
		TextView addressView;

		@Bind(R.id.ly_address)
		ViewGroup addressLayout;

		@Bind(R.id.txt_admission_condition)
		TextView condView;

		@Bind(R.id.txt_resume_time)
		TextView tvResumeTime;

		@Bind(R.id.txt_resume_content)
		TextView tvResumeContent;

		@Bind(R.id.txt_honors_title)
		TextView tvHonrsTitle;

		@Bind(R.id.txt_honors_time)
		TextView tvHonrsTime;

		// 简历详情
		@Bind(R.id.btn_resumes)
		View resumesView;
		// 语音时间
		@Bind(R.id.sound_time)
		TextView soundTime;

		@Bind(R.id.resumes_layout)
		LinearLayout resumesLayout;

		@Bind(R.id.honors_layout)
		LinearLayout honorsLayout;

		@Bind(R.id.txt_title)
		TextView contentView;

		@Bind(R.id.fy_tags1)
		FlowLayout flowTags;

		@Bind(R.id.ly_courses)
		ViewGroup couressLayout;

		@Bind(R.id.fy_courses)
		FlowLayout coursesTags;

		// TAG标签
		@Bind(R.id.ly_tags)
		View lyTagsView;
		// 荣誉
		@Bind(R.id.btn_honors)
		View honorsView;
		// 翻译领域
		@Bind(R.id.fy_translate_field)
		FlowLayout translateFieldView;
		//录取条件
		@Bind(R.id.ly_admission_condition)
		View lyconditionView;
		@Bind(R.id.txt_auth)
		TextView authView;
		// 音频
		@Bind(R.id.sound_view)
		RelativeLayout soundView;
		/* 添加一个view来显示有么有资历认证 */
		@Bind(R.id.txt_qualify_auth)
		TextView qualifyAuthView;
		@Bind(R.id.chat_item_sound_icon)
		ImageView voiceImage;
		//添加证书标题
		@Bind(R.id.certificate_title)
		TextView certificateTitle;
		//添加证书内容
		@Bind(R.id.certificate_content)
		TextView certificateContent;
		//添加证书布局
		@Bind(R.id.certificate_layout)
		FrameLayout certificateLayout;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}

	}

}
