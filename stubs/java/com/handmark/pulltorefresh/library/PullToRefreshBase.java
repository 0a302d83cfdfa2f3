/*
 * Stand-in for PullToRefreshBase of the Android-PullToRefresh library (com.handmark.pulltorefresh.library), which is
 * served only as an apklib. Only the members this app calls: a vertical layout around the refreshable view whose
 * header row shows the pull, release and refreshing labels; pulling down from the top past one row height, or
 * setRefreshing, calls onPullDownToRefresh until onRefreshComplete.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Only PULL_FROM_START exists here, while the library's Mode also has DISABLED, PULL_FROM_END,
	 * BOTH and MANUAL_REFRESH_ONLY.
	 */
	public enum Mode {
		PULL_FROM_START
	}

	public interface OnRefreshListener2<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final LoadingLayout loadingLayout;
	/**
	 * Null until setMode is called, so a pull does nothing by default here; the library defaults
	 * to PULL_FROM_START.
	 */
	private Mode mode = null;
	private OnRefreshListener2<T> refreshListener = null;
	private boolean refreshing = false;
	private boolean pulling = false;
	private float downY = 0;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		loadingLayout = new LoadingLayout(context);
		refreshableView = createRefreshableView(context, attrs, loadingLayout);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Builds the wrapped view; header is the loading row it must show first.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs, View header);

	/**
	 * True when the wrapped view shows its first row at the top, so a pull down starts a refresh.
	 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	/**
	 * Pulling refreshes only once the mode is set.
	 */
	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	/**
	 * Both arguments are ignored here and the single header row is returned, whereas the library
	 * returns a proxy over the start or end layouts that were chosen.
	 */
	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return loadingLayout;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		refreshListener = listener;
	}

	/**
	 * Shows the refreshing label and calls onPullDownToRefresh, unless a refresh is running already.
	 */
	public final void setRefreshing(boolean doScroll) {
		// doScroll is ignored here, while the library scrolls the header into view when it is
		// true.
		if (refreshing) return;
		refreshing = true;
		loadingLayout.show(loadingLayout.refreshingLabel);
		if (refreshListener != null) {
			refreshListener.onPullDownToRefresh(this);
		}
	}

	public final void onRefreshComplete() {
		refreshing = false;
		loadingLayout.show(null);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mode != Mode.PULL_FROM_START || refreshing) return false;
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			pulling = false;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && isReadyForPull()) {
			pulling = event.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop();
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mode != Mode.PULL_FROM_START || refreshing) return false;
		boolean released = event.getY() - downY > loadingLayout.rowHeight;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			loadingLayout.show(released ? loadingLayout.releaseLabel : loadingLayout.pullLabel);
			return true;
		case MotionEvent.ACTION_UP:
			pulling = false;
			if (released) {
				setRefreshing(true);
			} else {
				loadingLayout.show(null);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			loadingLayout.show(null);
			return true;
		}
		return false;
	}

	/**
	 * The header row: a label that is hidden while nothing is pulled or refreshing.
	 */
	private static class LoadingLayout extends FrameLayout implements ILoadingLayout {
		private final TextView label;
		private final int rowHeight;
		private CharSequence pullLabel = "";
		private CharSequence refreshingLabel = "";
		private CharSequence releaseLabel = "";

		LoadingLayout(Context context) {
			super(context);
			rowHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
			label = new TextView(context);
			label.setGravity(android.view.Gravity.CENTER);
			label.setMinHeight(rowHeight);
			label.setVisibility(GONE);
			addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		void show(CharSequence text) {
			label.setText(text);
			label.setVisibility(text == null ? GONE : VISIBLE);
		}

		public void setPullLabel(CharSequence pullLabel) {
			this.pullLabel = pullLabel;
		}

		public void setRefreshingLabel(CharSequence refreshingLabel) {
			this.refreshingLabel = refreshingLabel;
		}

		public void setReleaseLabel(CharSequence releaseLabel) {
			this.releaseLabel = releaseLabel;
		}
	}
}
