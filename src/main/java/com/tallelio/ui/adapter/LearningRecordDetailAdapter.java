package com.tallelio.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.R;
import com.tallelio.ui.activity.LearningRecordDetailActivity;
import com.tallelio.ui.widget.pinnedheaderlistview.SectionedBaseAdapter;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ 学习记录详情
 */

public class LearningRecordDetailAdapter extends SectionedBaseAdapter {

    private LearningRecordDetailActivity.OnRecordItemClickListener listener;

    public void setOnRecordItemClickListener(LearningRecordDetailActivity.OnRecordItemClickListener listener) {
        this.listener = listener;
    }

    DisplayImageOptions imageOptions;

    protected JSONArray data = new JSONArray();
    public Context context;

    private LayoutInflater mInflater;

    public LearningRecordDetailAdapter(Context context) {
        this.context = context;

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.load_img_error) // 设置图片下载期间显示的图片
                // 设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(R.mipmap.load_img_error)
                .showImageOnLoading(R.mipmap.load_img_error)
                // 设置图片加载/解码过程中错误时候显示的图片
                .showImageOnFail(R.mipmap.load_img_error)
                .showImageForEmptyUri(R.mipmap.load_img_error).cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
                .resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
                .build();// 构建完成
    }

    /**
     * @param list JSON数组
     */
    public void setDataSource(JSONArray list) {
        // Stores the caller's array without copying it; a null array makes getSectionCount throw.
        this.data = list;
        notifyDataSetChanged();
    }

    /**
     * @param list JSON数组
     */
    public void addDataSource(JSONArray list) {
        // Unlike the other adapters, this appends even an empty list and still refreshes;
        // non-object elements are appended as null.
        for (int i = 0; i < list.length(); i++) {
            JSONObject obj = list.optJSONObject(i);
            data.put(obj);
        }
        notifyDataSetChanged();
    }

    public JSONArray getDataSource() {
        return this.data;
    }

    @Override
    public Object getItem(int section, int position) {
        Object object = null;
        try {
            JSONObject obj = this.data.optJSONObject(section);
            JSONArray array = obj.optJSONArray("detail");
            // A missing section or missing detail array throws; the result is then the Integer 0,
            // not null.
            object = array.opt(position);
        } catch (Exception e) {
            e.printStackTrace();
            object = 0;
        }
        return object;
    }

    @Override
    public long getItemId(int section, int position) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getSectionCount() {
        return this.data.length();
    }

    @Override
    public int getCountForSection(int section) {
        int count = 0;
        try {
            JSONObject obj = this.data.optJSONObject(section);
            JSONArray array = obj.optJSONArray("detail");
            // A section without a detail array counts 0 rows; the exception is caught and logged.
            count = array.length();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * One instance is kept in the image view's tag and refreshed on each bind, so a click always
     * uses the URL of the row currently shown. A click with no listener set throws.
     */
    static class OnImageItemClick implements View.OnClickListener {
        public String url ;
        public LearningRecordDetailActivity.OnRecordItemClickListener listener;
        public void setUrl(String url){
            this.url = url;
        }
        public void setCallback(LearningRecordDetailActivity.OnRecordItemClickListener listener) {
           this.listener = listener;
        }
        @Override
        public void onClick(View v) {
            listener.onImage(v, url);
        }
    }
    /**
     * Kept in the sound view's tag like OnImageItemClick, and refreshed with the current url and
     * name on every bind.
     */
    static class OnSoundItemClick implements View.OnClickListener {
        public String url ;
        public String name ;
        public LearningRecordDetailActivity.OnRecordItemClickListener listener;
        public void setUrl(String url){
            this.url = url;
        }
        public void setName(String name){
            this.name = name;
        }
        public void setCallback(LearningRecordDetailActivity.OnRecordItemClickListener listener) {
            this.listener = listener;
        }
        @Override
        public void onClick(View v) {
            listener.onSound(v, url, name);
        }
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        LinearLayout layout = null;
        // Rows are not held in a view holder; the child views are looked up by id on every bind.
        if (convertView == null) {
            layout = (LinearLayout) mInflater
                    .inflate(R.layout.item_learning_record_detail_list, null);
        } else {
            layout = (LinearLayout) convertView;
        }
        try {
            JSONObject obj = this.data.optJSONObject(section);
            JSONArray array = obj.optJSONArray("detail");
            JSONObject item = array.optJSONObject(position);
            String title = item.optString("title");
            ImageView imageView = (ImageView) layout.findViewById(R.id.type_image);
            TextView contentTextView = (TextView) layout.findViewById(R.id.content_txt);
            ImageView contentImageView = (ImageView) layout.findViewById(R.id.content_img);
            ViewGroup contentSoundView = (ViewGroup) layout.findViewById(R.id.content_sound);
            ViewGroup contentTitleView = (ViewGroup) layout.findViewById(R.id.content_title_text);
            // All four content areas are hidden first, so a recycled row only shows the one picked
            // for the current type.
            contentTextView.setVisibility(View.GONE);
            contentImageView.setVisibility(View.GONE);
            contentSoundView.setVisibility(View.GONE);
            contentTitleView.setVisibility(View.GONE);
            int type = item.optInt("type");

            // Types 7, 8 and 9 share one icon, and type 6 shares its icon with any unknown type.
            if (type == 1) {
                imageView.setImageResource(R.mipmap.learning_record_icon_4);
            } else if (type == 2) {
                imageView.setImageResource(R.mipmap.learning_record_icon_6);
            } else if (type == 3) {
                imageView.setImageResource(R.mipmap.learning_record_icon_2);
            } else if (type == 4) {
                imageView.setImageResource(R.mipmap.learning_record_icon_3);
            } else if (type == 5) {
                imageView.setImageResource(R.mipmap.learning_record_icon_5);
            } else if (type == 6) {
                imageView.setImageResource(R.mipmap.learning_record_icon_7);
            } else if (type == 7) {
                imageView.setImageResource(R.mipmap.learning_record_icon_1);
            } else if (type == 8) {
                //语音
                imageView.setImageResource(R.mipmap.learning_record_icon_1);
            } else if (type == 9) {
                //图片
                imageView.setImageResource(R.mipmap.learning_record_icon_1);
            } else {
                imageView.setImageResource(R.mipmap.learning_record_icon_7);
            }
            String content = item.optString("content");
            // For type 8 the content is itself a JSON string holding time, url and name;
            // unparseable content throws, so the area is already visible but left unfilled.
            if (type == 8) {
                //语音
                contentSoundView.setVisibility(View.VISIBLE);
                JSONObject j = new JSONObject(content);

                int time = j.optInt("time");
                String url = j.optString("url");
                String name = j.optString("name");

                TextView textView = (TextView) contentSoundView.findViewById(R.id.sound_time);
                textView.setText(time + "\"");
                ViewGroup.LayoutParams params = contentSoundView.getLayoutParams();
                // Width grows 3 dp per unit of time from an 80 dp base, e.g. time 10 gives 110 dp,
                // converted to pixels; the result is capped at 600 px.
                params.width = (int) TDevice.dpToPixel(80 + time * 3);
                params.width = Math.min(params.width, 600);
                contentSoundView.setLayoutParams(params);

                OnSoundItemClick onSoundItemClick = (OnSoundItemClick) contentSoundView.getTag();
                if (onSoundItemClick == null) {
                    onSoundItemClick = new OnSoundItemClick();
                    contentSoundView.setTag(onSoundItemClick);
                }
                onSoundItemClick.setCallback(listener);
                onSoundItemClick.setUrl(url);
                onSoundItemClick.setName(name);
                contentSoundView.setOnClickListener(onSoundItemClick);
            } else if (type == 9) {
                //图片
                contentImageView.setVisibility(View.VISIBLE);
                // For type 9 the content is a JSON string whose relative_url is handed straight to
                // the image loader.
                JSONObject urlObj = new JSONObject(content);
                String url = urlObj.optString("relative_url");

                TLog.log("url:" + url);
                ImageLoader.getInstance().displayImage(url, contentImageView, imageOptions);

                OnImageItemClick onImageItemClick = (OnImageItemClick) contentImageView.getTag();
                if (onImageItemClick == null) {
                    onImageItemClick = new OnImageItemClick();
                    contentImageView.setTag(onImageItemClick);
                }
                onImageItemClick.setCallback(listener);
                onImageItemClick.setUrl(url);
                contentImageView.setOnClickListener(onImageItemClick);
            } else if (type == 1 ||
                    type == 2 ||
                    type == 3 ||
                    type == 4 ||
                    type == 5
                    ) {
                //标题和文本
                contentTitleView.setVisibility(View.VISIBLE);
                TextView titleText = (TextView) contentTitleView.findViewById(R.id.tv_title);
                titleText.setText(title);
                TextView contentText = (TextView) contentTitleView.findViewById(R.id.tv_content);
                contentText.setText(content);
            } else {
                //文本
                contentTextView.setVisibility(View.VISIBLE);
                contentTextView.setText(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return layout;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        LinearLayout layout = null;
        if (convertView == null) {
            layout = (LinearLayout) mInflater
                    .inflate(R.layout.item_learning_record_detail_head_list, null);
        } else {
            layout = (LinearLayout) convertView;
        }
        // An out-of-range section gives null here, and nothing guards against it, so the next line
        // throws.
        JSONObject item = this.data.optJSONObject(section);

        String name = item.optString("name");
        String createdAt = item.optString("created_at");
        TextView nameTextView = (TextView) layout.findViewById(R.id.name);
        nameTextView.setText(name);
        TextView timeTextView = (TextView) layout.findViewById(R.id.time);
        timeTextView.setText(createdAt);

        return layout;
    }

}
