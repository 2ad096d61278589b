/*
 * Builds the tiles of a post-composing grid: one tile per picture path in the list, then an
 * add-picture tile unless exactly nine paths are held, then an audio tile that always comes last.
 * getView picks the tile kind from the position and shows remote pictures through ImageLoader and
 * local ones as downsampled bitmaps. It also arms small click objects that carry the tile position
 * to the one listener set by setOnCirclePublishItemClickListener, which should be set before the
 * user can tap.
 */
package com.tallelio.ui.circle.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.AppConfig;
import com.tallelio.R;
import com.tallelio.ui.circle.v195.NewCirclePublishActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class NewCirclePublishAdapter extends BaseAdapter {
    Context con;
    List<String> data;
    ViewHolder holder;
    BitmapFactory.Options options;
    /**
     * Handler for the add or audio tile; getView creates it in the tile branch and sets its
     * position and callback further down, so both steps must stay in the same call.
     */
    OnAddClick addClick;
    onDeleteClick deleteClick;
    onAudioClick audioClick;
    private NewCirclePublishActivity.OnCirclePublishItemClickListener listener;

    public void setOnCirclePublishItemClickListener(NewCirclePublishActivity.OnCirclePublishItemClickListener l) {
        listener = l;
    }

    public NewCirclePublishAdapter(Context context, List<String> list) {
        con = context;
        data = list;
    }

    /**
     * The list is kept as given, so later changes to it show at the next redraw.
     */
    public void setData(List<String> list) {
        data = list;
        notifyDataSetChanged();
    }

    private String AudioIndex = "";

    @Override
    public int getCount() {
        // Nine pictures leave no room for the add tile: 9 paths give 10 tiles, while 3 paths give
        // 5 (three pictures, add, audio).
        return data.size() == 9 ? data.size() + 1 : data.size() + 2;
    }

    /**
     * A non-empty value switches the audio tile to the play icon; an empty string shows the record
     * icon.
     */
    public void setAudioIndex(String AudioIndex) {
        this.AudioIndex = AudioIndex;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row stores its delete handler as a tag keyed by the delete button's id, so a
        // recycled row reuses that handler.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(con, R.layout.new_circle_publish_adapter_item, null);
            holder.delete = (ImageView) convertView.findViewById(R.id.btn_delete);
            holder.show = (ImageView) convertView.findViewById(R.id.btn_show);
            convertView.setTag(holder);
            deleteClick = new onDeleteClick();
            holder.delete.setOnClickListener(deleteClick);
            convertView.setTag(holder.delete.getId(), deleteClick);
        } else {
            holder = (ViewHolder) convertView.getTag();
            deleteClick = (onDeleteClick) convertView.getTag(holder.delete.getId());
        }
        // Stops any image still loading into a recycled view, so a late remote picture cannot land
        // on the tile now shown there.
        ImageLoader.getInstance().cancelDisplayTask(holder.show);

        if (data.size() == 9) {
            if (data.size() == position) {
                holder.delete.setVisibility(View.GONE);
                if (AudioIndex.equals("")) {
                    holder.show.setImageResource(R.mipmap.publish_record_audi);
                } else {
                    holder.show.setImageResource(R.mipmap.publish_play_record_audio);
                }
                audioClick = new onAudioClick();
                holder.show.setOnClickListener(audioClick);
                convertView.setTag(holder.show.getId(), audioClick);
            } else {
                holder.delete.setVisibility(View.VISIBLE);
                // Picture tiles drop any add or audio handler left on a recycled view.
                holder.show.setOnClickListener(null);
                String url = data.get(position);
                // Only paths starting with http: go through ImageLoader; every other string is
                // decoded as a local file.
                if (url.startsWith("http:")) {
                    ImageLoader.getInstance().displayImage(url, holder.show);
                    ImageLoader.getInstance().getLoadingUriForView(holder.show);
                } else {
                    Bitmap bitmap = getSmallBitmap(url);
                    holder.show.setImageBitmap(bitmap);
                }
            }
        } else {
            // Below nine pictures, position size is the add tile and size + 1 the audio tile; with
            // 3 paths, 3 is add and 4 is audio.
            if (data.size() == position) {
                holder.delete.setVisibility(View.GONE);
                holder.show.setImageResource(R.mipmap.publish_circle_image_icon);
                addClick = new OnAddClick();
                holder.show.setOnClickListener(addClick);
                convertView.setTag(holder.show.getId() + 101, addClick);
            } else if (data.size() + 1 == position) {
                holder.delete.setVisibility(View.GONE);
                if (AudioIndex.equals("")) {
                    holder.show.setImageResource(R.mipmap.publish_record_audi);
                } else {
                    holder.show.setImageResource(R.mipmap.publish_play_record_audio);
                }
                audioClick = new onAudioClick();
                holder.show.setOnClickListener(audioClick);
                convertView.setTag(holder.show.getId(), audioClick);
            } else {
                holder.delete.setVisibility(View.VISIBLE);
                holder.show.setOnClickListener(null);
                String url = data.get(position);
                if (url.startsWith("http:")) {
                    ImageLoader.getInstance().displayImage(url, holder.show);
                } else {
                    Bitmap bitmap = getSmallBitmap(url);
                    holder.show.setImageBitmap(bitmap);
                }
            }
        }

        // Must run after the tile branch, which has just created the audio and add handlers for
        // the matching position; the delete handler gets a position even where its button is
        // hidden.
        if (data.size() == 9) {
            deleteClick.setCallback(listener);
            deleteClick.setPosition(position);
            if (position == data.size()) {
                audioClick.setPosition(position);
                audioClick.setCallback(listener);
            }
        } else {
            deleteClick.setCallback(listener);
            deleteClick.setPosition(position);
            if (position == data.size() + 1) {
                audioClick.setPosition(position);
                audioClick.setCallback(listener);
            }
            if (position == data.size()) {
                addClick.setPosition(position);
                addClick.setCallback(listener);
            }
        }

        return convertView;
    }

    /**
     * Writes the bitmap as a full-quality JPEG under the configured image folder; when writing
     * fails the stack trace is printed and the File is still returned.
     */
    public File savePicture(String dirName, Bitmap bitmap) {
        File file = null;
        String fileName = AppConfig.DEFAULT_SAVE_IMAGE_PATH + dirName + ".jpg";
        file = new File(fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * Uses the smaller of the rounded height and width ratios. Example: 3000 high by 2000 wide
     * against 800 by 480 gives round(3.75)=4 and round(4.17)=4, so 4; an image within both limits
     * keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原始图片的宽高
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * The first pass only reads the size into options; the second decodes with the derived sample
     * size, so large photos are not loaded at full resolution. decodeFile returns null when the
     * file cannot be decoded.
     */
    public Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, 480, 800);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    class ViewHolder {
        ImageView show;
        ImageView delete;
    }

    /**
     * Holds the position and listener that getView sets; its own onClick does nothing, and each
     * subclass forwards the stored position to one listener method.
     */
    static class OnCirclePublishItem implements View.OnClickListener {
        public int position;
        public NewCirclePublishActivity.OnCirclePublishItemClickListener listener;

        public void setPosition(int position) {
            this.position = position;
        }

        public void setCallback(NewCirclePublishActivity.OnCirclePublishItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
        }
    }

    static class onDeleteClick extends OnCirclePublishItem {
        @Override
        public void onClick(View v) {
            listener.onDelete(v, position);
        }
    }


    static class OnAddClick extends OnCirclePublishItem {
        @Override
        public void onClick(View v) {
            listener.onAdd(v, position);
        }
    }

    static class onAudioClick extends OnCirclePublishItem {
        @Override
        public void onClick(View v) {
            listener.onAudio(v, position);
        }
    }

}
