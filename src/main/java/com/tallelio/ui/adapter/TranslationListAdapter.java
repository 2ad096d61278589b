/*
 * Backs a list of translation orders held as a JSONArray of JSON objects, turning each object into
 * a recycled row and sending taps on four row controls to one shared callback. setDataSource
 * replaces the array and addDataSource appends to it, and both refresh the list; getView reads the
 * object at the row's index. Each inflated row keeps its ViewHolder as its plain tag and one click
 * handler per control as a keyed tag under that control's id, so a recycled row only rebinds data
 * and refreshes each handler's position and listener. Handlers pass the view and row position to
 * the listener, which looks up the item itself.
 */
package com.tallelio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tallelio.R;
import com.tallelio.ui.fragment.OrderTranslationFragment;
import com.tallelio.util.TLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;

public class TranslationListAdapter extends BaseAdapter {

    /**
     * Shared by all rows; getView copies it into every handler on each bind, so a listener set
     * after rows are shown reaches those rows on their next bind.
     */
    private OrderTranslationFragment.OnTranslationItemClickListener listener;
    public void setOnTranslationItemClickListener(OrderTranslationFragment.OnTranslationItemClickListener listener) {
        this.listener = listener;
    }

    private Context ctx;
    private LayoutInflater mInflater;
    /**
     * Starts empty so getCount works before any data arrives; setDataSource stores the caller's
     * array itself, so appends made later modify that same array.
     */
    protected JSONArray data = new JSONArray();
    private KJBitmap kjb;

    public TranslationListAdapter(Context context) {
        ctx = context;
        kjb = new KJBitmap();
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDataSource(JSONArray list) {
        this.data = list;
        this.notifyDataSetChanged();
    }

    /**
     * Appends the objects from list to the current array in place. An empty list returns early
     * with no refresh, and a null data array is replaced by list itself. If an element is not a
     * JSON object, getJSONObject throws: the objects before it stay appended, but
     * notifyDataSetChanged is skipped.
     */
    public void addDataSource(JSONArray list) {
        if(list.length()==0)
            return;
        if(data == null)
            setDataSource(list);
        else {
            try {
                for(int i=0; i<list.length(); i++) {
                    data.put(list.getJSONObject(i));
                }
                this.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public JSONArray getDataSource() {
        return data;
    }

    @Override
    public int getCount() {
        return data.length();
    }

    /**
     * An out-of-range position makes get throw JSONException, which is caught, so the method
     * returns null instead.
     */
    @Override
    public Object getItem(int position) {
        Object obj = null;
        try {
            obj = data.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * The row index doubles as the id, so an id names a different item once the array is replaced.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The field names must match the generated binder, which assigns them directly.
     */
    static class ViewHolder {
        @Bind(R.id.txt_create_time)
        TextView createTimeView;
        @Bind(R.id.image)
        ImageView imageView;
        @Bind(R.id.txt_name)
        TextView nameView;
        @Bind(R.id.txt_price)
        TextView priceView;
        @Bind(R.id.photo_image)
        ImageView photo_image;
        @Bind(R.id.content_txt)
        TextView content_txt;
        @Bind(R.id.content_sound)
        RelativeLayout content_sound;
        @Bind(R.id.btn_evalua)
        TextView evaluaBtn;
        @Bind(R.id.btn_evalua2)
        TextView evaluaBtn2;
        @Bind(R.id.btn_appeal)
        TextView appealBtn;
        @Bind(R.id.sound_time)
        TextView chatTime;
        @Bind(R.id.btn_delete)
        TextView deleteBtn;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        OnEvaluaClick evaluaClick = null;
        OnAppealClick appealClick = null;
        OnPicturClick picturClick = null;
        OnVoiceClick voiceClick = null;

        // A fresh row creates its holder and four handlers once and stores each handler under its
        // control's id, so a recycled row can get back the same instances.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_translation_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

            evaluaClick = new OnEvaluaClick();
            holder.evaluaBtn.setOnClickListener(evaluaClick);
            convertView.setTag(holder.evaluaBtn.getId(), evaluaClick);
            appealClick = new OnAppealClick();
            holder.appealBtn.setOnClickListener(appealClick);
            convertView.setTag(holder.appealBtn.getId(), appealClick);

            picturClick = new OnPicturClick();
            holder.photo_image.setOnClickListener(picturClick);
            convertView.setTag(holder.photo_image.getId(), picturClick);
            voiceClick = new OnVoiceClick();
            holder.content_sound.setOnClickListener(voiceClick);
            convertView.setTag(holder.content_sound.getId(), voiceClick);

        } else {
            // Recycled row: these casts depend on the tags set in the branch above, which every
            // row passed through when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
            evaluaClick = (OnEvaluaClick) convertView.getTag(holder.evaluaBtn.getId());
            appealClick = (OnAppealClick) convertView.getTag(holder.appealBtn.getId());
            picturClick = (OnPicturClick) convertView.getTag(holder.photo_image.getId());
            voiceClick = (OnVoiceClick) convertView.getTag(holder.content_sound.getId());
        }

        JSONObject json = data.optJSONObject(position);
        holder.nameView.setText(json.optString("name"));
        // optString returns an empty string for a missing key, so a row without money shows only
        // the minus and currency prefix.
        holder.priceView.setText("-￥" + json.optString("money"));
        holder.createTimeView.setText(json.optString("created_at"));
        kjb.display(holder.imageView, json.optString("profile_image_url"));
        if (position == 4) {
            TLog.log("json:" + json.toString());
            TLog.log("voice_url:" + json.optString("voice_url"));
        }
        //处理图片和声音
        String voiUrl = null;
        JSONObject voiObj = null;
        // One try covers both picture and voice: if the picture string fails to parse, the voice
        // is never read and voiUrl stays null, so the row falls back to the text layout.
        try {
            String pic = json.optString("picture_url");
            String picUrl = null;
            // optString gives "null" for a JSON null value and "" for a missing key, and both hide
            // the picture; any other value must itself be a JSON object string containing
            // relative_url.
            if (pic == null || pic.equals("null") || pic.equals("")) {
                holder.photo_image.setVisibility(View.GONE);
            } else {
                JSONObject picObj = new JSONObject(pic);
                picUrl = picObj.optString("relative_url");
                holder.photo_image.setVisibility(View.VISIBLE);
                kjb.display(holder.photo_image, picUrl);
            }

            String voi = json.optString("voice_url");
            // A JSON null voice arrives as "null", passes this check and makes the JSONObject
            // constructor throw; the catch absorbs that and voiUrl stays null.
            if (!"".equals(voi)) {
                voiObj = new JSONObject(voi);
                voiUrl = voiObj.optString("url");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A voice url hides the picture even if one was shown above. chatTime shows the voice's
        // time followed by a double-quote mark, so a time of 12 shows as 12". A voice object with
        // no url key gives "", which still counts as a voice.
        if (voiUrl == null || voiUrl.equals("null")) {
            holder.content_txt.setVisibility(View.VISIBLE);
            holder.content_sound.setVisibility(View.GONE);
        } else {
            holder.photo_image.setVisibility(View.GONE);
            holder.content_txt.setVisibility(View.GONE);
            holder.content_sound.setVisibility(View.VISIBLE);
            holder.chatTime.setText(voiObj.optString("time") + "\"");
        }

        // Runs after the voice block and overrides its content_txt choice: a row with both voice
        // and text content shows both, and a text-only row with empty content shows neither.
        if (json.optString("content").equals("null") || json.optString("content").equals("")) {
            holder.content_txt.setVisibility(View.GONE);
        } else {
            holder.content_txt.setVisibility(View.VISIBLE);
            holder.content_txt.setText(json.optString("content"));
        }

        // An is_eval of 0 or a missing key shows evaluaBtn, which has the click handler; any other
        // value swaps in evaluaBtn2, which has none.
        if (json.optInt("is_eval") != 0) {
            holder.evaluaBtn.setVisibility(View.GONE);
            holder.evaluaBtn2.setVisibility(View.VISIBLE);
        } else {
            holder.evaluaBtn.setVisibility(View.VISIBLE);
            holder.evaluaBtn2.setVisibility(View.GONE);
        }
        // Only state 0 leaves the appeal button enabled; states 1 to 4 each set their own label
        // and disable it.
        switch (json.optInt("appeal_state")) {
            case 0:
                holder.appealBtn.setText("申诉");
                holder.appealBtn.setEnabled(true);
                break;
            case 1:
                holder.appealBtn.setText("申诉中");
                holder.appealBtn.setEnabled(false);
                break;
            case 2:
                holder.appealBtn.setText("申诉成功");
                holder.appealBtn.setEnabled(false);
                break;
            case 3:
                holder.appealBtn.setText("申诉未处理");
                holder.appealBtn.setEnabled(false);
                break;
            case 4:
                holder.appealBtn.setText("申诉过期");
                holder.appealBtn.setEnabled(false);
                break;
        }

        // Position and listener are reset on every bind because a recycled row's handlers still
        // hold the row they last served.
        evaluaClick.setPosition(position);
        appealClick.setPosition(position);
        picturClick.setPosition(position);
        voiceClick.setPosition(position);
        evaluaClick.setCallback(listener);
        appealClick.setCallback(listener);
        picturClick.setCallback(listener);
        voiceClick.setCallback(listener);
        return convertView;
    }

    /**
     * Base for the four row handlers. Its own onClick does nothing, and subclasses read the
     * position and listener that getView set most recently, at the moment of the click.
     */
    static class OnTranslationClick implements View.OnClickListener {
        public int position;
        public void setPosition(int position) {
            this.position = position;
        }

        public OrderTranslationFragment.OnTranslationItemClickListener listener;
        public void setCallback(OrderTranslationFragment.OnTranslationItemClickListener cb) {
            this.listener = cb;
        }

        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Forwards taps on evaluaBtn to onEvalua with the bound row position.
     */
    static class OnEvaluaClick extends OnTranslationClick {
        @Override
        public void onClick(View view) {
            listener.onEvalua(view, position);
        }
    }

    static class OnAppealClick extends OnTranslationClick {
        @Override
        public void onClick(View view) {
            listener.onAppeal(view, position);
        }
    }

    static class OnPicturClick extends OnTranslationClick {
        @Override
        public void onClick(View view) {
            listener.onPictur(view, position);
        }
    }

    /**
     * Attached to the whole content_sound layout, so a tap anywhere in it calls onVoice.
     */
    static class OnVoiceClick extends OnTranslationClick {
        @Override
        public void onClick(View view) {
            listener.onVoice(view, position);
        }
    }
}
