/*
 * Shows a teacher's profile card as a themed dialog. The constructor inflates the layout once and
 * makes both the close and OK buttons dismiss it. setData fills the name, a description line,
 * course tags, the introduction, the avatar and the hourly price from one JSON object. On tablets,
 * onCreate narrows the window to 360 dp when the screen is wider than that.
 */
package com.tallelio.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelio.R;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;

public class TeacherCardDialog extends Dialog {

    private Context context = null;
    private View contentView;
    public TeacherCardDialog(Context context) {
        super(context, R.style.Theme_dialog);
        this.context = context;
        setDialogContentView();
    }

    /**
     * Only constructs the dialog. The caller still calls setData and show.
     */
    public static TeacherCardDialog createBuilder(Context context) {
        return new TeacherCardDialog(context);
    }

    public void setDialogContentView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_teacher_card, null);
        setContentView(contentView);
        ImageButton btnClose = (ImageButton) contentView.findViewById(R.id.btn_close);
        Button btnOk = (Button) contentView.findViewById(R.id.btn_ok);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TeacherCardDialog.this.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TeacherCardDialog.this.dismiss();
            }
        });
    }

    public View getContentView() {
        return contentView;
    }



    /**
     * json must be non-null because it is logged first. Fields are read with opt methods, so a
     * missing key gives an empty string or 0 instead of throwing.
     */
    public void setData(JSONObject json) {
        TLog.log(json.toString());
        TextView nameView = (TextView) contentView.findViewById(R.id.txt_name);
        nameView.setText(json.optString("name"));
        TextView desView = (TextView) contentView.findViewById(R.id.txt_des);
        String gender;
        // Value 1 picks the first label. Any other value, including a missing key (optInt gives
        // 0), picks the second.
        if(json.optInt("gender")==1){
            gender = "男";
        }else{
            gender = "女";
        }
        // Gender, two spaces, age followed by its unit label, two spaces, then language.
        String des = gender + "  "+json.optString("age")+"岁  "+json.optString("language");
        desView.setText(des);

        TextView tagView = (TextView) contentView.findViewById(R.id.txt_tags);
        StringBuffer sb = new StringBuffer();
        JSONArray array = json.optJSONArray("courses");
        // optJSONArray returns null when "courses" is absent, so the loop is skipped; each
        // course name is followed by a space.
        for(int i=0;array != null && i<array.length();i++){
            // Each element must be a JSON object, since optJSONObject returns null otherwise.
            // Course names are joined with spaces, for example "A B ".
            sb.append(array.optJSONObject(i).optString("name"));
            sb.append(" ");
        }
        tagView.setText(sb.toString());

        // Dialog.findViewById searches the window content that the constructor set, so this finds
        // the same views as contentView.
        TextView infoView = (TextView) findViewById(R.id.txt_info);
        infoView.setText(json.optString("introduce"));

        ImageView ivAvatar = (ImageView) findViewById(R.id.img_avatar);
        // A new loader is made on each call and loads the image URL into the avatar view.
        KJBitmap kjb = new KJBitmap();
        kjb.display(ivAvatar, json.optString("profile_image_url"));

        TextView priceView = (TextView) findViewById(R.id.txt_hour);
        priceView.setText(json.optString("price_hour"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On phones, and on tablets whose screen is no wider than 360 dp, the theme's width is
        // kept.
        if (TDevice.isTablet()) {
            int maxWidth = (int) TDevice.dpToPixel(360);
            if (maxWidth < TDevice.getScreenWidth()) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.width = maxWidth;
                getWindow().setAttributes(params);
            }
        }
    }
}
