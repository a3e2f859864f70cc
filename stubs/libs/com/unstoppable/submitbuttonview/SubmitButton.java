// Stand-in for the SubmitButtonView library (com.unstoppable.submitbuttonview), which no registry serves: only the members this app calls.
package com.unstoppable.submitbuttonview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/** A button that can show a success or failure result, then tell its listener. */
public class SubmitButton extends AppCompatButton {

    public interface OnResultEndListener {
        void onResultEnd();
    }

    private static final long RESULT_DELAY_MS = 400;

    private OnResultEndListener listener;
    private boolean showingResult;
    private CharSequence originalText;
    private Drawable originalBackground;

    public SubmitButton(Context context) {
        super(context);
    }

    public SubmitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResultEndListener(OnResultEndListener listener) {
        this.listener = listener;
    }

    /**
     * Shows ✓ on green or ✗ on red. The listener is called a moment later, so one set just
     * after this call is the one called.
     */
    public void doResult(boolean succeed) {
        if (!showingResult) {
            originalText = getText();
            originalBackground = getBackground();
            showingResult = true;
        }
        setText(succeed ? "✓" : "✗");
        setBackground(new ColorDrawable(succeed ? Color.rgb(0x4C, 0xAF, 0x50) : Color.rgb(0xF4, 0x43, 0x36)));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResultEnd();
                }
            }
        }, RESULT_DELAY_MS);
    }

    /** Restores the text and background the button had before doResult. */
    public void reset() {
        if (showingResult) {
            setText(originalText);
            setBackground(originalBackground);
            showingResult = false;
        }
    }
}
