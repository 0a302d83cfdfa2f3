package com.galnelia.net;

/**
 * 网络请求监听接口
 * 
 * 请求结果用{@link android.os.Handler}传递到请求监听接口中，所以进行网络操作的时候
 * 一定要将对{@link NetResponse}对象数据的处理方法定义在这个接口实例化对象中，
 * 以保证最终由主线程处理返回的结果，否则会导致无法正常渲染结果到屏幕
 *
 */
public interface OnRequestListener {
    /**
     * Delivered through NetHandler. onComplete comes last after every callMethod call.
     */
    void onSuccess(NetResponse value);
    void onProgress(NetResponse value);
    void onFailed(NetResponse value);
    void onComplete();
}
