/*
 * Runs HTTP GET, form POST and file downloads with OkHttp and reports each outcome as an Android
 * message sent through an HttpRequestHandler built from the listener. get and post block the
 * calling thread and end with a COMPLETE message from their finally blocks. downloadFile is queued
 * asynchronously, and its callbacks and saveFile send the messages from OkHttp's worker thread.
 * Every request first passes checkNetwork, which posts a FAILED message with the connect code when
 * the network is not usable. Call setOnHttpRequestListener before any request, or every message is
 * silently dropped.
 */
package com.galnelia.knife.util;

import android.content.Context;
import android.content.DialogInterface;

import com.galnelia.upgrade.fast.http.HttpRequestHandler;
import com.galnelia.upgrade.fast.http.HttpResponse;
import com.galnelia.upgrade.fast.http.OnHttpRequestListener;
import com.galnelia.upgrade.fast.utils.MyFile;
import com.galnelia.upgrade.fast.utils.MyNetwork;
import com.galnelia.upgrade.fast.utils.MyUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpRequestThread extends Thread {

    /**
     * These "what" codes are the only message types sendMessage posts, and the handler maps them
     * to the listener's success, progress, failed and complete callbacks.
     */
    public static final int MSG_HTTP_SUCCESS = 0;

    public static final int MSG_HTTP_PROGRESS = 1;

    public static final int MSG_HTTP_FAILED = 2;

    public static final int MSG_HTTP_COMPLETE = 3;

    private OkHttpClient httpClient = null;

    private Context context = null;

    /**
     * Seconds, used both for the OkHttp connect timeout and for the probe in checkNetwork.
     */
    private int httpTimeout = 10;

    private HttpRequestHandler handler = null;

    private OnHttpRequestListener listener = null;


    /**
     * The timeout is copied into the client only here, so the one client keeps this connect
     * timeout for all requests.
     */
    public HttpRequestThread(Context context) {
        this.context = context;
        httpClient = new OkHttpClient();
        httpClient.setConnectTimeout(httpTimeout, TimeUnit.SECONDS);
    }

    /**
     * Replaces the handler each time it is called, so messages from then on go to the newest
     * listener only.
     */
    public void setOnHttpRequestListener(OnHttpRequestListener listener) {
        this.listener = listener;
        this.handler = new HttpRequestHandler(this.listener);
    }

    /**
     * No Runnable target is passed to the constructor, so starting this thread runs nothing;
     * requests run on whatever thread calls get, post or downloadFileAsync.
     */
    @Override
    public void run() {

        super.run();
    }

    /**
     * Uses the blocking execute, so it must not run on the main thread. A 2xx reply sends SUCCESS
     * with code 0 and the body text, and any other status sends FAILED with that HTTP code, for
     * example 404. An exception sends FAILED with -9 and is rethrown. COMPLETE always follows
     * last.
     */
    protected void get(String url) throws Exception{

        try {

        // The early return still passes through finally, so a failed probe gives FAILED from
        // checkNetwork and then COMPLETE.
        if (! checkNetwork()) return ;

        final Request req = new Request.Builder()
                .url(url)
                .build();

        Response res = httpClient.newCall(req).execute();

        if (res.isSuccessful()) {

            success(new HttpResponse(0, "网络请求成功", res.body().string()));

        } else {

            failed(new HttpResponse(res.code(), "网络请求失败，请重试"));

        }

        } catch (Exception x) {

            failed(new HttpResponse(-9, "网络请求失败，请重试"));
            x.printStackTrace();

            throw x;

        } finally {

            complete();
        }
    }

    /**
     * Same result handling as get, but sends the map as a form body.
     */
    protected void post(String url, Map<String, String> args) throws Exception{

        try {

        if (! checkNetwork()) return ;

        Request req = null;

        // A null or empty map still sends a POST, with an empty form body.
        if (args == null || args.size() <= 0 ) {

            req = new Request.Builder()
                    .url(url)
                    .post(new FormEncodingBuilder().build())
                    .build();

        } else {

            FormEncodingBuilder builder = new FormEncodingBuilder();

            Iterator<Map.Entry<String, String>> iterator = args.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                // A null key or value throws here, and the catch turns that into a -9 FAILED
                // before rethrowing.
                builder.add(entry.getKey().toString(), entry.getValue().toString());
            }

            req = new Request.Builder()
                    .url(url)
                    .post(builder.build())
                    .build();
        }

        Response res = httpClient.newCall(req).execute();

        if (res.isSuccessful()) {

            success(new HttpResponse(0, "网络请求成功", res.body().string()));

        } else {

            failed(new HttpResponse(res.code(), "网络请求失败，请重试"));
        }

        } catch (Exception x) {

            failed(new HttpResponse(-9, "网络请求失败，请重试"));
            x.printStackTrace();

            throw x;

        } finally {

            complete();

        }
    }

    /**
     * Returns straight away in both branches. On a non-WiFi network the download starts only if
     * the user picks the positive button of the confirm dialog. No COMPLETE is sent from this
     * method.
     */
    protected void downloadFileAsync(final String fileUrl, final String saveAsFileName) throws Exception {

        try {

        if (! checkNetwork() ) return ;

        if (! MyNetwork.isWiFi(context)) {

            String msg = "当前网络环境不是WiFi，建议在WiFi环境下下载文件，否则会产生较大数据流量！是否要继续下载？";

            MyUtils.confirmDialog(context,
                    "注意", msg,
                    "继续下载",
                    "取消下载",
                    new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            downloadFile(fileUrl, saveAsFileName);

                        }
                    }, null);

        } else {

            downloadFile(fileUrl, saveAsFileName);
        }

        } catch (Exception x) {

            failed(new HttpResponse(-9, "下载失败，请重新下载"));
            x.printStackTrace();

            throw x;
        }
    }

    /**
     * MyNetwork.connect returns 0 for a usable network, which gives true. -1, -2 and any other
     * code each send a FAILED message carrying that code, then give false.
     */
    protected boolean checkNetwork() throws Exception{

        try {

        int nRet = MyNetwork.connect(context, this.httpTimeout);
        if (nRet == 0) {

            return true;

        } else if (nRet == -1) {

            sendMessage(MSG_HTTP_FAILED, new HttpResponse(nRet, "请打开网络连接"));

        } else if (nRet == -2) {

            sendMessage(MSG_HTTP_FAILED, new HttpResponse(nRet, "网络连接超时，请重新连接"));

        } else {

            sendMessage(MSG_HTTP_FAILED, new HttpResponse(nRet, "网络连接失败，请检查网络设置"));
        }

        } catch (Exception x) {

            throw x;
        }

        return false;
    }

    /**
     * enqueue returns at once, and the callbacks below run later on OkHttp's thread. Every path
     * ends with COMPLETE: directly on failure or a non-2xx status, and through saveFile's finally
     * on success.
     */
    protected void downloadFile(final String fileUrl, final String saveAsFileName) {

        try {

            final Request req = new Request.Builder()
                    .url(fileUrl)
                    .build();

            httpClient.newCall(req).enqueue(new Callback() {

                @Override
                public void onFailure(Request request, IOException e) {

                    failed(new HttpResponse(-9, "下载失败，请重新下载"));
                    complete();
                }

                @Override
                public void onResponse(Response response) throws IOException {

                    if (response.isSuccessful()) {

                        // SUCCESS goes out before any byte is written, so a listener sees SUCCESS,
                        // then PROGRESS updates, then possibly FAILED if writing fails, then
                        // COMPLETE.
                        success(new HttpResponse(0, "网络请求成功", ""));

                        saveFile(response, saveAsFileName);

                    } else {

                        failed(new HttpResponse(response.code(), "下载失败，请重新下载"));
                        complete();
                    }
                }
            });

        } catch (Exception x) {

            complete();
            failed(new HttpResponse(-9, "下载失败，请重新下载"));
            x.printStackTrace();

        }
    }


    /**
     * Splits the target at the last slash. For "dl/app.apk" the directory is "dl" and the name is
     * "app.apk". Without a slash both parts are the whole string, so "app.apk" is written as
     * app.apk/app.apk.
     */
    protected void saveFile(Response response, String saveAsFileName) {

        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;

        String pathName = saveAsFileName;
        String fileName = saveAsFileName;

        try {

            if (saveAsFileName.contains("/")) {
                pathName = saveAsFileName.substring(0, saveAsFileName.lastIndexOf("/"));
                fileName = saveAsFileName.substring(saveAsFileName.lastIndexOf("/") + 1);
            }

            MyFile.createDirectory(pathName);

            is = response.body().byteStream();
            long total = response.body().contentLength();
            File file = new File(pathName, fileName);
            fos = new FileOutputStream(file);
            int sum = 0;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // The float division keeps the fraction. For example, 1024 of 4096 bytes gives
                // 0.25 × 100 = 25, sent as "25%". One PROGRESS message is sent per read of up to
                // 2048 bytes.
                int progress = (int) (sum * 1.0f / total * 100);

                progress(new HttpResponse(0, "", progress + "%"));
            }
            fos.flush();

        } catch (Exception x) {

            failed(new HttpResponse(-9, "写入文件失败，请重新下载"));
            x.printStackTrace();

        } finally {

            // COMPLETE is sent before the streams are closed.
            complete();

            try {
                if (is != null) is.close();
                if (fos != null) fos.close();
            } catch (IOException x) {
                x.printStackTrace();
            }
        }
    }

    protected void success(HttpResponse res){
        sendMessage(MSG_HTTP_SUCCESS, res);
    }

    protected void progress(HttpResponse res) {
        sendMessage(MSG_HTTP_PROGRESS, res);
    }

    protected void failed(HttpResponse res) {
        sendMessage(MSG_HTTP_FAILED, res);
    }

    protected void complete() {
        sendMessage(MSG_HTTP_COMPLETE);
    }

    protected void sendMessage(int what) {
        sendMessage(what, null);
    }

    /**
     * The response travels as the message's obj and is delivered on the handler's looper thread.
     * While no listener has been set, handler is null and the message is dropped.
     */
    protected void sendMessage(int what, HttpResponse res) {
        if (handler != null) {
            handler.obtainMessage(what, res).sendToTarget();
        }
    }

}
