/*
 * A themed dialog that asks the user to complete two items, a course type and a learning level,
 * before it can be confirmed. The constructor inflates the layout and wires every button. The
 * course and level buttons open their selection activities and leave the dialog open. The caller
 * reports each completed item through setTypeSelected and setLevelSelected, which update the tick
 * marks and the confirm button's text. The confirm button dismisses the dialog only when both
 * flags are true; the close button always dismisses it.
 */
package com.tallelio.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.ui.activity.LearningLevelActivity;
import com.tallelio.ui.activity.SelectCourseActivity;
import com.tallelio.util.LangHelper;
import com.tallelio.util.TLog;

public class FindTeacherDialog extends Dialog {

    private Context context = null;
    TextView btnOk;
    ImageView levelSelectedView;
    ImageView typeSelectedView;
    private View contentView;
    private boolean typeSelected=false;
    private boolean levelSelected=false;

    public FindTeacherDialog(Context context) {
        super(context, R.style.Theme_dialog);
        this.context = context;
        setDialogContentView();
    }

    /**
     * Despite its name, this returns a fully built dialog; there is no separate build step before
     * show().
     */
    public static FindTeacherDialog createBuilder(Context context) {

        return new FindTeacherDialog(context);
    }

    public void setDialogContentView() {

        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_find_teacher, null);
        setContentView(contentView);
        ImageView btnClose=(ImageView) contentView.findViewById(R.id.btn_close);
        typeSelectedView=(ImageView)contentView.findViewById(R.id.type_selected);
        levelSelectedView=(ImageView)contentView.findViewById(R.id.level_selected);
        btnOk=(TextView)contentView.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While either item is still missing, a tap does nothing, so the dialog stays on
                // screen showing the "incomplete" prompt.
                if(typeSelected&&levelSelected){
                    dismiss();
                }
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ImageView btnCourse=(ImageView)contentView.findViewById(R.id.btn_course);
        btnCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here, so it is still showing when the user comes
                // back from the course screen.
                Intent intent = new Intent(context, SelectCourseActivity.class);
                intent.putExtra("uid", AppContext.getUid());
                intent.putExtra("lan_id", LangHelper.getInstance().getLanguageId());
                context.startActivity(intent);
            }
        });
        ImageView btnLevel=(ImageView)contentView.findViewById(R.id.btn_level);
        btnLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TLog.log("点击学习水平");
                Intent intent = new Intent(context, LearningLevelActivity.class);
                intent.putExtra("lan_id", LangHelper.getInstance().getLanguageId());
                context.startActivity(intent);
            }
        });
    }


    public View getContentView(){
        return contentView;
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }


    /**
     * Both setters must run after the constructor has looked up the views, because updateSelected
     * touches them directly.
     */
    public void setTypeSelected(boolean typeSelected) {
        this.typeSelected = typeSelected;
        updateSelected();
    }

    public void setLevelSelected(boolean levelSelected) {
        this.levelSelected = levelSelected;
        updateSelected();
    }

    /**
     * Ticks are only ever made visible here, so passing false leaves an already visible tick as it
     * is; the button text, however, always reflects both flags together.
     */
    public void updateSelected()
    {
        if(levelSelected){
            levelSelectedView.setVisibility(View.VISIBLE);
        }
        if(typeSelected){
            typeSelectedView.setVisibility(View.VISIBLE);
        }
        if(levelSelected&&typeSelected){
            btnOk.setText("已填完，开始找老师");
        }else{
            btnOk.setText("未填完，请完善信息");
        }
    }
}
