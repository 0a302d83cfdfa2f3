/*
 * Keeps the company state as a decimal string in SettingsLogin, using the constants below, and
 * shows a reminder box when the stored state is STATE_ALERT.
 */
package com.galnelia.knife.util;

import android.content.Context;
import android.content.DialogInterface;

import com.galnelia.knife.settings.SettingsLogin;
import com.galnelia.utils.MyMsgBox;

public class CompanyState {
	// 停用
	public final static int STATE_STOP = 0;	
	// 正常
	public final static int STATE_OK = 1;
	// 即将到期
	public final static int STATE_ALERT = 2;
	// 到期停用
	public final static int STATE_LOGOUT = 3;	
	// 未注册
	public final static int STATE_NOREG = 4;

	public static void update(int AState){
		// Negative values are ignored; otherwise the number is stored as text, e.g. 2 becomes "2",
		// and written only when it differs.
		if(AState >= 0){
			String s = Integer.toString(AState);
			// 比对状态如果有变化，则需要进行处理
			if(!SettingsLogin.getCompanyState().equals(s)){
				SettingsLogin.setCompanyState(s);
			}
		}
	}
	
	public static void alert(Context context){
		// 即将到期
		if(SettingsLogin.getCompanyState().equals(Integer.toString(STATE_ALERT))){
			MyMsgBox.confirm(context, 
					"尊敬的客户您好，您使用的软件即将到期，为不影响您正常使用请尽快与我们联系续费。", 
					"我知道了", 
					"不再提醒",
					new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// Storing STATE_OK keeps later alert calls silent until update
								// stores STATE_ALERT again.
								SettingsLogin.setCompanyState(Integer.toString(STATE_OK));
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								break;
							}							
						}
			});
		}	
	}
	
}
