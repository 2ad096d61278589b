/*
 * Builds the chat keyboard's bottom pager pages in code. The mode is fixed at construction. In
 * face mode, page 0 is the emoji grid and each later page lists the picture files of one folder
 * given to refresh. The other modes have one page: the "more" grid or the record page. Taps go to
 * the OnOperationListener, the send button reads the message box it finds among the pager's
 * ancestors, and the record page reports touches to the OnRecordListener and shows the times
 * posted on EventBus. Pages are rebuilt whenever the data changes.
 */
package com.tallelio.chat.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallelio.R;
import com.tallelio.chat.InputHelper;
import com.tallelio.chat.OnOperationListener;
import com.tallelio.chat.OnRecordListener;
import com.tallelio.chat.bean.Emojicon;
import com.tallelio.chat.bean.Faceicon;
import com.tallelio.event.RecordTimeEvent;
import com.tallelio.util.TDevice;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the chat keyboard's bottom panel, by mode: 1 the emoji page (with delete and send)
 * followed by one page per face folder, 2 the "more" functions, 3 the hold-to-record button. The
 * pages report to the OnOperationListener and OnRecordListener.
 */
public class FaceCategroyAdapter extends PagerAdapter {

    public static final int MODE_FACE = 1;
    public static final int MODE_MORE = 2;
    public static final int MODE_RECORD = 3;
    /** The "more" functions, in the index order selectedFunction reports. */
    private static final String[] FUNCTIONS = {"学习记录", "学习库"};

    /**
     * Used only by inputText, to find the message box among the pager's ancestors.
     */
    private final ViewPager pager;
    private final int mode;
    /**
     * A private copy that refresh replaces, so later changes to the caller's list do not reach the
     * pager.
     */
    private final List<String> faceFolders = new ArrayList<String>();
    /**
     * Null until set; taps on cells and the send button are then ignored.
     */
    private OnOperationListener listener;
    private OnRecordListener recordListener;

    public FaceCategroyAdapter(ViewPager pager, FragmentManager fm, int mode) {
        this.pager = pager;
        this.mode = mode;
    }

    public void setOnOperationListener(OnOperationListener listener) {
        this.listener = listener;
    }

    public void setOnRecrodListener(OnRecordListener listener) {
        this.recordListener = listener;
    }

    /** The face folders (paths of folders of pictures) shown after the emoji page. */
    public void refresh(List<String> folders) {
        faceFolders.clear();
        if (folders != null) {
            faceFolders.addAll(folders);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Face mode with two folders gives three pages: the emoji page, then folder 0 and folder
        // 1. The other modes always have a single page.
        return mode == MODE_FACE ? 1 + faceFolders.size() : 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (mode == MODE_MORE) {
            return "更多";
        } else if (mode == MODE_RECORD) {
            return "语音";
        }
        // Folder pages are offset by one for the emoji page, and their title is the folder's last
        // path segment.
        return position == 0 ? "表情" : new File(faceFolders.get(position - 1)).getName();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged, as refresh calls, destroy and rebuild
        // all pages, so face pages list their folders again.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context ctx = container.getContext();
        View page;
        if (mode == MODE_MORE) {
            page = createMorePage(ctx);
        } else if (mode == MODE_RECORD) {
            page = new RecordPage(ctx);
        } else if (position == 0) {
            page = createEmojiPage(ctx);
        } else {
            page = createFacePage(ctx, faceFolders.get(position - 1));
        }
        // The page view is both added and returned as the key, and isViewFromObject matches it by
        // identity.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private View createEmojiPage(Context ctx) {
        // Twenty-four emoji plus one extra cell at index emojis.size(), which is the delete key.
        final List<Emojicon> emojis = InputHelper.emojis();
        LinearLayout page = new LinearLayout(ctx);
        page.setOrientation(LinearLayout.VERTICAL);
        // Eight columns put the 24 emoji in three full rows, with the delete cell alone on a
        // fourth.
        GridView grid = grid(ctx, 8);
        grid.setAdapter(new CellAdapter(emojis.size() + 1) {
            @Override
            View cell(Context ctx, int position) {
                if (position == emojis.size()) {
                    return text(ctx, "删除");
                }
                ImageView image = new ImageView(ctx);
                image.setScaleType(ImageView.ScaleType.CENTER);
                image.setImageDrawable(InputHelper.emojiDrawable(ctx.getResources(), emojis.get(position).getName()));
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener == null) {
                    return;
                }
                if (position == emojis.size()) {
                    // The delete cell has no emoji, so null is passed.
                    listener.selectedBackSpace(null);
                } else {
                    listener.selectedEmoji(emojis.get(position));
                }
            }
        });
        // Zero height with weight 1 lets the grid take all the space above the send button.
        page.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button send = new Button(ctx);
        send.setId(R.id.toolbox_btn_send);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reads the message box when the button is clicked, so the current text is
                    // what is sent.
                    listener.send(inputText());
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT;
        page.addView(send, params);
        return page;
    }

    private View createFacePage(Context ctx, String folder) {
        // listFiles returns null for a missing or unreadable folder, which leaves the page empty.
        File[] files = new File(folder).listFiles();
        final List<File> faces = new ArrayList<File>();
        if (files != null) {
            for (File f : files) {
                // Subfolders and hidden files are skipped; other files are not filtered by type.
                if (f.isFile() && !f.isHidden()) {
                    faces.add(f);
                }
            }
        }
        GridView grid = grid(ctx, 4);
        grid.setAdapter(new CellAdapter(faces.size()) {
            @Override
            View cell(Context ctx, int position) {
                ImageView image = new ImageView(ctx);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // A file that cannot be decoded gives a null bitmap, which leaves the cell blank.
                image.setImageBitmap(BitmapFactory.decodeFile(faces.get(position).getAbsolutePath()));
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    File f = faces.get(position);
                    // The face carries the file's name and absolute path, taken from the list
                    // built when the page was made.
                    listener.selectedFace(new Faceicon(f.getName(), f.getAbsolutePath()));
                }
            }
        });
        return grid;
    }

    private View createMorePage(Context ctx) {
        GridView grid = grid(ctx, 4);
        grid.setAdapter(new CellAdapter(FUNCTIONS.length) {
            @Override
            View cell(Context ctx, int position) {
                return text(ctx, FUNCTIONS[position]);
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The position indexes FUNCTIONS, so it is 0 or 1 here.
                    listener.selectedFunction(position);
                }
            }
        });
        return grid;
    }

    /** The text of the keyboard's message box, found among the pager's ancestors. */
    private String inputText() {
        // Climbs from the pager's parent, and findViewById searches each ancestor's whole subtree,
        // so the nearest ancestor holding the box wins. Above the top View the parent is not a
        // View, the loop ends and "" is returned.
        ViewParent parent = pager.getParent();
        while (parent instanceof View) {
            View box = ((View) parent).findViewById(R.id.toolbox_et_message);
            if (box instanceof EditText) {
                return ((EditText) box).getText().toString();
            }
            parent = parent.getParent();
        }
        return "";
    }

    private static GridView grid(Context ctx, int columns) {
        GridView grid = new GridView(ctx);
        grid.setNumColumns(columns);
        // Eight dp is used for both the padding and the row spacing.
        int pad = (int) TDevice.dpToPixel(8);
        grid.setPadding(pad, pad, pad, pad);
        grid.setVerticalSpacing(pad);
        return grid;
    }

    private static TextView text(Context ctx, String label) {
        TextView text = new TextView(ctx);
        text.setText(label);
        text.setGravity(Gravity.CENTER);
        // A minimum height of 40 dp keeps a text-only cell tappable when the label is short.
        text.setMinHeight((int) TDevice.dpToPixel(40));
        return text;
    }

    /**
     * The cell count is fixed when the adapter is made, and item and id are just the position.
     */
    private abstract static class CellAdapter extends BaseAdapter {
        private final int count;

        CellAdapter(int count) {
            this.count = count;
        }

        abstract View cell(Context ctx, int position);

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so every call builds a new cell through the subclass's cell
            // method.
            return cell(parent.getContext(), position);
        }
    }

    /**
     * The record page: a button to hold while speaking, and the recording time the screen posts as
     * RecordTimeEvent. Sliding off the button and letting go reports onUp with inRange false.
     */
    public class RecordPage extends LinearLayout {
        /**
         * An inner, non-static class, so it can reach recordListener and the shared text helper.
         */
        private final TextView timeView;
        private final TextView button;
        /**
         * True from the moment of touch until the finger leaves the button; onUp reports its last
         * value.
         */
        private boolean inRange;

        RecordPage(Context ctx) {
            super(ctx);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            timeView = text(ctx, "");
            addView(timeView);
            button = text(ctx, "按住 说话");
            button.setId(R.id.toolbox_btn_record);
            button.setBackgroundResource(R.drawable.chat_record_button);
            int size = (int) TDevice.dpToPixel(96);
            addView(button, new LayoutParams(size, size));
            button.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return onRecordTouch(v, event);
                }
            });
        }

        private boolean onRecordTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each press starts in range with the time at "00:00", whatever the previous
                    // press left behind.
                    inRange = true;
                    button.setText("松开 发送");
                    timeView.setText("00:00");
                    if (recordListener != null) {
                        recordListener.onDown(v);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Touch coordinates are relative to the button. On a 288 px wide button, x =
                    // -3 is outside and x = 288 is still inside.
                    boolean inside = event.getX() >= 0 && event.getY() >= 0
                            && event.getX() <= v.getWidth() && event.getY() <= v.getHeight();
                    // Only a change of state acts, so onEnter and onExit fire once per crossing
                    // and not on every move.
                    if (inside != inRange) {
                        inRange = inside;
                        button.setText(inside ? "松开 发送" : "松开 取消");
                        if (recordListener != null) {
                            if (inside) {
                                recordListener.onEnter(v);
                            } else {
                                recordListener.onExit(v);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // reset does not touch inRange, so onUp still reports whether the finger was
                    // on the button when it lifted.
                    reset();
                    if (recordListener != null) {
                        recordListener.onUp(v, inRange);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    reset();
                    if (recordListener != null) {
                        recordListener.onCancel(v);
                    }
                    break;
                default:
                    break;
            }
            // Every event is consumed; taking the DOWN is what makes the view receive the MOVE and
            // UP events that follow.
            return true;
        }

        private void reset() {
            button.setText("按住 说话");
            timeView.setText("");
        }

        public void onEventMainThread(RecordTimeEvent event) {
            // The time updates only while the button is off its idle label, between a press and
            // its release or cancel; events that arrive after reset are dropped.
            if (!"按住 说话".equals(button.getText().toString())) {
                timeView.setText(event.time);
            }
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // The page can be attached more than once, and the check avoids a second registration,
            // which EventBus rejects.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            // Unregistering on detach keeps the bus from holding or updating a page that is off
            // screen.
            EventBus.getDefault().unregister(this);
            super.onDetachedFromWindow();
        }
    }
}
