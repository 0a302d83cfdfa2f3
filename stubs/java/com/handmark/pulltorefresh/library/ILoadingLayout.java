/*
 * Stand-in for the ILoadingLayout interface of the Android-PullToRefresh library (com.handmark.pulltorefresh.library),
 * which is served only as an apklib. Only the members this app calls.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
