/*
 * Runs one area query off the UI thread and reports it through MyEventBus under
 * EventCode.AREA_GET_LIST. run posts state 1, then getList calls the AreaDao method chosen by
 * level and converts rows to id/name maps. It posts 3 with them or 4 with a message, and always
 * posts 5 last.
 */
package com.galnelia.knife.area;

import com.galnelia.event.EventArgs;
import com.galnelia.event.EventCode;
import com.galnelia.event.MyEventBus;
import com.galnelia.knife.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能 地区选择类线程
 * 
 */
public class AreaThread extends Thread {

    private int level = AreaLevel.AREA_PROVINCE;

    private String parentId = "";

    /**
     * areaId is the parent whose children are listed; the province level ignores it.
     */
    public AreaThread(int level, String areaId) {
        this.level = level;
        this.parentId = areaId;
    }

    @Override
    public void run() {
        // 发布事件：开始处理
        postEvent(1, null);
        // 加载地区列表
        getList();
    }

    /**
     * 功能： 获取地区列表
     */
    private void getList() {
        // 获取选中地区下级地区列表
        List<AreaInfo> areaList;
        try {
            areaList = getAreaList();
            // AreaDao returns null after a database error, reported the same way as an exception.
            if (areaList == null) {
                postEvent(4, "获取地区列表失败，请重试");
            } else {
                // Keys "id" and "name" are the ones AreaListActivity's adapter binds to its row
                // views.
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (AreaInfo area : areaList) {
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put("id", area.id);
                    item.put("name", area.name);
                    list.add(item);
                }

                // 发布事件：成功
                postEvent(3, list);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error("获取地区列表失败！" + e.getMessage());
            // 发布事件：失败
            postEvent(4, "获取地区列表失败，请重试");
        } finally {
            // 发布事件：处理完成
            postEvent(5, null);
        }
    }

    /**
     * 功能： 获取地区列表
     */
    private List<AreaInfo> getAreaList() {
        List<AreaInfo> list;
        switch (level) {
        case AreaLevel.AREA_PROVINCE:
            list = AreaDao.getProvinceList();
            break;
        case AreaLevel.AREA_CITY:
            list = AreaDao.getCityList(parentId);
            break;
        case AreaLevel.AREA_COUNTY:
            list = AreaDao.getCountyList(parentId);
            break;
        // An unknown level falls back to the province list.
        default:
            list = AreaDao.getProvinceList();
            break;
        }
        return list;
    }

    /**
     * 发布事件
     * 
     * @param state
     *            事件状态
     * @param data
     *            事件数据
     */
    private void postEvent(int state, Object data) {
        // Events without data, states 1 and 5, use the three-argument EventArgs constructor.
        if (data == null) {
            MyEventBus.post(new EventArgs(this, EventCode.AREA_GET_LIST, state));
        } else {
            MyEventBus.post(new EventArgs(this, EventCode.AREA_GET_LIST, state, data));
        }
    }

}
