package com.galnelia.knife.item;

import com.galnelia.knife.settings.SettingsLogin;

/**
 * 刀具信息查询条件.</br>
 */
public class DownInfoFilter
{
    /**
     * 机构代码
     */
    public String orgId = SettingsLogin.getOrgId();
    /**
     * 行数
     */
    public String rowNum = "";
    /**
     * 页号
     */
    public int pageIndex = 1;
    /**
     * 每页行数
     */
    public int pageCount = 500;
    /**
     * 编辑时间
     */
    public String editTime = "";
}
