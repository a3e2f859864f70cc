// Stand-in for the TypeFaced library (com.chootdev.typefaced), which no registry serves: only the members this app calls.
package com.chootdev.typefaced;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/** A plain AppCompatEditText; the app only uses the inherited EditText members. */
public class TypeFacedEditText extends AppCompatEditText {

    public TypeFacedEditText(Context context) {
        super(context);
    }

    public TypeFacedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
