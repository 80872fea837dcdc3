/*
 * A button that acts as a swipe control once setSwipeButtonCustomItems supplies its items. Without
 * items, after removeSwipeButtonReferences or while disabled, touches fall back to normal button
 * handling. onTouchEvent tracks the rightward drag in swipedX. onDraw fills that width with a
 * three-stop gradient from the items and then draws the normal button on top. Every gesture ends
 * with swipedX back at 0, whether or not it confirmed.
 */
package com.caltelin.driverapp.common.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

// A button the driver drags across to confirm: the swiped part fills with the gradient, and a
// release past CONFIRM_FRACTION of the width calls onSwipeConfirm.
public class SwipeButton extends AppCompatButton {
    private static final float CONFIRM_FRACTION = 0.7f;
    private final Paint gradientPaint = new Paint();
    /**
     * Null switches the swipe behaviour off.
     */
    private SwipeButtonCustomItems swipeButtonCustomItems;
    /**
     * The touch-down x in view coordinates, which every later drag distance is measured from.
     */
    private float startX;
    /**
     * The current drag width in pixels; 0 means no fill is drawn.
     */
    private float swipedX;

    public SwipeButton(Context context) {
        super(context);
    }

    public SwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSwipeButtonCustomItems(SwipeButtonCustomItems customItems, Context context) {
        swipeButtonCustomItems = customItems;
        // Reset so fill left over from a gesture under the previous items is not drawn.
        swipedX = 0;
        if (customItems.getBackground() != null) {
            setBackground(customItems.getBackground());
        }
        invalidate();
    }

    public void removeSwipeButtonReferences() {
        swipeButtonCustomItems = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeButtonCustomItems == null || !isEnabled()) {
            // The fallback keeps ordinary clicks and press states working.
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                startX = event.getX();
                swipedX = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // A leftward drag is clamped to 0, so the fill never goes negative.
                swipedX = Math.max(0, event.getX() - startX);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Measured from the release position, not swipedX. On a 400 px button the finger
                // must end more than 280 px right of where it started.
                boolean confirmed = event.getX() - startX > getWidth() * CONFIRM_FRACTION;
                swipedX = 0;
                invalidate();
                if (confirmed) {
                    // The new background stays until setSwipeButtonCustomItems is given items with
                    // a background of their own.
                    if (swipeButtonCustomItems.getPostConfirmationDrawable() != null) {
                        setBackground(swipeButtonCustomItems.getPostConfirmationDrawable());
                    }
                    swipeButtonCustomItems.onSwipeConfirm();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                swipedX = 0;
                invalidate();
                break;
        }
        // In swipe mode every event is consumed, so the button's normal click handling never runs.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (swipedX > 0 && swipeButtonCustomItems != null) {
            // LinearGradient positions must lie within 0 to 1 and rise in order, so the middle
            // stop is clamped; e.g. 1.4 becomes 1.
            float color2Position = Math.min(1f, Math.max(0f, swipeButtonCustomItems.getGradientColor2Position()));
            // The gradient spans 0 to swipedX, so it stretches with the finger. The three
            // positions expect three colours from getGradientColors.
            gradientPaint.setShader(new LinearGradient(0, 0, swipedX, 0, swipeButtonCustomItems.getGradientColors(),
                    new float[]{0f, color2Position, 1f}, Shader.TileMode.CLAMP));
            // The fill rectangle is capped at the button's width, even though swipedX can run past
            // it.
            canvas.drawRect(0, 0, Math.min(swipedX, getWidth()), getHeight(), gradientPaint);
        }
        // super is called after the fill, so the button's text is drawn on top of the gradient.
        super.onDraw(canvas);
    }
}
