/*
 * Horizontal scrolling tab strip whose tabs are RadioButtons added one by one into tabContainer.
 * The selected index lives in currentTabPosition. A click or a call to selectedTab updates that
 * index, scrolls the selected tab toward the centre and recolours every tab to match. Tab clicks
 * and the add button are reported through ScrollTabBarListener. Only RadioButton children may be
 * added to tabContainer, because selection casts every child to RadioButton.
 */
package com.tallelio.ui.widget.scrollTabBar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.tallelio.R;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;

public class ScrollTabBar extends LinearLayout{
    public interface ScrollTabBarListener{
        void onSelectViewPager(int position);
        void onCLickMore(ScrollTabBar view,View tab);
        void addTab(ScrollTabBar view,View tab);
        void removeTab(ScrollTabBar view,View tab);
        void onSelectTab(ScrollTabBar view,View tab,int position);
    }
    ScrollTabBarListener listener;

    public void setScrollTabBarListener(ScrollTabBarListener listener){
        this.listener=listener;
    }

    public ScrollTabBar(Context context) {
        super(context);
        init();
    }

    public ScrollTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    public void init(){
        initView();
        initEvent();
    }
    /*******
     * 顶部分类栏
     */
    HorizontalScrollView scrollView;
    LinearLayout tabContainer;
    View tabLine;
    View btnAdd;
    public void initView(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_scrolltabbar,null);
        addView(view);
        scrollView=view.findViewById(R.id.scrollview);
        tabContainer=view.findViewById(R.id.tab_container);
        tabLine=view.findViewById(R.id.tab_line);
        btnAdd=view.findViewById(R.id.btn_add);
        updateView();
    }
    public void initEvent(){
        // Reports the add button itself as the tab argument; a listener must be set before it is
        // clicked.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TLog.log("添加了一个tab");
                listener.onCLickMore(ScrollTabBar.this,view);
            }
        });
    }
    /**
     * The first tab added to an empty container starts checked with color4, later ones unchecked
     * with color8, whatever currentTabPosition holds.
     */
    public void addTab(String name){
        final RadioButton textView = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.circle_top_item_layout,null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(params);
        int pd= (int) TDevice.dpToPixel(10);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(pd,0,pd,0);
        textView.setTextSize(16);
        int counts=tabContainer.getChildCount();
        if (counts==0){
            textView.setChecked(true);
            textView.setTextColor(getResources().getColor(R.color.color4));
        }else {
            textView.setChecked(false);
            textView.setTextColor(getResources().getColor(R.color.color8));
        }
        textView.setText(name);
        tabContainer.addView(textView);
        updateView();
        TLog.log("tab width="+ textView.getWidth());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Updates the index before scrolling and recolouring so both use the clicked tab,
                // then tells the listener which page to show.
                selectedTab(view);
                updateView();
                int count=tabContainer.getChildCount();
                for (int i = 0; i < count; i++) {
                    RadioButton v = (RadioButton) tabContainer.getChildAt(i);
                    if (currentTabPosition == i) {
                        v.setChecked(true);
                        v.setTextColor(getResources().getColor(R.color.color4));
                    }else {
                        v.setChecked(false);
                        v.setTextColor(getResources().getColor(R.color.color8));
                    }
                }
                listener.onSelectViewPager(currentTabPosition);
            }
        });
    }
    int currentTabPosition;

    /**
     * Only stores the index; tabs are not recoloured or scrolled until selectedTab or a click.
     */
    public void setCurrentTabPosition(int position){
        this.currentTabPosition=position;
    }
    /**
     * Clears every tab but leaves currentTabPosition unchanged, so getCurrentTabView returns null
     * until enough tabs are added again.
     */
    public void removeTab(){
        tabContainer.removeAllViews();
    }
    public void removeTab(int position){

    }
    public void removeTabByName(String typeName){

    }
    public int getCurrentTabPosition(){
        return  currentTabPosition;
    }
    /**
     * Returns null when currentTabPosition is outside the current child count.
     */
    public View getCurrentTabView(){
        return tabContainer.getChildAt(currentTabPosition);
    }
    /**
     * Does the same as a tab click but does not notify the listener. An out-of-range position
     * leaves the index unchanged, and the tabs are recoloured for the old selection.
     */
    public void selectedTab(int position){
        selectedTab(tabContainer.getChildAt(position));
        updateView();
        int count=tabContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            RadioButton v = (RadioButton) tabContainer.getChildAt(i);
            if (currentTabPosition == i) {
                v.setChecked(true);
                v.setTextColor(getResources().getColor(R.color.color4));
            }else {
                v.setChecked(false);
                v.setTextColor(getResources().getColor(R.color.color8));
            }
        }
    }
    /**
     * Ignores null views and views that are not children of tabContainer.
     */
    public void selectedTab(View view){
        if (view!=null){
            int index=tabContainer.indexOfChild(view);
            if (index>=0){
                currentTabPosition=index;
                TLog.log("选中了tab:"+index);
            }
        }
    }

    public void updateView(){
        if (getCurrentTabView()!=null)
            updateScrollPosition();

    }
    /**
     * Scrolls only when the tabs are wider than the visible area. Example: a scroll width of 400
     * and a tab left of 600 with width 100 give centre 650, and 650 − 200 = 450 as scrollX. Both
     * widths are 0 before the first layout, so no scroll happens then.
     */
    public void updateScrollPosition(){
        TLog.log("left"+scrollView.getWidth()+"  "+tabContainer.getWidth());
        int sw= scrollView.getWidth();
        int tw=tabContainer.getWidth();
        if (tw>sw){
            // 将当前tab滚动到可视区域中间
            int tp=getCurrentTabView().getLeft()+getCurrentTabView().getWidth()/2;
            int sp=sw/2;
            int toX=tp-sp;
            scrollView.smoothScrollTo(toX,0);

        }


    }

    public int getTabCount(){
        return tabContainer.getChildCount();
    }
}
