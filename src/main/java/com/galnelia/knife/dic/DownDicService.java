/*
 * Downloads one dictionary type and applies it to the local table. downDic shows the given
 * progress dialog, attaches a listener to a DicListThreadDown and starts it. On success the
 * listener replaces the type's rows; onComplete dismisses the dialog and posts a DIC_DOWN event
 * with state 5, which DicPickerActivity answers by reloading its list from the database.
 */
package com.galnelia.knife.dic;

import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.galnelia.api.APIResult;
import com.galnelia.event.EventArgs;
import com.galnelia.event.EventCode;
import com.galnelia.event.MyEventBus;
import com.galnelia.knife.util.AppLog;
import com.galnelia.upgrade.fast.http.HttpResponse;
import com.galnelia.upgrade.fast.http.OnHttpRequestListener;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyLog;

import java.lang.reflect.Type;
import java.util.List;

public class DownDicService {

    /**
     * 下载字典
     * @param progressDlg 进度对话框
     */
    public static void downDic(final ProgressDialog progressDlg,final Context context, final String type){

        // 进度对话框
        progressDlg.setMessage("正在更新...");
        progressDlg.show();

        DicListThreadDown downThread = new DicListThreadDown(type);
        downThread
                .setOnHttpRequestListener(new OnHttpRequestListener() {

                    @Override
                    public void onSuccess(HttpResponse res) {
                        try {

                            // The table changes only when errorCode is 0 and the API code is 0;
                            // any other response leaves the stored rows as they were.
                            if (res.errorCode == 0) {

                                APIResult result = MyJson.fromJson(res.result,
                                        APIResult.class);

                                if (result.code == 0) {

                                    DicDao dao = new DicDao();

                                    // 下载无记录
                                    if (result.result.equals("[]")) {

                                        dao.delete(type);

                                        // 下载记录为空
                                    } else if (result.result.equals("{}")) {

                                        // 其它情况
                                    } else {

                                        // 先删除
                                        dao.delete(type);

                                        // 解析出字典
                                        Type listType = new TypeToken<List<DicInfo>>() {
                                        }.getType();
                                        List<DicInfo> list = MyJson.fromJson(
                                                result.result, listType);

                                        // 添加到数据库
                                        dao.addList(list);

                                    }

                                } else {
                                    AppLog.error("下载字典失败！" + result.info);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onProgress(HttpResponse res) {

                    }

                    @Override
                    public void onFailed(HttpResponse res) {
                        // Failures are only logged; the dialog and the DIC_DOWN event are handled
                        // in onComplete.
                        MyLog.error(MyJson.toJson(res));

                    }

                    @Override
                    public void onComplete() {
                        if (progressDlg.isShowing()) {
                            progressDlg.dismiss();
                        }

                        // 发出下载结束事件
                        MyEventBus.post(new EventArgs(context,
                                EventCode.DIC_DOWN,
                                5));
                    }
                });
        // 开始下载
        downThread.start();

    }

}
