// Stand-in for the TypeFaced library (com.chootdev.typefaced), which no registry serves: only the members this app calls.
package com.chootdev.typefaced;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/** A plain AppCompatButton; the app only uses the inherited Button members. */
public class TypeFacedButton extends AppCompatButton {

    public TypeFacedButton(Context context) {
        super(context);
    }

    public TypeFacedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
