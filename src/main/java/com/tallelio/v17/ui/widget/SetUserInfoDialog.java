/*
 * A dialog that collects profile data: a typed name, a gender chosen from a list, a birthday from
 * a date picker, and an avatar image the caller supplies. The skip, next and avatar taps are
 * forwarded to the SetUserInfoListener, and the caller then reads the values through the getters.
 * The layout is inflated in the constructor, so the getters and setHead work before the dialog is
 * shown. A listener must be set before any of those three taps. onCreate fixes the window at 260
 * by 369 dp.
 */
package com.tallelio.v17.ui.widget;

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
	private View contentView;
	private SetUserInfoListener listener;
	TextView birthdayView;
	TextView genderView;
	TextView nameView;
	ImageView headView;
	
	public SetUserInfoDialog(Context context) {
		super(context, R.style.Theme_dialog);
		this.context = context;
		setDialogContentView();
	}

	public static SetUserInfoDialog createBuilder(Context context) {
		return new SetUserInfoDialog(context);
	}

	public void setDialogContentView() {
		
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.dialog_set_userinfo, null);
		this.setContentView(contentView);

		contentView.findViewById(R.id.btn_skip).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						listener.onSkip();
					}
				});
		contentView.findViewById(R.id.btn_next).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						listener.onStart();
					}
				});
		headView = (ImageView) contentView.findViewById(R.id.img_avatar);
		// The field is typed TextView but holds the EditText, so getName returns what the user
		// typed.
		nameView=(EditText) contentView.findViewById(R.id.et_name);
		genderView=(TextView) contentView.findViewById(R.id.txt_gender);
		contentView.findViewById(R.id.btn_sel_gender).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// List index 0 sets "男" and any other index sets "女". The order of the
				// choose_gender array must therefore match these two values.
				DialogUtil.getSelectDialog(context, "选择性别" , AppContext.resources().getStringArray(R.array.choose_gender), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if(arg1==0){
							genderView.setText("男");
							
						}else{
							genderView.setText("女");
							
						}
					}
				}).show();
			}
		});
		birthdayView=(TextView) contentView.findViewById(R.id.txt_birthday);
		contentView.findViewById(R.id.btn_sel_birthday).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// DatePickerDialog months are zero-based, so this opens the picker at 1 February
				// 1990.
				new DatePickerDialog(context,setDateCallBack,1990,1,1).show();
			}
		});
		headView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onHead();
			}
		});
		
	}
	
	/**
	 * A field initializer runs before the constructor body, so this listener already exists when
	 * setDialogContentView passes it to the picker.
	 */
	private DatePickerDialog.OnDateSetListener setDateCallBack = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The pattern matches the string built below, and the locale is fixed to keep the
			// parse the same on every device.
			DateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
			try {
				StringBuffer sb = new StringBuffer();
				sb.append(year);
				sb.append("/");
				// The month is zero-based, hence the +1, and "00" pads to two digits. Example:
				// 1995, month 2, day 7 builds "1995/03/07", which is shown as "1995-03-07".
				sb.append(new DecimalFormat("00").format(monthOfYear+1));
				sb.append("/");
				sb.append(new DecimalFormat("00").format(dayOfMonth));
				Date dt1 = df.parse(sb.toString());
	            Date dt2 = new Date();
				// Today's date parses to midnight, which is before the current moment, so today is
				// accepted. A future date shows a toast and leaves the previous text.
				if (dt1.before(dt2)) {
					birthdayView.setText(sb.toString().replace("/", "-"));
				}else{
					AppContext.showToast("不能大于当前时间");
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};

	public View getContentView() {
		return contentView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager windowManager = getWindow().getWindowManager();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The dp sizes are converted to pixels for the current screen density.
		lp.width = (int) TDevice.dpToPixel(260);
		lp.height=(int) TDevice.dpToPixel(369);
		getWindow().setAttributes(lp);
	}
	
	
	/**
	 * Until a date is picked, this returns whatever text the layout starts with.
	 */
	public String getBirthday(){
		return birthdayView.getText().toString();
	}
	
	public String getName(){
		return nameView.getText().toString();
	}
	/**
	 * Returns "男" or "女" after a choice, otherwise the layout's initial text.
	 */
	public String getGender(){
		return genderView.getText().toString();
	}
	public void setUserInfoListener(SetUserInfoListener listener) {
		this.listener = listener;
	}
	public void setHead(Bitmap protraitBitmap) {
		headView.setImageBitmap(protraitBitmap);
	}
	public interface SetUserInfoListener {
		public void onStart();
		public void onSkip();
		public void onHead();

	}
}
