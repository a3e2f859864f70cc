// Stand-in for the TypeFaced library (com.chootdev.typefaced), which no registry serves: only the members this app calls.
package com.chootdev.typefaced;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/** A plain AppCompatTextView; the app only uses the inherited TextView members. */
public class TypeFacedTextView extends AppCompatTextView {

    public TypeFacedTextView(Context context) {
        super(context);
    }

    public TypeFacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
