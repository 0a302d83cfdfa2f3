package com.galnelia.knife.wheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Wheel view: five rows of the adapter's items, the current one in the middle between two lines.
 * Dragging moves one item per row height; a tap picks the tapped row.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter = null;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private final View[] itemViews = new View[VISIBLE_ITEMS];
	private final int itemHeight;
	private final Paint linePaint = new Paint();
	private float downY = 0;
	private float lastY = 0;
	private OnWheelChangedListener changedListener = null;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = (int) (36 * context.getResources().getDisplayMetrics().density);
		linePaint.setColor(0xFF1565C0);
		linePaint.setStrokeWidth(2);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		invalidate();
	}

	/**
	 * The listener is told each time the current item changes.
	 */
	public void setOnChangedListener(OnWheelChangedListener listener) {
		this.changedListener = listener;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index outside the items wraps round on a cyclic wheel and stops at the ends otherwise.
	 */
	public void setCurrentItem(int index) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (count <= 0) return;
		if (isCyclic) {
			index = (index % count + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		int oldItem = currentItem;
		currentItem = index;
		invalidate();
		if (changedListener != null && oldItem != index) changedListener.onChanged(this, oldItem, index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(itemHeight * 2, widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null) return;
		int count = viewAdapter.getItemsCount();
		int center = VISIBLE_ITEMS / 2;
		for (int i = 0; i < VISIBLE_ITEMS; i++) {
			int index = currentItem + i - center;
			if (isCyclic && count > 0) {
				index = (index % count + count) % count;
			}
			View item = (index >= 0 && index < count) ? viewAdapter.getItem(index, itemViews[i], null)
					: viewAdapter.getEmptyItem(itemViews[i], null);
			itemViews[i] = item;
			if (item == null) continue;
			item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			item.layout(0, 0, getWidth(), itemHeight);
			canvas.save();
			canvas.translate(0, i * itemHeight);
			item.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, center * itemHeight, getWidth(), center * itemHeight, linePaint);
		canvas.drawLine(0, (center + 1) * itemHeight, getWidth(), (center + 1) * itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = event.getY();
			if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			int steps = (int) ((event.getY() - lastY) / itemHeight);
			if (steps != 0) {
				setCurrentItem(currentItem - steps);
				lastY += steps * itemHeight;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				setCurrentItem(currentItem + (int) (event.getY() / itemHeight) - VISIBLE_ITEMS / 2);
			}
			break;
		}
		return true;
	}
}
