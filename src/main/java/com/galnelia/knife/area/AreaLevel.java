package com.galnelia.knife.area;

/**
 * 功能 地区等级类
 * 
 */
public class AreaLevel {

    /**
     * 功能 省级地区
     */
    public static final int AREA_PROVINCE = 1;
    /**
     * 功能 市级地区
     */
    public static final int AREA_CITY = 2;
    /**
     * 功能 县级地区
     */
    public static final int AREA_COUNTY = 3;

}
