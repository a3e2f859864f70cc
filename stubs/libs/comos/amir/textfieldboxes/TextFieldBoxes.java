// Stand-in for the TextFieldBoxes library (comos.amir.textfieldboxes), which no registry serves: only the members this app calls.
package comos.amir.textfieldboxes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A rounded outline with some padding around its ExtendedEditText child. */
public class TextFieldBoxes extends FrameLayout {

    public TextFieldBoxes(Context context) {
        super(context);
        init();
    }

    public TextFieldBoxes(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable box = new GradientDrawable();
        box.setCornerRadius(4 * density);
        box.setStroke((int) Math.max(1, density), Color.GRAY);
        setBackground(box);
        int pad = (int) (8 * density);
        setPadding(pad, pad, pad, pad);
    }
}
