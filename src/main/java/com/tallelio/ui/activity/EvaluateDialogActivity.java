/*
 * Asks the user whether to evaluate a lesson and shows the course name as its title. onCreate
 * copies seven string extras from the intent. The cancel view just closes the dialog. The evaluate
 * view closes it and opens EvaluationActivity with the same seven extras under the same keys.
 */
package com.tallelio.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tallelio.R;

public class EvaluateDialogActivity extends Activity {
    protected int getLayoutId(){
        return R.layout.activity_evaluate_dialog;
    }
    String chat_id;
    String lesson_id;
    String teacher_uid;
    String purchase_no;
    String course_name;
    String type;
    String class_type;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Any extra that is absent reads as null and is passed on as null.
        chat_id = getIntent().getStringExtra("chat_id");
        lesson_id = getIntent().getStringExtra("lesson_id");
        teacher_uid = getIntent().getStringExtra("teacher_uid");
        purchase_no = getIntent().getStringExtra("purchase_no");
        course_name = getIntent().getStringExtra("course_name");
        type = getIntent().getStringExtra("type");
        class_type = getIntent().getStringExtra("class_type");
        
        TextView title = (TextView)findViewById(R.id.title);
        TextView evaluate = (TextView)findViewById(R.id.evaluate);
        TextView cencal = (TextView)findViewById(R.id.cencal);
        cencal.setOnClickListener(new View.OnClickListener(){
           public void onClick(View v){
               finish();
           }
        });
        evaluate.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // finish only marks this activity to close once the click returns, so the intent
                // below is still built and started from it.
                finish();
                Intent intent = new Intent(EvaluateDialogActivity.this, EvaluationActivity.class);
                intent.putExtra("teacher_uid", teacher_uid);
                intent.putExtra("chat_id", chat_id );
                intent.putExtra("lesson_id", lesson_id);
                intent.putExtra("purchase_no", purchase_no);
                intent.putExtra("course_name", course_name);
                intent.putExtra("class_type", class_type);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });
        title.setText(course_name);
    }

   
}
