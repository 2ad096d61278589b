/*
 * A fixed-size dialog collects an avatar, a name, a gender and a birthday. Gender comes from a
 * select dialog and the birthday from a DatePickerDialog, which only accepts dates before now. The
 * avatar tap and the skip and start buttons are forwarded to SetUserInfoListener. The caller sets
 * the avatar back through setHead and reads the entered values with the getters, which return
 * whatever the views currently show.
 */
package com.tallelio.ui.widget;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.TDevice;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SetUserInfoDialog extends Dialog {
    private Context context = null;


    public SetUserInfoDialog(Context context) {
        super(context, R.style.Theme_dialog);
        this.context = context;
        setDialogContentView();
    }

    public static SetUserInfoDialog createBuilder(Context context) {
        return new SetUserInfoDialog(context);
    }

    private View contentView;

    public void setDialogContentView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_set_userinfo, null);
        setContentView(contentView);
        //跳过
        contentView.findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The skip, start and avatar handlers all use listener without a null check, so
                // setUserInfoListener must be called before the dialog is used.
                listener.onSkip();
            }
        });
        //开始
        contentView.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onStart();
            }
        });

        headView = (ImageView) contentView.findViewById(R.id.img_avatar);
        nameView = (EditText) contentView.findViewById(R.id.et_name);
        genderView = (TextView) contentView.findViewById(R.id.txt_gender);
        contentView.findViewById(R.id.btn_sel_gender).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.getSelectDialog(context, "选择性别",
                        AppContext.resources().getStringArray(R.array.choose_gender),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The label comes from the index alone: 0 gives "男" and any other
                                // index gives "女".
                                if (i == 0)
                                    genderView.setText("男");
                                else
                                    genderView.setText("女");
                            }
                        }).show();

            }
        });

        birthdayView = (TextView) contentView.findViewById(R.id.txt_birthday);
        contentView.findViewById(R.id.btn_sel_birthday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePickerDialog months are zero-based, so this opens on 1 February 1990.
                DatePickerDialog dialog = new DatePickerDialog(context, setDateCallBack, 1990, 1, 1);
                dialog.show();
            }
        });

        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHead();
            }
        });

    }

    ImageView headView;
    TextView nameView;
    TextView genderView;
    TextView birthdayView;

    public View getContentView() {
        return contentView;
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        getWindow().getWindowManager();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The fixed dp sizes become pixels on each device; the screen size is not checked.
        lp.width = (int) TDevice.dpToPixel(260);
        lp.height = (int) TDevice.dpToPixel(369);
        getWindow().setAttributes(lp);

    }

    /**
     * Builds "yyyy/MM/dd" with month+1 and zero padding, parses it, and accepts it only if it is
     * before now. For example 1995, 2, 7 gives "1995/03/07" and is shown as "1995-03-07". Today's
     * date parses to midnight, so it passes. A future date shows a toast and leaves the label
     * unchanged.
     */
    private DatePickerDialog.OnDateSetListener setDateCallBack = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            DateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
            try {
                StringBuffer sb = new StringBuffer();
                sb.append(year);
                sb.append("/");
                sb.append(new DecimalFormat("00").format(monthOfYear + 1));
                sb.append("/");
                sb.append(new DecimalFormat("00").format(dayOfMonth));
                Date dt1 = df.parse(sb.toString());
                Date dt2 = new Date();
                boolean flag = dt1.before(dt2);
                if (flag)
                    birthdayView.setText(sb.toString().replace("/", "-"));
                else
                    AppContext.showToast("不能大于当前时间");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns the dash-separated text set by the date callback, or the view's initial text if no
     * date was chosen.
     */
    public String getBirthday() {
        return birthdayView.getText().toString();
    }

    public String getName() {
        return nameView.getText().toString();
    }

    public String getGender() {
        return genderView.getText().toString();
    }

    public interface SetUserInfoListener {
        //上传
        void onHead();

        //跳过
        void onSkip();

        //开始
        void onStart();
    }

    private SetUserInfoListener listener;

    public void setUserInfoListener(SetUserInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the given bitmap in the avatar view; the listener supplies it after onHead.
     */
    public void setHead(Bitmap protraitBitmap) {
        headView.setImageBitmap(protraitBitmap);
    }
}
