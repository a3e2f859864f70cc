// Stand-in for the TextFieldBoxes library (comos.amir.textfieldboxes), which no registry serves: only the members this app calls.
package comos.amir.textfieldboxes;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/** A plain AppCompatEditText; the app only uses the inherited EditText members. */
public class ExtendedEditText extends AppCompatEditText {

    public ExtendedEditText(Context context) {
        super(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
