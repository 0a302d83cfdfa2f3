/*
 * Reads the area table to list six-character area ids level by level and to look up names.
 * Province, city and county lists are picked by LIKE patterns on the id: the first two characters
 * fix the province and the next two the city, with trailing "00" marking a higher level. Each
 * query opens its own DBHelper and closes it in finally, so no connection is shared between calls.
 * hasChild decides from the id text alone, without the database, whether a lower level can be
 * asked for.
 */
package com.galnelia.knife.area;

import com.galnelia.knife.util.AppLog;
import com.galnelia.knife.util.DBHelper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * 功能 地区类
 * 
 */
public class AreaDao {

    // 特殊地区：没有下级地区
    private static final String SPECIAL_REGION = "330110,310110,310120,441900,442000";

    public static List<AreaInfo> getProvinceList() {
        DBHelper helper = null;

        try {
            helper = new DBHelper(DBHelper.DB_AREA);
            // 省级地区
            QueryBuilder<AreaInfo, String> queryBuilder = helper.getDao((Class)
                    AreaInfo.class).queryBuilder();

            // Each '_' in a LIKE pattern matches exactly one character, so "__0000" keeps
            // six-character ids ending in "0000", e.g. "330000"; the ne clause drops "010000", and
            // rows come back in ascending id order.
            Where<AreaInfo, String> where = queryBuilder.where();
            where.ne("id", "010000");
            where.and().like("id", "__0000");
            queryBuilder.orderBy("id", true);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            AppLog.error("获取地区列表失败！" + e.getMessage());
        } finally {
            if (helper != null) {
                helper.close();
            }
        }

        // Reached only after an SQLException; AreaThread treats this null as a failure and posts
        // state 4.
        return null;
    }

    public static List<AreaInfo> getCityList(String provinceAreaId) {
        String provinceStr = "";

        DBHelper helper = null;

        try {
            // The province is named by its first two characters, e.g. "330000" gives "33". A null
            // or shorter id throws from substring, which this catch of SQLException does not
            // handle; AreaThread's catch of Exception turns it into a failure event.
            provinceStr = provinceAreaId.substring(0, 2);
            helper = new DBHelper(DBHelper.DB_AREA);
            // 市级地区
            QueryBuilder<AreaInfo, String> queryBuilder = helper.getDao((Class)
                    AreaInfo.class).queryBuilder();

            // For "33" this matches ids like "330100" but drops the province row "330000" itself.
            Where<AreaInfo, String> where = queryBuilder.where();
            where.ne("id", provinceStr + "0000");
            where.and().like("id", provinceStr + "__00");
            queryBuilder.orderBy("id", true);
            return queryBuilder.query();

        } catch (SQLException e) {
            e.printStackTrace();
            AppLog.error("获取地区列表失败！" + e.getMessage());
        } finally {
            if (helper != null) {
                helper.close();
            }
        }

        return null;
    }

    public static List<AreaInfo> getCountyList(String cityAreaId) {
        String cityStr = "";

        DBHelper helper = null;

        try {
            // The city is named by its first four characters, e.g. "330100" gives "3301", so
            // "3301__" returns its counties while the ne clause drops "330100".
            cityStr = cityAreaId.substring(0, 4);
            helper = new DBHelper(DBHelper.DB_AREA);
            // 县级地区
            QueryBuilder<AreaInfo, String> queryBuilder = helper.getDao((Class)
                    AreaInfo.class).queryBuilder();

            Where<AreaInfo, String> where = queryBuilder.where();
            where.ne("id", cityStr + "00");
            where.and().like("id", cityStr + "__");
            queryBuilder.orderBy("id", true);

            return queryBuilder.query();

        } catch (SQLException e) {
            e.printStackTrace();
            AppLog.error("获取地区列表失败！" + e.getMessage());
        } finally {
            if (helper != null) {
                helper.close();
            }
        }

        return null;
    }

    /**
     * For "330100" this returns true and for "330106" false. SPECIAL_REGION.contains is a
     * substring test on the comma-joined text, so any listed id such as "441900" returns false.
     */
    public static boolean hasChild(String areaId) {
        // 如果areaId==null or len < 6 ，即错误
        if (areaId == null || areaId.trim().length() < 6)
            return false;

        // 对于台湾省、香港特别行政区和澳门特别行政区地区及特殊地区，没有下级地区
        if (areaId.startsWith("7") || areaId.startsWith("8")
                || SPECIAL_REGION.contains(areaId)) {
            return false;
        }

        // 只有以"00"结尾的地区才有下级地区
        return areaId.endsWith("00");

    }

    /**
     * 功能： 根据地区ID获取地区名称
     * 
     * @param areaId 地区ID
     * @return 地区名称
     */
    public static String getAreaNameById(String areaId) {
        AreaInfo area = null;

        DBHelper helper = null;

        try {
            helper = new DBHelper(DBHelper.DB_AREA);

            // queryForId gives null for an unknown id; that case and an SQLException both end in
            // the empty string, unlike the list methods, which return null.
            area = (AreaInfo)helper.getDao((Class)AreaInfo.class).queryForId(areaId);
            if (area != null) {
                return area.name;
            }

        } catch (SQLException e) {
            e.printStackTrace();
            AppLog.error("获取地区名称失败！" + e.getMessage());
        } finally {
            if (helper != null) {
                helper.close();
            }
        }

        return "";
    }

}
