/*
 * Shows account entries from a JSONArray, one row per element. setDataSource swaps in a new array
 * and refreshes. getView inflates or reuses a row, keeps its views in a ViewHolder stored as the
 * tag, and fills it from title, total_fee, description and created_at. The row icon is either a
 * fixed resource chosen by trade_type or a remote image loaded by ImageLoader with the
 * constructor's options.
 */
package com.tallelio.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.R;
import com.tallelio.util.TLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountListAdapter extends BaseAdapter {
    protected JSONArray data = new JSONArray();
    private Context ctx;
    private LayoutInflater mInflater;
    /**
     * Shared image options: the default user icon stands in while loading, for an empty URL and on
     * failure, and bitmaps are cached in memory and on disk as RGB_565.
     */
    DisplayImageOptions options;

    public AccountListAdapter(Context context) {
        ctx = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        options = new DisplayImageOptions.Builder().showStubImage(R.mipmap.icon_user_default) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.icon_user_default) // 设置图片Uri为空的时候显示的图片
                .showImageOnLoading(R.mipmap.icon_user_default) // 设置图片加载期间显示的图片
                .showImageOnFail(R.mipmap.icon_user_default)
                .showImageForEmptyUri(R.mipmap.icon_user_default)
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void setDataSource(JSONArray list) {
        data = list;
        notifyDataSetChanged();
    }

    public JSONArray getDataSource() {
        return data;
    }

    @Override
    public int getCount() {
        return data.length();
    }

    /**
     * An index outside the array makes data.get throw JSONException, which is printed and turned
     * into a null result.
     */
    @Override
    public Object getItem(int position) {
        Object o = null;
        try {
            o = data.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no row to recycle, so one is inflated and its holder
        // stored as the tag, letting later calls reuse both.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_account_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject json = data.optJSONObject(position);
        holder.nameView.setText(json.optString("title"));
        // The sign check reads the fee text, so a total_fee of "-20" becomes "-20元" and gets the
        // negative color, while "20" gets the other one.
        String fee=json.optString("total_fee")+"元";
        holder.feeView.setText(fee);
        if(fee.startsWith("-")){
            holder.feeView.setTextColor(Color.argb(0xFF, 0xFF, 0x59, 0x2C));
        }else{
            holder.feeView.setTextColor(Color.argb(0xFF, 0x01, 0xC5, 0x5D));
        }
        holder.descriptionView.setText(json.optString("description"));
        holder.createTimeView.setText(json.optString("created_at"));
        String url = json.optString("profile_image_url");
        int tradeType=json.optInt("trade_type");
        // Cancelling any pending load first keeps an image requested for this recycled view's
        // earlier row from landing over the fixed icon set below.
        ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
        // trade_type 1, 2 and 3 map to fixed icons; any other value, including 0 when the key is
        // missing, loads the entry's image URL.
        if(tradeType==1){
            holder.imageView.setImageResource(R.mipmap.account_withdraw);
        }else if(tradeType==2){
            holder.imageView.setImageResource(R.mipmap.appeal_refund);
        }else if(tradeType==3){
            holder.imageView.setImageResource(R.mipmap.account_reward);
        }else{
            ImageLoader.getInstance().displayImage(url, holder.imageView,options);
        }
        TLog.log("type:"+tradeType+":"+url);
        return convertView;
    }


    static class ViewHolder {
        @Bind(R.id.image)
        ImageView imageView;
        @Bind(R.id.txt_name)
        TextView nameView;
        @Bind(R.id.txt_description)
        TextView descriptionView;
        @Bind(R.id.txt_fee)
        TextView feeView;
        @Bind(R.id.txt_time)
        TextView createTimeView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
