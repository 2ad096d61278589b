/*
 * Keeps the set of circle themes a user has joined as a comma-separated id string, stored in
 * AppContext per uid under uid plus "_user_circle_theme". It splits the themes in the local
 * CircleThemeModel table into those inside and outside that set. getTheme seeds the set with up to
 * six themes when it is empty, then selects rows with an SQL IN or NOT IN clause built from the
 * string.
 */
package com.tallelio.ui.circle;

import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.tallelio.AppContext;
import com.tallelio.db.CircleThemeModel;

import java.util.List;

public class CircleThemeUtils {

	/**
	 * 获取所有主题
	 */
	public static List<CircleThemeModel> getAllTheme() {
		return new Select().from(CircleThemeModel.class).execute();
	}

	/**
	 * 获取用户存在的主题
	 */
	public static List<CircleThemeModel> getExistsTheme(String uid) {
		return getTheme(uid, true);
	}

	/**
	 * 获取用户，存在主题的IDs
	 */
	public static String getExistsThemeIds(String uid) {
		return AppContext.get(uid + "_user_circle_theme","");
	}

	public static void setExistsThemeIds(String uid, String ids) {
		AppContext.set(uid + "_user_circle_theme", ids);

	}
	/**
	 * 添加一个已经存在的圈子ids
	 */
	public static void addExistsThemeId(String uid,String themeId){
		// Appends "," plus themeId without checking for duplicates. With an empty stored string
		// and id 5, the result is ",5".
		StringBuffer sb = new StringBuffer();
		String ids = CircleThemeUtils.getExistsThemeIds(uid);//重新获取一次，有可能添加过一次
		sb.append(ids+",");
		sb.append(themeId);
		CircleThemeUtils.setExistsThemeIds(uid, sb.toString());
	}
	
	public static void removeExistsThemeId(String uid,String themeId){
		
		String ids = CircleThemeUtils.getExistsThemeIds(uid);//重新获取一次，有可能添加过一次
		
		if(TextUtils.isEmpty(ids)==false){
			// Rebuilds the list without any copy of themeId. For example, "1,2,1" minus 1 gives
			// "2".
			String attr[] = ids.split(",");
			StringBuffer sb = new StringBuffer();
			for(int i =0;i<attr.length;i++){
				if(attr[i].equals(themeId)==false){//遇到不是那个id的读进去
					sb.append(attr[i]);
					sb.append(",");
				}
			}
			if(sb.length()>0)
				sb.deleteCharAt(sb.length()-1);//去掉最后一个逗号
			CircleThemeUtils.setExistsThemeIds(uid, sb.toString());
		}
		
	}
	/**
	 * 获取还没有添加的主题
	 */
	public static List<CircleThemeModel> getNotExistsTheme(String uid) {
		return getTheme(uid, false);
	}

	/**
	 * 
	 * <p>
	 * Function: 获取，不存在、或存在的主题，所有主题列表是无序的
	 * </p>
	 */
	public static List<CircleThemeModel> getTheme(String uid, boolean exists) {
		List<CircleThemeModel> list = CircleThemeUtils.getAllTheme(); // 当前全部theme

		if (list.size() != 0) {
			String ids = CircleThemeUtils.getExistsThemeIds(uid);
			
			// Turns a two-character string such as ",5", which addExistsThemeId leaves on an empty
			// set, into "5".
			if(ids.startsWith(",")&&ids.length()==2)
				ids = ids.replaceAll(",", "");

			if (TextUtils.isEmpty(ids)) {
				// 当前主题为空就给6条，确保第一次进如圈子时，有6条主题，而不是全部
				StringBuffer sb = new StringBuffer();
				// i <= 5 caps the seed at six ids, taken in the order the table query returned
				// them.
				for (int i = 0; i < list.size() && i <= 5; i++) {
					CircleThemeModel model = list.get(i);
					sb.append(model.theme_id);
					sb.append(",");
				}
				if (sb.length() > 0)
					sb.deleteCharAt(sb.length() - 1);

				ids = sb.toString();
				CircleThemeUtils.setExistsThemeIds(uid, ids);
			}
			String not = "not";
			if (exists) {
				not = "";
			}
			// ids is inserted into the where clause as it is, so it must be a comma-separated list
			// that SQL IN can parse.
			List<CircleThemeModel> themelist = new Select().from(CircleThemeModel.class).where("theme_id " + not + " in (" + ids + ")").execute();
			list = themelist;
		}
		return list;
	}

}
