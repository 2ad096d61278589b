/*
 * setAdapter wraps the app's adapter in MenuAdapter, which places each row view in a SwipeRow with
 * its menu buttons laid out past the right edge. Sliding a row is just scrolling that SwipeRow
 * horizontally, between 0 and its menu width. On a touch, startTouch runs on down to pick the row
 * and close any other open row, and startSwipe runs on move to claim the gesture once it is mostly
 * sideways and past the touch slop. While the finger drags, slideTo follows it; on up or cancel
 * the row snaps open or shut. openRow remembers the one row left open.
 */
package com.tallelio.ui.widget.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows slide left under the finger to reveal the buttons the SwipeMenuCreator
 * gives them. A row opens when dragged past half its menu and closes on the next touch elsewhere.
 * A BaseSwipListAdapter can keep single rows from sliding.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** Returns false to close the row after the click. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Distance in pixels a finger must move before a drag counts, taken from the platform
     * configuration.
     */
    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    /**
     * The app's own adapter, used for counts, data, view types and per-row swipe permission; the
     * list itself holds the MenuAdapter.
     */
    private ListAdapter innerAdapter;
    /**
     * Row under the current gesture's down event; null when the touch is off the rows or that row
     * may not slide.
     */
    private SwipeRow touchRow;
    private SwipeRow openRow;
    private float downX;
    private float downY;
    /**
     * The row's scroll at touch down, so dragging an already open row continues from where it is
     * instead of jumping.
     */
    private int downScroll;
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        innerAdapter = adapter;
        // Rows must come from MenuAdapter so every child is a SwipeRow; a null adapter is passed
        // on as null.
        super.setAdapter(adapter == null ? null : new MenuAdapter());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Resetting here as well covers gestures whose down event goes to a child, such as a
            // menu button, and so never reaches onTouchEvent here.
            startTouch(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            // Returning true takes the rest of the gesture from the child, so onTouchEvent drives
            // the slide.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (swiping || startSwipe(ev)) {
                    // Example: down scroll 0, finger moves 30px left, so ev.getX() - downX is -30
                    // and the row scrolls to 30; slideTo clamps the value to the menu width.
                    touchRow.slideTo(downScroll - (int) (ev.getX() - downX));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Released past half the menu, the row snaps fully open, otherwise shut; with
                    // a 180px menu, a scroll of 100 opens and 80 closes.
                    if (touchRow.isOpen()) {
                        touchRow.slideTo(touchRow.menuWidth());
                        openRow = touchRow;
                    } else {
                        touchRow.slideTo(0);
                    }
                    // The list receives a cancel instead of the up, so a swipe is not also taken
                    // as a tap on the row.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        // Off the rows, pointToPosition gives INVALID_POSITION; getChildAt then returns null and
        // the instanceof test drops it.
        int position = pointToPosition((int) downX, (int) downY);
        View child = getChildAt(position - getFirstVisiblePosition());
        touchRow = child instanceof SwipeRow && canSwipe(position) ? (SwipeRow) child : null;
        // Any other open row closes as soon as a new touch starts; touching the open row itself
        // leaves it to this gesture.
        if (openRow != null && openRow != touchRow) {
            openRow.slideTo(0);
            openRow = null;
        }
        downScroll = touchRow == null ? 0 : touchRow.getScrollX();
    }

    private boolean startSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        // Only a sideways move larger than both the slop and the vertical move starts a swipe, so
        // vertical scrolling still goes to the list; a row with no measured menu never slides.
        if (!swiping && touchRow != null && touchRow.menuWidth() > 0 && Math.abs(dx) > touchSlop
                && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            swiping = true;
            // Resetting downX makes the slide start where the swipe was recognized, so the row
            // does not jump by the slop distance.
            downX = ev.getX();
            // Keeps parent views from taking the gesture for the rest of the swipe.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return swiping;
    }

    private boolean canSwipe(int position) {
        // Adapters other than BaseSwipListAdapter allow every row; a BaseSwipListAdapter answers
        // per position through getSwipEnableByPosition.
        return position != INVALID_POSITION && (!(innerAdapter instanceof BaseSwipListAdapter)
                || ((BaseSwipListAdapter) innerAdapter).getSwipEnableByPosition(position));
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /** A row: the adapter's view at full width, with its menu laid out just right of it. */
    private class SwipeRow extends ViewGroup {
        /**
         * The app's row view; it is kept and offered back to the inner adapter when this row is
         * recycled.
         */
        final View content;
        final LinearLayout menuView;
        /**
         * Rewritten by MenuAdapter.getView on every bind, so a recycled row reports its current
         * position to the click listener.
         */
        int position;

        SwipeRow(View content, final SwipeMenu menu) {
            super(content.getContext());
            this.content = content;
            menuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.getMenuItem(i);
                TextView button = new TextView(getContext());
                button.setText(item.getTitle());
                button.setTextColor(item.getTitleColor());
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                button.setGravity(Gravity.CENTER);
                button.setBackgroundDrawable(item.getBackground());
                button.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A listener that returns true keeps the row open; with no listener, or a
                        // false result, the row slides shut.
                        boolean keepOpen = menuItemClickListener != null
                                && menuItemClickListener.onMenuItemClick(position, menu, index);
                        if (!keepOpen) {
                            slideTo(0);
                        }
                    }
                });
                // Each button takes the item's width in pixels, or 90 dp when none was set, and
                // fills the row's height.
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth() > 0 ? item.getWidth() : dp(90),
                        LayoutParams.MATCH_PARENT));
            }
            addView(content);
            addView(menuView);
        }

        int menuWidth() {
            // The measured width, so it is 0 until the row has been measured; startSwipe refuses
            // to slide while it is 0.
            return menuView.getMeasuredWidth();
        }

        boolean isOpen() {
            // With a 180px menu, the row counts as open once it has scrolled past 90.
            return getScrollX() > menuWidth() / 2;
        }

        void slideTo(int x) {
            // Clamped to the range 0 to the menu width, so the row never scrolls right of its
            // resting place or past its menu.
            scrollTo(Math.max(0, Math.min(x, menuWidth())), 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The content gets the row's full width; the menu gets its natural width and the
            // content's height.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            content.layout(0, 0, r - l, b - t);
            // The menu sits just past the right edge and stays off screen until the row scrolls
            // left.
            menuView.layout(r - l, 0, r - l + menuView.getMeasuredWidth(), b - t);
        }
    }

    /** Wraps each of the app's rows in a SwipeRow carrying the creator's menu. */
    private class MenuAdapter extends android.widget.BaseAdapter {

        @Override
        public int getCount() {
            return innerAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return innerAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return innerAdapter.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            return innerAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return innerAdapter.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return innerAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            // Observers are also registered on the inner adapter, so its notifyDataSetChanged
            // reaches the list.
            innerAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            innerAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
            // The row's old content is offered for reuse. If the inner adapter returns that same
            // view, the row and its menu are kept; otherwise a new row is built with a freshly
            // created menu.
            View content = innerAdapter.getView(position, row == null ? null : row.content, parent);
            if (row == null || row.content != content) {
                SwipeMenu menu = new SwipeMenu(getContext());
                menu.setViewType(innerAdapter.getItemViewType(position));
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new SwipeRow(content, menu);
            }
            row.position = position;
            // Recycled rows come back shut, so an open state never carries over to another
            // position.
            row.slideTo(0);
            return row;
        }
    }
}
