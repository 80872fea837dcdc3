/*
 * Records finger strokes into one Path, adds each touch point and redraws, and lets a host check,
 * reset or export the drawing through isSigned, clearSignature and getSignatureBitmap. The same
 * Paint draws the strokes on screen and in the exported bitmap, so both look alike.
 */
package com.caltelin.driverapp.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

// A pad the passenger signs on with a finger; the strokes are handed on as a bitmap.
public class SignatureView extends View {

    public interface FragmentCallback {
        void uploadSignature(byte[] image);
    }

    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean signed;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The width is 5 dp in pixels, e.g. 10 px at density 2.
        paint.setStrokeWidth(5 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the gesture partway through a stroke.
                getParent().requestDisallowInterceptTouchEvent(true);
                path.moveTo(x, y);
                // Returning true on ACTION_DOWN is what makes the later move and up events arrive
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Historical points batched since the last event are added too, so fast strokes
                // follow the finger instead of cutting straight chords.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                path.lineTo(x, y);
                signed = true;
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                // A bare tap also counts as signed; its zero-length line shows as a dot because of
                // the round cap.
                signed = true;
                break;
            default:
                // Other actions, such as cancel, are not consumed and cause no redraw.
                return false;
        }
        invalidate();
        return true;
    }

    public boolean isSigned() {
        return signed;
    }

    public void clearSignature() {
        path.reset();
        signed = false;
        invalidate();
    }

    // The strokes in black on white, at the size of the pad.
    public Bitmap getSignatureBitmap() {
        // Sizes are kept at least 1, because createBitmap throws for a zero size, which a pad that
        // is not laid out yet would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        return bitmap;
    }
}
