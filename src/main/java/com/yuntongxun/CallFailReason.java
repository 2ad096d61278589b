/*
 * Translates numeric call failure codes into string resource ids for display. A static
 * SparseIntArray, filled once when the class loads, holds the known codes. getCallFailReason looks
 * a code up there and falls back to a generic failure string for any code it does not know.
 */
package com.yuntongxun;

import android.util.SparseIntArray;

import com.tallelio.R;

public class CallFailReason {
	
	private static final SparseIntArray sReasonsMap = new SparseIntArray();
	static {
	    sReasonsMap.put(175603, R.string.ec_voip_calling_refuse);        	// 被对端拒绝
	    sReasonsMap.put(175404, R.string.ec_voip_calling_notfound);     	// 未找到用户或设备
	    sReasonsMap.put(175408, R.string.ec_voip_calling_timeout);      	// 呼叫超时
	    sReasonsMap.put(175409, R.string.ec_voip_calling_no_answer);    	// 用户或设备无应答
	    sReasonsMap.put(175486, R.string.ec_voip_calling_busy);         	// 被叫忙
	    sReasonsMap.put(175488, R.string.ec_voip_call_error);
	    sReasonsMap.put(175700, R.string.ec_voip_call_fail_connection_failed_auth);        
	    sReasonsMap.put(175702, R.string.ec_voip_call_fail_not_find_appid);        
	    sReasonsMap.put(175704, R.string.ec_voip_call_fail_not_online_only_call); 
	    sReasonsMap.put(175705, R.string.ec_voip_call_auth_failed);  
	    
	    sReasonsMap.put(175707, R.string.ec_meeting_not_exist);			// 会议号错误
	    sReasonsMap.put(175708, R.string.ec_meeting_pass_error);		// 会议密码错误
	    sReasonsMap.put(175710, R.string.ec_voip_call_fail_no_pay_account); 
	}
	
	/**
	 * @param errorCode 错误码
	 */
	public static int getCallFailReason(int errorCode) {
		// indexOfKey is checked first because SparseIntArray.get returns 0 for a missing key, and
		// 0 is not a usable resource id. For example, 175603 yields ec_voip_calling_refuse, while
		// 123 falls through to ec_voip_call_fail.
		if(sReasonsMap != null && sReasonsMap.indexOfKey(errorCode) >= 0) {
			return sReasonsMap.get(errorCode);
		}
		return R.string.ec_voip_call_fail;
	}
}
