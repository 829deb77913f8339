/*
 * Extends ListView with pull-up-to-load-more: a footer is added below the items, dragging up while
 * the last row shows grows the footer's bottom margin, and releasing past 50 pixels calls the
 * listener's onLoadMore. The view registers itself as its own scroll listener and forwards every
 * event to the one set through setOnScrollListener, recording totalItemCount on the way for the
 * touch logic. A Scroller animates the margin back to zero in computeScroll. loadingMore blocks
 * new pull loads until stopLoadMore or setPullLoadEnable(true) clears it.
 */
package com.pay.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

public class APListView extends ListView implements OnScrollListener {

	/**
	 * -1 marks no tracked touch; onTouchEvent then takes the current raw Y so the first move makes
	 * no jump.
	 */
	private float lastY = -1;
	private OnScrollListener scrollListener;
	private IXListViewListener xListViewListener;
	private boolean pullRefreshEnabled = false;
	private boolean pullLoadEnabled;
	private int totalItemCount;
	private boolean loadingMore;
	private APListViewFooter footer;
	private boolean footerAdded = false;
	private Scroller scroller;
	private int scrollingBack;

	public interface IXListViewListener {
		public void onRefresh();
		public void onLoadMore();
	}

	public interface OnXScrollListener extends OnScrollListener {
		public void onXScrolling(View view);
	}

	public APListView(Context context) {
		super(context);
		initView(context);
	}

	public APListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public APListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * loadingMore is set before the listener runs, so a release during the load does not start
	 * another through the pull logic.
	 */
	final void startLoadMore() {
		loadingMore = true;
		footer.setState(APListViewFooter.STATE_LOADING);
		if (xListViewListener != null) {
			xListViewListener.onLoadMore();
		}
	}

	private void initView(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		// super is used because the override below only stores the caller's listener, which this
		// view then forwards to.
		super.setOnScrollListener(this);
		footer = new APListViewFooter(context);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (scrollingBack != 0) {
				// The margin follows the animation; negative values are ignored by the footer.
				footer.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			if (scrollListener instanceof OnXScrollListener) {
				OnXScrollListener l = (OnXScrollListener) scrollListener;
				l.onXScrolling(this);
			}
		}
		super.computeScroll();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving up gives a negative deltaY. The count includes the footer row, so
			// the last visible position equal to totalItemCount - 1 means the footer is on screen.
			final float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			
	          if (getLastVisiblePosition() == totalItemCount - 1 && (footer.getBottomMargin() > 0 || deltaY < 0)) {
	              // the last item is showing and the footer is shown or pulled up.
	               final float f = -deltaY / 1.8F;
	               // Movement is damped by 1.8: a 90 pixel upward drag adds 50 to the margin,
	               // which stays NORMAL, and 9 more adds 5 for 55, which is READY.
	               int newMargin = (int) f + footer.getBottomMargin();
		           if (pullLoadEnabled && !loadingMore) {
		               if (newMargin > 50) {
		                    footer.setState(APListViewFooter.STATE_READY);
		               } else {
		                    footer.setState(APListViewFooter.STATE_NORMAL);
		               }
		           }
		           footer.setBottomMargin(newMargin);
	          }
			break;
		// Release or cancel resets lastY. A margin over 50 starts a load unless one is running, and
		// any margin springs back to 0 over 400 ms.
		default:
			lastY = -1;
			if (getLastVisiblePosition() == totalItemCount - 1) {
				if (pullLoadEnabled && !loadingMore && footer.getBottomMargin() > 50) {
					startLoadMore();
				}
				int bottomMargin  = footer.getBottomMargin();
				if (bottomMargin > 0) {
					// Marks that the scroller now drives the footer margin, so computeScroll
					// applies its values.
					scrollingBack = 1;
					scroller.startScroll(0, bottomMargin, 0, -bottomMargin,  400);
					invalidate();  
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void setAdapter(ListAdapter adapter) {
		// The footer is added only once and before super.setAdapter, so repeated calls do not
		// stack footers.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	/**
	 * Disabling collapses the footer content and drops its click; enabling clears any pending load
	 * flag, resets the hint and lets a tap start loading.
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		if (!pullLoadEnabled) {
			footer.hide();
			footer.setOnClickListener(null);
		} else {
			loadingMore = false;
			footer.show();
			footer.setState(APListViewFooter.STATE_NORMAL);
			footer.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void setRefreshTime(String time) {
	}

	public void setXListViewListener(IXListViewListener l) {
		xListViewListener = l;
	}

	public void stopRefresh() {
	}

	/**
	 * Does nothing unless a load is running; then it returns the footer to NORMAL so the next pull
	 * can load again.
	 */
	public void stopLoadMore() {
		if (loadingMore == true) {
			loadingMore = false;
			footer.setState(APListViewFooter.STATE_NORMAL);
		}
	}
}
