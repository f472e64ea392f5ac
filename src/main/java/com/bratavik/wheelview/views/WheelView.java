/*
 * Draws a vertical picker of text rows taken from an ArrayWheelAdapter. The current row sits in
 * the middle, in black over a highlight drawable, and its neighbours are gray. Touch drags build
 * up in scrollingOffset, and scroll turns each whole item height of drag into a new currentItem
 * through setCurrentItem, which notifies the listeners. Releasing the finger snaps the leftover
 * offset either back to zero or on by one item. A cyclic wheel wraps indexes modulo the item
 * count; a non-cyclic one stops at its first and last item.
 */
package com.bratavik.wheelview.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bratavik.wheelview.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker: shows visibleItems rows with the current item in the middle; drag it up
 * or down to turn it.
 */
public class WheelView extends View {

	/** Item height in dp */
	private static final int ITEM_HEIGHT = 36;

	private ArrayWheelAdapter<?> adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean isCyclic = false;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final int itemHeight;
	private final Paint itemsPaint;
	private final Paint valuePaint;
	private final Drawable bgDrawable;
	private final Drawable centerDrawable;

	/** Last touch position and the drag not yet turned into whole items */
	private float lastY;
	/**
	 * Kept smaller than one item height by scroll; a positive value shifts the drawn rows up.
	 */
	private int scrollingOffset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// Row height in pixels: at density 3 this is 36 × 3 = 108, and the text size is 16 × 3 =
		// 48.
		itemHeight = (int) (ITEM_HEIGHT * density);
		itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemsPaint.setTextSize(16 * density);
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		itemsPaint.setColor(Color.GRAY);
		valuePaint = new Paint(itemsPaint);
		valuePaint.setColor(Color.BLACK);
		bgDrawable = context.getResources().getDrawable(R.drawable.wheel_bg);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Sets the current item and notifies the changing listeners; out-of-range indexes wrap on a
	 * cyclic wheel and are ignored otherwise.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (isCyclic) {
			// Floor modulo, so negative indexes wrap too: with 10 items, 12 becomes 2 and -1
			// becomes 9.
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		// Listeners hear only real changes, and only after currentItem already holds the new
		// value.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for exactly visibleItems rows, for example 5 × 108 = 540 px, unless the parent's
		// spec limits the height.
		int height = resolveSize(itemHeight * visibleItems, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		bgDrawable.setBounds(0, 0, getWidth(), getHeight());
		bgDrawable.draw(canvas);
		int center = getHeight() / 2;
		centerDrawable.setBounds(0, center - itemHeight / 2, getWidth(), center + itemHeight / 2);
		centerDrawable.draw(canvas);
		if (adapter == null) {
			return;
		}
		// One extra row on each side, so with 5 visible items i runs from -3 to 3 and rows sliding
		// in during a drag are drawn too.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text != null) {
				Paint paint = i == 0 ? valuePaint : itemsPaint;
				// Subtracting half of descent plus ascent (ascent is negative) centres the text
				// vertically on the row's middle line.
				float y = center + i * itemHeight - scrollingOffset - (paint.descent() + paint.ascent()) / 2;
				canvas.drawText(text, getWidth() / 2f, y, paint);
			}
		}
	}

	private String getItemText(int index) {
		int count = adapter.getItemsCount();
		if (isCyclic && count > 0) {
			index = (index % count + count) % count;
		}
		// On a non-cyclic wheel, indexes outside the list reach getItem unchanged; it returns null
		// for them, so onDraw leaves those rows empty.
		return adapter.getItem(index);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops parent views such as scroll containers from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// dragging up brings the next items to the middle
			scroll((int) (lastY - event.getY()));
			lastY = event.getY();
			break;
		// On release, with itemHeight 108: an offset of 60 exceeds 54, so scroll gets 108 - 60 =
		// 48, the offset reaches 108 and becomes one more item. An offset of 30 gets -30 and
		// returns to zero.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// snap to the nearest item
			scroll(Math.abs(scrollingOffset) > itemHeight / 2
					? Integer.signum(scrollingOffset) * itemHeight - scrollingOffset : -scrollingOffset);
			break;
		}
		return true;
	}

	private void scroll(int delta) {
		scrollingOffset += delta;
		// Integer division truncates toward zero: an offset of 250 with height 108 gives 2 whole
		// items and leaves 34; -250 gives -2 and leaves -34.
		int items = scrollingOffset / itemHeight;
		scrollingOffset -= items * itemHeight;
		int target = currentItem + items;
		if (!isCyclic) {
			// the ends of a non-cyclic wheel stop the drag
			int last = adapter.getItemsCount() - 1;
			// Clamping also zeroes the offset, so pulling past either end has no visible effect
			// and setCurrentItem below gets an index in range.
			if (target < 0 || target == 0 && scrollingOffset < 0) {
				target = 0;
				scrollingOffset = 0;
			} else if (target > last || target == last && scrollingOffset > 0) {
				target = last;
				scrollingOffset = 0;
			}
		}
		setCurrentItem(target);
		invalidate();
	}
}
