// Stand-in for the custom dialog library (com.amiroscustomdialog), which no registry serves: only the members this app calls.
package com.amiroscustomdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogUtils {

    public interface DialogListener {
        void onPositiveButton();

        void onNegativeButton();
    }

    /**
     * Builds, but does not show, a dialog holding a title, the given content and a row with a
     * negative and a positive button. Each button calls the listener, then dismisses the dialog.
     */
    public static Dialog createCustomDialog(Context context, String title, View content,
                                            String negativeLabel, String positiveLabel,
                                            boolean cancelable, final DialogListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setPadding(0, 0, 0, pad);
        root.addView(titleView);
        root.addView(content);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button negative = new Button(context);
        negative.setText(negativeLabel);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNegativeButton();
                dialog.dismiss();
            }
        });
        Button positive = new Button(context);
        positive.setText(positiveLabel);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPositiveButton();
                dialog.dismiss();
            }
        });
        buttons.addView(negative, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positive, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        dialog.setContentView(root);
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
