/*
 * Lets the user move circle themes between two flow layouts: removeLayout holds the themes
 * currently kept for the logged-in user, and addLayout holds the rest. initView fills both from
 * CircleThemeUtils, and createThemeView builds each chip with its CircleThemeModel as the tag. One
 * click listener moves a tapped chip, choosing the direction by which layout currently contains
 * it. Each move updates the view tree and the stored theme id set in the same tap.
 */
package com.tallelio.ui.circle;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.base.BaseActivity;
import com.tallelio.db.CircleThemeModel;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;
import com.wefika.flowlayout.FlowLayout;

import java.util.List;

public class EditCircleCategoryActivity extends BaseActivity {

    @Bind(R.id.removeLayout)
    FlowLayout removeLayout;
    @Bind(R.id.addLayout)
    FlowLayout addLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_circle_category;
    }

    @Override
    protected void initView() {

        initActionBar("所有类型");

        // Chips appear in the order CircleThemeUtils returns the themes, first the kept ones, then
        // the others.
        List<CircleThemeModel> list = CircleThemeUtils.getExistsTheme(AppContext.getUid());
        for (CircleThemeModel model : list) {
            removeLayout.addView(createThemeView(model));
        }

        List<CircleThemeModel> list2 = CircleThemeUtils.getNotExistsTheme(AppContext.getUid());
        for (CircleThemeModel model : list2) {
            addLayout.addView(createThemeView(model));
        }
    }


    /**
     * The chip is inflated with no parent, so its layout params are set here: wrap-content size
     * plus 7dp right and bottom margins, converted to pixels, which space the chips apart in the
     * flow. The model goes into the tag so the click handler can read theme_id and theme_name
     * straight from the view.
     */
    public TextView createThemeView(CircleThemeModel model) {

        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        TextView view = (TextView) LayoutInflater.from(aty).inflate(R.layout.txt_all_type, null);
        lp.setMargins(0, 0, (int) TDevice.dpToPixel(7), (int) TDevice.dpToPixel(7));
        view.setLayoutParams(lp);

        view.setText(model.theme_name);
        view.setTag(model);
        view.setOnClickListener(getThemeClickListener());
        return view;
    }

    /**
     * A new listener object is returned on each call, but it keeps no per-chip state and works
     * only from the clicked view and the two layout fields.
     */
    public View.OnClickListener getThemeClickListener() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // indexOfChild returns -1 when the chip is not a child of removeLayout, which
                // means it sits in addLayout, so a negative index selects the add branch.
                int idx = removeLayout.indexOfChild(view);
                CircleThemeModel model = (CircleThemeModel) view.getTag();
                if (idx < 0) {
                    TLog.log("添加theme=" + model.theme_name);
                    // The chip must leave addLayout before it joins removeLayout, because a View
                    // can have only one parent and addView throws if it still has one.
                    addLayout.removeView(view);
                    removeLayout.addView(view);
                    CircleThemeUtils.addExistsThemeId(AppContext.getUid(), model.theme_id);
                } else {

                    TLog.log("删除theme=" + model.theme_name);
                    // keep at least one selected theme
                    if (removeLayout.getChildCount() > 1) {
                        removeLayout.removeView(view);
                        addLayout.addView(view);
                        CircleThemeUtils.removeExistsThemeId(AppContext.getUid(), model.theme_id);
                    }

                }

                // Logs the stored id set after every tap; when the last kept chip is tapped,
                // nothing moves and the unchanged set is logged.
                TLog.log("theme=" + CircleThemeUtils.getExistsThemeIds(AppContext.getUid()));
            }
        };
    }

}
