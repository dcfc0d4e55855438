/*
 * A pull-to-refresh container. A header with arrow, hint, time and progress views sits above the
 * content through a negative top margin, and dragging down scrolls this layout to a negative
 * scrollY to reveal it. onInterceptTouchEvent decides when a drag belongs to the pull rather than
 * to the ScrollView or ListView found by onFinishInflate. onTouchEvent feeds the movement to
 * pullBy, and onRelease either starts a refresh or springs the header back, with animated moves
 * run by a Scroller in computeScroll. Pulling works only after setRefreshEnabled(true), and a
 * refresh lasts until finishRefresh is called.
 */
package com.common.ntesfeedback.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.common.ntesfeedback.R;

import plugin.feedback.DensityUtils;

/**
 * 可刷新
 * 
 */
@SuppressLint("InflateParams")
public class RefreshableView extends LinearLayout {

	/**
	 * Arrow direction markers compared with arrowState, so each flip animation plays once per
	 * crossing of the threshold.
	 */
	private static int stateUp = 1;
	private static int stateDown = 0;
	private View headerView;
	private ImageView arrowView;
	private TextView hintTextView;
	private TextView timeTextView;
	private ProgressBar progressBar;
	private boolean refreshing = false;
	private boolean refreshEnabled = false;
	/**
	 * Integer.MIN_VALUE means no touch position is known yet; onTouchEvent then only records the
	 * first move.
	 */
	private int lastTouchY = Integer.MIN_VALUE;
	/**
	 * 下拉状态
	 */
	private boolean pulling;
	/**
	 * Negative header height in pixels, used as the header's top margin so the header stays hidden
	 * above the content at scrollY 0.
	 */
	private int headerOffset;
	/**
	 * 需要去刷新的距离
	 */
	private int refreshDistance;
	private int touchSlop;
	private String downText;
	private String refreshText;
	private String releaseText;

	private String refreshTimeText;
	private int arrowState = stateDown;
	private Long refreshTime = null;
	private int layoutId = -1;
	private Scroller scroller;
	private OnRefreshListener refreshListener;

	/**
	 * The first ScrollView or ListView found under this layout; its scroll position decides
	 * whether a downward drag pulls the header.
	 */
	private View scrollableView;

	public RefreshableView(Context context) {
		super(context);
		init();
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RefreshableView,
				R.attr.refreshableViewStyle, 0);

		if (ta != null) {
			int indexCount = ta.getIndexCount();
			for (int i = 0; i < indexCount; i++) {
				int attr = ta.getIndex(i);

				switch (attr) {
				case R.styleable.RefreshableView_refreshLayout:
					// A positive id here makes setLayout replace the children with the header plus
					// this layout.
					layoutId = ta.getInteger(attr, -1);
					break;
				default:
					break;
				}
			}
		}
		ta.recycle();
		init();

		this.setLayout(layoutId);
	}

    private View findScrollableChild(ViewGroup vg) {
        // Depth-first search that checks the group itself, then each child in order, returning the
        // first ScrollView or ListView, or null if there is none.
        if (vg instanceof ScrollView || vg instanceof ListView) {
            return vg;
        } else {
            if (vg.getChildCount() > 0) {
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    if (child instanceof ScrollView
                            || child instanceof ListView) {
                        return child;
                    } else if (child instanceof ViewGroup) {
                        View view = findScrollableChild((ViewGroup) child);
                        if (view != null) {
                            return view;
                        }
                    }
                }
            }
        }

        return null;
    }

	/**
	 * 手指滚动
	 * 
	 */
	private void pullBy(int delta) {
		if (!refreshEnabled)
			return;

		// 获取当前滚动状态
		int scrollY = getScrollY();
		if (delta > 0) {
			// A downward drag moves only 30% of the finger distance, which gives resistance: at
			// scrollY -20 a delta of 10 gives scrollTo(0, -23).
			scrollTo(0, (int) (scrollY - delta * 0.3f));
		} else if (delta < 0 && scrollY < 0) {
			// An upward drag moves one to one but is clamped at 0, so the header can close but
			// cannot overshoot: scrollY -20 with delta -30 gives 0.
			scrollTo(0, Math.min(0, scrollY - delta));
		}

		// While a refresh runs, the header keeps its progress display and only its position
		// changes.
		if (!refreshing) {
			if (null != refreshTime) {
				setRefreshTime(refreshTime);
			}

			arrowView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);

			// 判断是否已拉过刷新距离
			if (getScrollY() < -refreshDistance) {
				hintTextView.setText(releaseText);
				arrowView.setImageResource(R.drawable.icon_refresh_up);
				if (arrowState != stateUp) {
					arrowView.setAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.rotate_up));
					arrowState = stateUp;

				}
			} else {
				hintTextView.setText(downText);
				arrowView.setImageResource(R.drawable.icon_refresh_down);
				if (arrowState != stateDown) {
					arrowView.setAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.rotate_down));
					arrowState = stateDown;
				}
			}
		}
	}

	private void init() {
		scroller = new Scroller(this.getContext());

		// In the layout editor no header is built, so every header field stays null there.
		if (!this.isInEditMode()) {
			LayoutInflater inflater = LayoutInflater.from(this.getContext());
			headerView = inflater.cloneInContext(this.getContext()).inflate(
					R.layout.refresh_item, null);
			arrowView = headerView.findViewById(R.id.indicator);
			arrowView.setImageResource(R.drawable.icon_refresh_down);
			arrowState = stateDown;

			hintTextView = headerView.findViewById(R.id.refresh_hint);
			timeTextView = headerView.findViewById(R.id.refresh_time);
			timeTextView.setVisibility(View.GONE);
			this.setRefreshTime(0L);
			progressBar = headerView.findViewById(R.id.progress);

			// The header height comes from dpToPx(55), and the matching negative top margin places
			// it above the visible area until scrollY goes negative.
			headerOffset = -DensityUtils.dpToPx(this.getContext(), 55);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, -headerOffset);
			lp.topMargin = headerOffset;
			headerView.setLayoutParams(lp);

			lp.gravity = Gravity.CENTER;
			this.addView(headerView);

			touchSlop = ViewConfiguration.get(this.getContext())
					.getScaledTouchSlop();
			downText = this.getContext().getString(R.string.refresh_down_text);
			releaseText = this.getContext().getString(R.string.refresh_release_text);
			refreshText = this.getContext().getString(R.string.refresh_text);

			this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// The refresh threshold of dpToPx(50) is slightly less than the header height, so the
			// release text appears just before the header is fully shown.
			refreshDistance = DensityUtils.dpToPx(this.getContext(), 50);
		}
	}

	/**
	 * 子视图是否已离开顶部
	 * 
	 */
	private boolean isChildScrolled() {
		if (scrollableView instanceof ScrollView) {
			return ((ScrollView) scrollableView).getScrollY() != 0;
		} else if (scrollableView instanceof ListView) {
			ListView listView = (ListView) scrollableView;
			if (listView.getChildCount() > 0) {
				// A ListView counts as scrolled when its first row sits 3 px or more from the
				// list's top padding, or when a later row is first; a row with top -2 still counts
				// as at the top.
				int top = listView.getChildAt(0).getTop()
						- listView.getListPaddingTop();
				return Math.abs(top) >= 3
						|| listView.getFirstVisiblePosition() != 0;
			}
		}

		// Any other view type, or an empty list, is treated as being at the top.
		return false;
	}

	private void scrollToRefresh() {
		// Animates to exactly -refreshDistance: from scrollY -200 with refreshDistance 150, dy is
		// 50 and the scroll ends at -150.
		scroller.startScroll(0, getScrollY(), 0, -refreshDistance
				- getScrollY());
		invalidate();
	}

	private void onRelease() {
		// 获取当前滚动状态
		int scrollY = getScrollY();
		// Releasing beyond the threshold settles the header at the refresh position and starts a
		// refresh only if none is running; a shorter pull springs back to 0.
		if (scrollY < -refreshDistance) {
			if (refreshing) {
				// 刷新的过程中
				scrollToRefresh();
			} else {
				startRefresh();
			}
		} else {
			if (scrollY < 0) {
				// 弹回至初始状态
				scroller.startScroll(0, scrollY, 0, 0 - scrollY);
				invalidate();
			}
		}
	}

	/**
	 * 开始刷新
	 * 
	 */
	public void startRefresh() {
		// Public, so a refresh can also be shown without a drag; refreshing is set before the
		// listener runs, so touches are not intercepted while the refresh is in progress.
		scrollToRefresh();
		arrowState = stateDown;
		arrowView.setVisibility(View.GONE);
		arrowView.clearAnimation();
		progressBar.setVisibility(View.VISIBLE);
		timeTextView.setVisibility(View.GONE);
		hintTextView.setText(refreshText);
		refreshing = true;

		if (refreshListener != null) {
			refreshListener.onRefresh(this);
		}
	}

	/**
	 * 结束刷新
	 * 
	 */
	public void finishRefresh() {
		// The header animates back only if it is still open; refreshing is cleared in either case
		// so that pulls work again.
		if (getScrollY() < 0) {
			scroller.startScroll(0, getScrollY(), 0, 0 - getScrollY());
			invalidate();
		}
		refreshing = false;
	}

	@Override
	public void computeScroll() {
		// Each frame scrolls to the Scroller's current value and invalidates again, which calls
		// this method once more until the animation ends.
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			invalidate();
		}
	}

	public OnRefreshListener getRefreshListener() {
		return refreshListener;
	}

	@Override
	protected void onFinishInflate() {
		if (!this.isInEditMode()) {
			super.onFinishInflate();
			// Runs after the XML children have been added, so the search sees the inflated
			// content; a layout without a ScrollView or ListView fails here.
			scrollableView = findScrollableChild(this);
			if (scrollableView == null) {
				throw new IllegalArgumentException(
						"can not find a scrollable view in refresh view");
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing || !refreshEnabled) {
			return false;
		} else {
			int action = ev.getAction();
			// Once a pull has begun, every later move is taken from the child.
			if (action == MotionEvent.ACTION_MOVE && pulling) {
				return true;
			}
			// Raw screen coordinates are used because this view's own scrolling would shift
			// coordinates measured relative to it.
			int curY = (int) ev.getRawY();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = curY;
				// A touch that lands while the header is open stops any running animation and
				// takes over the drag at once.
				if (getScrollY() < 0) {
					if (!scroller.isFinished()) {
						scroller.abortAnimation();
					}
					pulling = true;
				} else {
					pulling = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Only movement beyond touchSlop decides the case: upward moves pull only while
				// the header is open, and downward moves pull only while the child is at its top.
				if (Math.abs(curY - lastTouchY) > touchSlop) {
					pulling = true;
					if (curY - lastTouchY < 0) {
						if (getScrollY() >= 0) {
							pulling = false;
						}
					} else if (curY - lastTouchY > 0 && isChildScrolled()) {
						pulling = false;
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				pulling = false;
				break;
			}

			return pulling;
		}

	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		int action = event.getAction();
		int curY = (int) event.getRawY();
		// 手指滑回到0这个阶段不应该认为是下拉，所以这里不加0
		int ignoreBelow = 6, ignoreFrom = -2, deltaY;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = curY;
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastTouchY != Integer.MIN_VALUE) {
				deltaY = curY - lastTouchY;
				// Moves from -2 to 5 px are skipped without updating lastTouchY, so slow drags add
				// up: two moves of 4 px give one pull of 8 on the second move.
				if (deltaY < ignoreBelow && deltaY >= ignoreFrom) {
					break;
				}

				// Movement goes to pullBy only during a pull, or when there is no visible
				// scrollable child to hand it to.
				if (pulling || scrollableView == null || scrollableView.getVisibility() != View.VISIBLE) {
					pullBy(deltaY);
					lastTouchY = curY;
				}
			} else {
				lastTouchY = curY;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// CANCEL is handled like UP, so an interrupted drag still settles or refreshes.
			onRelease();
			break;
		}

		// Always consumes the event, so the rest of the gesture keeps arriving here.
		return true;
	}

	/**
	 * 设置下拉提示语
	 * 
	 */
	public void setDownText(String downText) {
		this.downText = downText;
	}

	public void setLayout(int layoutId) {
		// Non-positive ids are ignored; otherwise all children are removed and the header is added
		// back first, so it stays above the new content.
		if (layoutId > 0) {
			this.layoutId = layoutId;
			this.removeAllViews();
			this.addView(headerView);
			View childView = LayoutInflater.from(getContext()).inflate(layoutId, null);
			this.addView(childView);
		}
	}

	public void setRefreshEnabled(boolean enable) {
		this.refreshEnabled = enable;
	}

	/**
	 * 设置下拉刷新监听
	 * 
	 */
	public void setRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	/**
	 * 设置刷新提示语
	 * 
	 */
	public void setRefreshText(String refresh_text) {
		this.refreshText = refresh_text;
	}

	/**
	 * 设置刷新时间
	 * 
	 */
	public void setRefreshTime(Long refreshTime) {
		// The label and formatted time are stored so that pullBy can rewrite the text on every
		// pull step once refreshTime is set.
		this.refreshTimeText = getContext().getString(R.string.last_update_time)+"： "
				+ DateFormat.format("yyyy-MM-dd HH:mm", refreshTime);
		this.timeTextView.setText(this.refreshTimeText);
		this.refreshTime = refreshTime;
	}

	/**
	 * 设置刷新时间提示语
	 * 
	 */
	public void setRefreshTimeText(String refreshTimeText) {
		this.refreshTimeText = refreshTimeText;
		this.timeTextView.setText(refreshTimeText);
	}

	/**
	 * 设置刷新事件提示语
	 * 
	 */
	public void setReleaseText(String releaseText) {
		this.releaseText = releaseText;
	}

	/**
	 * 设置文本颜色
	 * 
	 */
	public void setTextHintColor(int textColor) {
		// hintTextView is null in edit mode because init skips building the header there.
		if (hintTextView != null) {
			hintTextView.setTextColor(textColor);
		}
	}

}
