/*
 * Horizontal pager for advertisement images that places children side by side, lets the user drag
 * between them, snaps to the nearest page on release and advances on a timer. The page count is
 * the "advertiseNum" int in the "advertise" preference file, defaulting to 1 and read again on
 * each measure, layout, touch and tick. Drags and timer ticks update currentScreenIndex and call
 * selectIndicator to highlight the matching ImageView. Timer messages carry currentWhat as their
 * what, so bumping it on touch or stopScroll makes pending ticks stale.
 */
package org.dalletra.sipphone.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Scroller;

import java.util.ArrayList;

import org.dalletra.sipphone.DialerFragment;
import org.dalletra.sipphone.R;

public class AdvertiseLayout extends ViewGroup {

	/**
	 * After each timer tick this is one past the page just scrolled to; the handler wraps it back
	 * to 0.
	 */
	private int currentScreenIndex = 0;
	private Scroller scroller;
	private boolean moving = false;
	private float mLastMotionX;
	private boolean autoScroll = false;// 是否自动滚屏
	private int scrollTime = 3000;// 自动滚动时间间隔
	/**
	 * Generation counter used as the Handler message what; only a message whose what equals the
	 * current value is acted on.
	 */
	private int currentWhat = 0;
	private OnItemClickListener onItemClickListener;
	/**
	 * Indicator views added through addImageView; index i stands for page i.
	 */
	private ArrayList<ImageView> imageList = new ArrayList<ImageView>();
	private Context mContext;
	public DialerFragment dialerFragment;
	SharedPreferences advertiseMessage;

	public AdvertiseLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.mContext = context;
		initView(context);
		getContext();
		advertiseMessage = context.getSharedPreferences("advertise", Context.MODE_PRIVATE);

	}

	public AdvertiseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.mContext = context;
		initView(context);

		getContext();
		advertiseMessage = context.getSharedPreferences("advertise", Context.MODE_PRIVATE);

	}

	public AdvertiseLayout(Context context) {
		super(context);

		this.mContext = context;
		initView(context);
		getContext();
		advertiseMessage = context.getSharedPreferences("advertise", Context.MODE_PRIVATE);
	}

	public void addImageView(ImageView view) {
		if (imageList == null) {
			imageList = new ArrayList<ImageView>();
		}
		imageList.add(view);
	}

	public void selectIndicator(int currentIndex) {
		int imageSize = 1;
		// Visible indicators number advertiseNum when it is positive, else 1; e.g. advertiseNum 3
		// with five images shows the first three and hides two.
		if (advertiseMessage.getInt("advertiseNum", 1) > 0) {
			imageSize = advertiseMessage.getInt("advertiseNum", 1);
		}
		if (imageList != null) {
			for (int i = 0; i < imageList.size(); i++) {
				// Every indicator is reset to the unselected drawable first, so only the current
				// one ends up highlighted.
				imageList.get(i).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.drawable_0));
				if (i < imageSize) {
					imageList.get(i).setVisibility(View.VISIBLE);

					if (currentIndex == i) {
						imageList.get(currentIndex).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.drawable_1));
					}
				} else {
					imageList.get(i).setVisibility(View.GONE);
				}
			}
			// Out-of-range indices leave every indicator unselected.
			if (currentIndex >= 0 && currentIndex < imageList.size()) {
				imageList.get(currentIndex).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.drawable_1));
			}
		}
	}

	private void initView(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator(4));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 计算 View 在此容器内的大小
		int maxHeight = 0;
		// Only the first advertiseNum children are measured; the height is the tallest of them,
		// capped at the spec size, and the width is the full spec width.
		int count = advertiseMessage.getInt("advertiseNum", 1);
		for (int i = 0; i < count; i++) {

			final View child = getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		maxHeight = Math.min(maxHeight, MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), maxHeight);
	}

	/**
	 * 调整内部的组件视图 发生在 onMeasure 视图大小发生变化后
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children sit edge to edge from x = 0, skipping GONE ones, so with equal widths page i
		// starts at i × width.
		int cLeft = 0;
		int count = advertiseMessage.getInt("advertiseNum", 1);
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				child.layout(cLeft, 0, cLeft + childWidth, child.getMeasuredHeight());
				cLeft += childWidth;
			}
		}
	}

	@Override
	public void computeScroll() {
		// While the Scroller animation runs, each frame moves to its current x and requests
		// another redraw, which calls this again.
		if (scroller.computeScrollOffset()) {

			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With zero pages, touches are left unconsumed.
		if (advertiseMessage.getInt("advertiseNum", 1) == 0) {
			return false;
		}
		final int action = event.getAction();
		final float x = event.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// 手指按下到屏幕上时，假设要切换屏，则肯定先停止自动滚动
			autoScroll = false;
			// 使旧的消息无效
			currentWhat++;
			mLastMotionX = x;
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			moving = false;
			// Returning true on ACTION_DOWN makes this view receive the following MOVE and UP
			// events.
			return true;
		case MotionEvent.ACTION_MOVE:

			dialerFragment = DialerFragment.getDialerFragment();

			int deltaX = (int) (mLastMotionX - x);
			// Moves of 4 px or less are ignored until a drag starts; once moving is set, every
			// later move scrolls.
			boolean xMoved = Math.abs(deltaX) > 4;

			if (moving || xMoved) {
				mLastMotionX = x;
				// Dragging past either end jumps to the other end, width × (advertiseNum - 1).
				// For example, 720 × 2 = 1440 px.
				if (currentScreenIndex == 0 && deltaX < 0) {
					scrollBy(getWidth() * (advertiseMessage.getInt("advertiseNum", 1) - 1), 0);
				} else if (advertiseMessage.getInt("advertiseNum", 1) - 1 == currentScreenIndex && deltaX > 0) {
					scrollBy(0 - getWidth() * (advertiseMessage.getInt("advertiseNum", 1) - 1), 0);
				} else
					scrollBy(deltaX, 0);
				moving = true;
				final int screenWidth = getWidth();
				// Scroll position rounded to the nearest page: width 720 and scrollX 400 give (400
				// + 360) / 720 = 1.
				currentScreenIndex = (getScrollX() + screenWidth / 2) / screenWidth;
				selectIndicator(currentScreenIndex);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			snapToDestination();
			if (!autoScroll) {
				// Restarts the timer under the currentWhat bumped on ACTION_DOWN, so ticks
				// scheduled before the touch are dropped.
				startScroll();// 自动滚动
			}
			// A release without a drag counts as a tap on page (scrollX + x) / width; e.g. scrollX
			// 720, x 100, width 720 gives page 1.
			if (!moving && onItemClickListener != null) {
				int screenWidth = getWidth();
				int index = (int) ((getScrollX() + x) / screenWidth);
				onItemClickListener.onClick(index, getChildAt(index));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			if (!autoScroll) {
				startScroll();// 自动滚动
			}
			break;
		}
		return false;
	}

	private void scrollToScreen(int whichScreen) {

		int count = advertiseMessage.getInt("advertiseNum", 1);
		// Targets past the last page are clamped to advertiseNum - 1.
		if (whichScreen >= count) {// 如果已到达最后一个屏时
			whichScreen = advertiseMessage.getInt("advertiseNum", 1) - 1;
		}
		// Distance from the current scroll to the target page's left edge; the 1500 ms animation
		// then advances through computeScroll.
		final int delta = getWidth() * whichScreen - getScrollX();
		// 滚动到指定位置
		scroller.startScroll(getScrollX(), 0, delta, 0, 1500);
		invalidate();
		// The index changes at once, before the animation ends.
		currentScreenIndex = whichScreen;
	}

	private void snapToDestination() {
		final int x = getScrollX();
		final int screenWidth = getWidth();

		// Rounds to the nearest page, as in the MOVE case.
		scrollToScreen((screenWidth / 2 + x) / screenWidth);
	}

	public int getCurrentScreenIndex() {
		return currentScreenIndex;
	}

	/**
	 * 开始自动滚动
	 */
	public void startScroll() {
		autoScroll = true;
		// Schedules the first tick under the current generation; the handler reschedules each
		// later one.
		mHandler.sendEmptyMessageDelayed(currentWhat, scrollTime);
	}

	public boolean isScrolling() {
		return autoScroll;
	}

	/**
	 * 停止自动滚动
	 */
	public void stopScroll() {
		autoScroll = false;
		// Any tick already queued keeps the old what and is ignored, even if startScroll runs
		// again.
		currentWhat++;
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (autoScroll && currentWhat == msg.what) {
				// Wraps to page 0 once the index reaches the page count (at least 1); with 3 pages
				// the ticks show 0, 1, 2, 0 and so on.
				if (currentScreenIndex >= (advertiseMessage.getInt("advertiseNum", 1) > 0 ? advertiseMessage.getInt("advertiseNum", 1) : 1)) {
					currentScreenIndex = 0;
				}
				scrollToScreen(currentScreenIndex);
				selectIndicator(currentScreenIndex);
				currentScreenIndex++;
				if (autoScroll) {
					mHandler.sendEmptyMessageDelayed(currentWhat, scrollTime);
				}
			}
		}
	};

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Called from onTouchEvent on a tap with the page index and the child view at that index.
	 */
	public interface OnItemClickListener {

		void onClick(int whichScreen, View view);

	}

	public OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * 始终视为处于触摸状态，返回true
	 */
	@Override
	public boolean isInTouchMode() {
		return true;
	}

	/**
	 * 加载布局后回调，仅在非触摸状态下调用父类实现
	 */
	@Override
	protected void onFinishInflate() {
		// 根据当前是否是触摸状态执行相应的操作
		if (!isInTouchMode()) {
			super.onFinishInflate();
		}
	}
}
