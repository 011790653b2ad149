/*
 * Wraps the sliding panel layout so that, while the panel is expanded, a touch inside one
 * registered view is taken by the panel and reported to a callback. Each constructor calls
 * initSlider, whose slide listener keeps the last reported panel state. addTouchIntercept supplies
 * the view and callback that onInterceptTouchEvent checks against.
 */
package dorraro.jordan.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class SlidingUpPanel extends SlidingUpPanelLayout {

	public interface OnTouchListener {
		void onTouch();
	}

	/**
	 * Null until the first state change is reported, so no touch is intercepted before then.
	 */
	private PanelState state;
	private View view;
	private OnTouchListener onTouchListener;

	public SlidingUpPanel(Context context) {
		super(context);
		initSlider();
	}

	public SlidingUpPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSlider();
	}

	public SlidingUpPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSlider();
	}

	public void initSlider() {
		setTouchEnabled(true);
		addPanelSlideListener(new PanelSlideListener() {
			@Override
			public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
				state = newState;
			}

			@Override
			public void onPanelSlide(View panel, float slideOffset) {}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (state == PanelState.EXPANDED && view != null) {
			Rect rect = new Rect();
			// getGlobalVisibleRect gives window coordinates, while ev.getX/getY are relative to this
			// layout, so the touch is moved by this layout's own offset in the window.
			view.getGlobalVisibleRect(rect);
			Point origin = new Point();
			getGlobalVisibleRect(new Rect(), origin);
			if (rect.contains((int) ev.getX() + origin.x, (int) ev.getY() + origin.y)) {
				onTouchListener.onTouch();
				// Returning true from an intercept keeps the event from reaching the layout's
				// children.
				return true;
			}
			return super.onInterceptTouchEvent(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	public void addTouchIntercept(View targetView, OnTouchListener listener) {
		this.view = targetView;
		this.onTouchListener = listener;
	}
}
