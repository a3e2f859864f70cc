// Stand-in for the AwesomeSpinner library (com.amirosspinner.awesomespinner), which no registry serves: only the members this app calls.
package com.amirosspinner.awesomespinner;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

public class AwesomeSpinner extends AppCompatSpinner {

    public interface onSpinnerItemClickListener<T> {
        void onItemSelected(int position, T itemAtPosition);
    }

    // The last position reported (or the initial one), so that the spinner's own first
    // selection at layout time, which repeats the initial position, is not reported.
    private int reportedPosition = INVALID_POSITION;

    public AwesomeSpinner(Context context) {
        super(context);
    }

    public AwesomeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ArrayAdapter<CharSequence> adapter, int position) {
        setAdapter(adapter);
        setSelection(position);
        reportedPosition = position;
    }

    public void setOnSpinnerItemClickListener(final onSpinnerItemClickListener<String> listener) {
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != reportedPosition) {
                    reportedPosition = position;
                    listener.onItemSelected(position, parent.getItemAtPosition(position).toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
