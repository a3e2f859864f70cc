// Stand-in for the ImageBadgeView library (ru.nikartm.support), which no registry serves: only the members this app calls.
package ru.nikartm.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;

/** An image with a red number badge in its top right corner. */
public class ImageBadgeView extends AppCompatImageView {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int badgeValue;

    public ImageBadgeView(Context context) {
        super(context);
        init();
    }

    public ImageBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The colors and text size are fixed here, while the library lets the badge color, text
        // color and text size be set.
        circlePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    public void setBadgeValue(int value) {
        badgeValue = value;
        invalidate();
    }

    public void clearBadge() {
        setBadgeValue(0);
    }

    public int getBadgeValue() {
        return badgeValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badgeValue > 0) {
            float radius = 8 * getResources().getDisplayMetrics().density;
            float cx = getWidth() - radius;
            canvas.drawCircle(cx, radius, radius, circlePaint);
            float baseline = radius - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(badgeValue), cx, baseline, textPaint);
        }
    }
}
