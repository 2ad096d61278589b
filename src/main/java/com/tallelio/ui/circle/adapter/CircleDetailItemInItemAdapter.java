/*
 * Renders reply entries from a JSONArray as one styled text line each, plus an optional voice
 * clip. setDataSource stores the entries in reverse order. getView reads the entry at a position
 * and builds either a "name:text" or a "name 回复 target:text" line with the names colored. It then
 * shows or hides the clip view depending on whether the entry has a voice URL.
 */
package com.tallelio.ui.circle.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.chat.InputHelper;
import com.tallelio.ui.widget.SoundMessageView;
import com.tallelio.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleDetailItemInItemAdapter extends BaseAdapter{

    private Context context;
    protected JSONArray data;

    public CircleDetailItemInItemAdapter(Context context) {
        this.context = context;
        this.data = new JSONArray();
    }

    /**
     * Copies dataArr into a fresh array from last to first, so [a, b, c] is held as [c, b, a]. It
     * does not call notifyDataSetChanged, so a list already on screen changes only after the
     * caller notifies it or attaches the adapter again.
     */
    public void setDataSource(JSONArray dataArr) {
        JSONArray curPageList = new JSONArray();
        for (int i = dataArr.length() - 1; i >= 0; i--) {
            curPageList.put(dataArr.optJSONObject(i));
        }
        this.data = curPageList;
    }

    @Override
    public int getCount() {
        return this.data.length();
    }

    @Override
    public Object getItem(int position) {
        // Hands back the position itself, not the JSON entry stored there.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder{

        TextView contentText;
        SoundMessageView soundView;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh;

        // A reused row already carries the ViewHolder set as its tag in the else branch, so the
        // findViewById lookups run only when a row is first inflated.
        if(convertView != null){

            vh = (ViewHolder) convertView.getTag();

        }else{

            vh = new ViewHolder();

            convertView = View.inflate(context, R.layout.circle_item_in_item_adapter_layout, null);
            vh.contentText = (TextView) convertView.findViewById(R.id.txt_content);
            vh.soundView = (com.tallelio.ui.widget.SoundMessageView) convertView.findViewById(R.id.ly_sound);
            convertView.setTag(vh);

        }

        if(data != null){

            JSONObject json = data.optJSONObject(position);
            String content = AppUtil.getTalkContent(json.optString("comment"), 1001);
            String replierName = json.optString("replierName");
            String targetName = json.optString("targetName");
            String replierId = json.optString("replierId");
            String targetId = json.optString("targetId");

            Spannable span;

            // Level 2 entries, and entries whose replier id equals the target id, get the short
            // form with only the replier's name colored.
            if(json.optInt("level") == 2 || replierId.equals(targetId)){

                content = replierName + ":" + content;

                span = InputHelper.displayEmoji(AppContext.resources(), content);

                // The span covers characters 0 to replierName.length(), which is just the name in
                // front of the colon.
                span.setSpan(new ForegroundColorSpan(Color.rgb(90, 122, 166)), 0, replierName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }else{

                content = replierName + "回复" + targetName + ":" + content;
                span = InputHelper.displayEmoji(AppContext.resources(), content);
                span.setSpan(new ForegroundColorSpan(Color.rgb(90, 122, 166)), 0, replierName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The target name begins after the replier name and the two-character separator.
                // With replierName "Ann" (3) and targetName "Bo" (2), the first span is 0 to 3 and
                // this one runs from 5 to 7.
                span.setSpan(new ForegroundColorSpan(Color.rgb(90, 122, 166)), (replierName.length() + 2), (replierName.length() + 2 + targetName.length()),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

            vh.contentText.setText(span);

            // optString yields an empty string when voiceUrl is absent, which leads to the GONE
            // branch below; optInt yields 0 for a missing voiceTime.
            String voiceUrl = json.optString("voiceUrl");
            int time = json.optInt("voiceTime");

            // Time and path are set on every bind, so a reused view takes this entry's values
            // rather than keeping the previous row's.
            vh.soundView.setTime(time);
            vh.soundView.setPath(voiceUrl);

            if(TextUtils.isEmpty(voiceUrl)){

                vh.soundView.setVisibility(View.GONE);

            }else{

                vh.soundView.setVisibility(View.VISIBLE);

            }

        }



        return convertView;
    }
}
