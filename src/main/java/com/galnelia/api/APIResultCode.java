/*
 * Maps the numeric API status codes to their Chinese messages; zero is success and each kind of
 * failure has its own negative value.
 */
package com.galnelia.api;

/**
 * API接口请求的错误码汇总
 * 
 * 
 */
public class APIResultCode {
	public static final int Success = 0;			//成功
	public static final int Error = -1;				//失败
	public static final int ParamsError = -2;		//参数错误
	public static final int DeviceError = -3;		//操作设备失败
	public static final int DatabaseError = -4;		//操作数据库失败
	public static final int UserInfoError = -5;		//用户登录信息错误
	public static final int NoParent = -6;			//没有上级企业或组织机构
	
	/**
	 * 通过错误码获取错误信息
	 * 
	 * @param code 错误码
	 * @return code码对应的错误信息提示
	 */
	public static String getInfo(int code) {
		String info;
		// Each case uses a constant, so a code keeps its message if its number changes; codes
		// outside the seven constants, such as -7 or 1, fall to the default unknown-error text.
		switch (code) {
		case Success:
			info = "成功";
			break;
		case Error:
			info = "失败";
			break;
		case ParamsError:
			info = "参数错误";
			break;
		case DeviceError:
			info = "操作设备失败";
			break;
		case DatabaseError:
			info = "操作数据库失败";
			break;
		case UserInfoError:
			info = "用户登录信息错误";
			break;
		case NoParent:
			info = "没有上级企业或组织机构";
			break;
		default:
			info = "未知错误";
			break;
		}
		return info;
	}
}
