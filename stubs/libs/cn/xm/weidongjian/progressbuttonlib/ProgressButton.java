// Stand-in for the ProgressButton library (cn.xm.weidongjian.progressbuttonlib), which no registry serves: only the members this app calls.
package cn.xm.weidongjian.progressbuttonlib;

import android.content.Context;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/** A button that shows a spinning progress drawable while busy. */
public class ProgressButton extends AppCompatButton {

    public interface onAnimFinish {
        void onFinish();
    }

    private onAnimFinish listener;
    private CircularProgressDrawable progress;
    // Kept here, not read from the drawable: on the host (Robolectric) its animator soon stops by itself.
    private boolean spinning;

    public ProgressButton(Context context) {
        super(context);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnAnimFinishListener(onAnimFinish listener) {
        this.listener = listener;
    }

    /** Disables the button and shows a spinning circle beside its text. */
    public void startRotate() {
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        progress = new CircularProgressDrawable(getContext());
        progress.setStrokeWidth(size / 8f);
        progress.setCenterRadius(size / 3f);
        progress.setColorSchemeColors(getCurrentTextColor());
        progress.setBounds(0, 0, size, size);
        setCompoundDrawables(progress, null, null, null);
        setEnabled(false);
        progress.start();
        spinning = true;
    }

    /** Ends the spinning that startRotate began, enables the button again and tells the listener; a button that is not spinning has nothing to finish. */
    public void animFinish() {
        if (!spinning) {
            return;
        }
        spinning = false;
        progress.stop();
        setEnabled(true);
        if (listener != null) {
            listener.onFinish();
        }
    }

    public void removeDrawable() {
        spinning = false;
        if (progress != null) {
            progress.stop();
            progress = null;
        }
        setCompoundDrawables(null, null, null, null);
    }
}
