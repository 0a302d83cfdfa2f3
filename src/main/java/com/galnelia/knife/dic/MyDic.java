/*
 * Holds code constants as strings, the same form as the dic table's text type column.
 */
package com.galnelia.knife.dic;

public class MyDic {
	
	/**
	 * 检验项目显示类型-输入框
	 */
	public static final String INSPECT_SHOW_TYPE_INPUT = "3";
	/**
	 * 检验项目显示类型-单选框
	 */
	public static final String INSPECT_SHOW_TYPE_RADIO = "2";
	/**
	 * 银行字典类型
	 */
	public static final String DIC_BANK_TYPE = "308";
}
