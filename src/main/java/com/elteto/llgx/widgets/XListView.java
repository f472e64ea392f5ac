/*
 * Extends ListView with a pull-down refresh header and a tap-to-load footer. onTouchEvent tracks
 * vertical finger movement at the top of the list and grows the header by the drag divided by
 * OFFSET_RADIO. On release it starts a refresh if the header is taller than mHeaderHeight, and
 * otherwise collapses it. Refresh and load-more each set a busy flag, show a progress bar and call
 * the IXListViewListener; the caller ends them with stopRefresh, or with setPullLoadEnable or
 * disableLoadMore, which clear the flags. The header height lives in the header content's layout
 * params, read and written only through getHeaderHeight and setHeaderHeight.
 */
package com.elteto.llgx.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elteto.llgx.R;

/**
 * 下拉刷新、点击底部加载更多的ListView
 */
public class XListView extends ListView {

	/* 手指移动距离与头部增高的比例 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	/**
	 * -1 means no gesture is being tracked; the next event seeds it, so a move that arrives
	 * without a down event starts from its own position.
	 */
	private float mLastY = -1;

	/* 下拉刷新的头部 */
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	/* 头部超过这个高度松开即刷新 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	/**
	 * True from startRefresh until stopRefresh; while it is set, touches neither resize the header
	 * nor start another refresh.
	 */
	private boolean mPullRefreshing = false;

	/* 加载更多的底部 */
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	/**
	 * True from startLoadMore until setPullLoadEnable runs, which blocks repeat taps.
	 */
	private boolean mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// 60 dp in pixels: at density 2.0 this is 120 px.
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		// The header starts collapsed, and it is added as a header view, so
		// getFirstVisiblePosition() == 0 means the list is at its top.
		setHeaderHeight(0);
		addHeaderView(header);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		// Only the content area is clickable; taps reach startLoadMore, which ignores them while
		// loading is off or busy.
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer);
		// The footer stays hidden until a caller enables load-more.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// The header's height, not its visibility, decides how much space it takes; INVISIBLE
		// keeps it in layout.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 显示或隐藏底部的“查看更多”，同时结束正在进行的加载
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Any call here also ends a load in progress: the progress bar hides and the hint comes
		// back.
		mPullLoading = false;
		mFooterProgress.setVisibility(View.INVISIBLE);
		mFooterHint.setVisibility(View.VISIBLE);
		// GONE takes the footer content out of layout when load-more is disabled.
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * 没有更多数据，不再加载
	 */
	public void disableLoadMore() {
		// Same as setPullLoadEnable(false).
		setPullLoadEnable(false);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	/**
	 * 结束刷新，收起头部并显示刷新时间
	 */
	public void stopRefresh(String time) {
		// The time text is updated even when no refresh was running.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			// Collapses straight to zero, with no animation.
			setHeaderHeight(0);
		}
		setRefreshTime(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen Y is used, so the distance does not depend on where the list has
			// scrolled.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// 在列表顶部下拉，头部随手指增高
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// The drag is divided by 1.8: a 90 px pull adds 50 px of header; dragging back up
				// shrinks it, never below zero.
				setHeaderHeight(Math.max(0, (int) (getHeaderHeight() + deltaY / OFFSET_RADIO)));
				// The hint switches to ready once the header passes mHeaderHeight, the same test
				// the release uses.
				mHeaderHint.setText(getHeaderHeight() > mHeaderHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
			}
			break;
		default:
			// Any action other than down or move, including up and cancel, ends the gesture.
			mLastY = -1;
			// 松开时够高就刷新，否则收起
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				// Strictly greater: a header exactly at mHeaderHeight collapses instead of
				// refreshing.
				if (getHeaderHeight() > mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// The list still gets every event, so it keeps scrolling normally while the header
		// resizes.
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		// Set first, so touches that follow cannot resize the header during the refresh.
		mPullRefreshing = true;
		// Holds the header at its threshold height while the listener works.
		setHeaderHeight(mHeaderHeight);
		mHeaderArrow.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		if (mListViewListener != null) {
			// Called inside onTouchEvent, on the thread delivering touches.
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Taps are ignored while load-more is disabled or a load is already running.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setVisibility(View.INVISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		// Reads the height straight from the layout params, so the value is the one last set here,
		// not a measured height.
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = height;
		// Setting the params again requests a new layout, so the new height shows.
		mHeaderContent.setLayoutParams(lp);
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		/**
		 * Called once per refresh; the implementer ends it with stopRefresh.
		 */
		void onRefresh();

		/**
		 * Called once per tap that starts a load; the implementer ends it with setPullLoadEnable
		 * or disableLoadMore.
		 */
		void onLoadMore();
	}
}
