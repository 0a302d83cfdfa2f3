/*
 * Defines integer event codes grouped by hundreds: logs 100, users 200, trade 300, areas 400,
 * dictionary 500 and assessment 800. Each action takes a value near its group's base, and 1000
 * marks automatic clean-up. Some values repeat across constants, so a code alone does not always
 * identify its constant.
 */
package com.galnelia.event;

/**
 * 事件编码
 * 
 *
 */
public class EventCode {

	public static final int LOG_CODE = 100;			//操作日志编码
	public static final int LOG_SEARCH = 101;		//操作日志搜索
	public static final int LOG_CLEAN = 102;		//清除操作日志
	
	public static final int USER_CODE = 200;		//用户编码
	public static final int USER_ADD = 211;			//用户添加
	public static final int USER_UPDATE = 202;		//用户修改
	
	public static final int AREA_CODE = 400;		//地区编码
	public static final int AREA_GET_LIST = 401;	//获取地区列表
	
	public static final int DIC_CODE = 500;			//字典编码
	public static final int DIC_QUERY = 501;		//字典查询
	public static final int DIC_DOWN = 502;			//字典下载
	
	/**
	 * STAT has the same value as SALE_CODE, 300, so any comparison treats the two as equal.
	 */
	public static final int STAT = 300;	
	
	public static final int SALE_CODE = 300;		//交易编码
	public static final int SALE_ADD = 301;			//添加交易信息
	public static final int SALE_QUERY = 302;		//查询交易信息
	public static final int SALE_DELETE = 303;		//删除交易信息
	public static final int SALE_DETAILS = 304;		//交易详情信息
	public static final int SALE_UPDATE = 305;		//交易详情信息更新
	public static final int SALE_UPLOAD = 306;		//交易信息上传
	
	public static final int ASSESS_CODE = 800;		//评估编码
	public static final int ASSESS_CODE_ADD = 801;	//评估信息添加
	public static final int ASSESS_CODE_QUERY = 802;//评估信息查询
	public static final int ASSESS_CODE_DELETE = 803;//评估信息删除
	public static final int ASSESS_CODE_DETAILS = 804;//评估信息详情
	public static final int ASSESS_CODE_UPDATE = 805;//评估信息更新
	
	/**
	 * Shares 800 with ASSESS_CODE, and LOCATION_ADD shares 801 with ASSESS_CODE_ADD. A switch
	 * cannot list both as case labels, and a stored code cannot tell them apart.
	 */
	public static final int LOCATION_CODE = 800;	//位置编码
	public static final int LOCATION_ADD = 801;		//位置添加
	
	public static final int AUTO_CLEAN = 1000;		//自动清除类型
}
