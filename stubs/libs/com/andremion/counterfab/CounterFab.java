// Stand-in for the CounterFab library (com.andremion.counterfab), whose served version needs AndroidX and Material Components: only the members this app calls.
package com.andremion.counterfab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.util.TypedValue;

/** A FloatingActionButton with a count badge in its top right corner (none when 0). */
public class CounterFab extends FloatingActionButton {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;

    public CounterFab(Context context) {
        super(context);
        init();
    }

    public CounterFab(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        circlePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    /**
     * Redraws at once; the library's CounterFab animates the badge on a change.
     */
    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public int getCount() {
        return count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count > 0) {
            float radius = 10 * getResources().getDisplayMetrics().density;
            float cx = getWidth() - radius;
            canvas.drawCircle(cx, radius, radius, circlePaint);
            float baseline = radius - (textPaint.descent() + textPaint.ascent()) / 2;
            // Every count is drawn in full; the library shows counts above 99 as "99+".
            canvas.drawText(String.valueOf(count), cx, baseline, textPaint);
        }
    }
}
