/*
 * Plain record that is serialised to JSON as the params field of the user add and edit requests.
 * The constructor fills deviceId by DES-encrypting the device id from MyDeviceUtil.
 */
package com.galnelia.knife.user;

import com.galnelia.knife.App;
import com.galnelia.knife.settings.SettingsLogin;
import com.galnelia.knife.util.MyDeviceUtil;
import com.galnelia.utils.MyDes;

/**
 * 用户信息
 */
public class UserInfo {

	public String userid = ""; // 用户id
	public String password = ""; // 密码
	public String is_logout = ""; // 是否注销
	public String app_cid = ""; //推送ID
	public String newPassword = ""; // 修改的新密码
	public String idcard = ""; // 身份证号码
	public String name = ""; // 真实姓名
	public String sjgsdwdm = ""; // 所属单位
	/**
	 * The company id is read from SettingsLogin when the object is constructed.
	 * UserActivityAdd.getUserInfo assigns it again.
	 */
	public String qybm = SettingsLogin.getCompanyId();
	public String tjsj = "";
	public String tjr = ""; // 注册人
	public String czsj = "";
	public String czr = ""; // 操作人
	public String deviceId; //设备Id
	
	public UserInfo(){
		try {
			// If the device id lookup or encryption throws, deviceId stays null while every other
			// field keeps its default.
			deviceId = MyDes.encrypt(MyDeviceUtil.getDeviceId(App.getAppContext()), "DES_KEY_");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
