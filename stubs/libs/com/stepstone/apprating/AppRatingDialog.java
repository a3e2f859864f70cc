// Stand-in for the AppRating library (com.stepstone.apprating), which no registry serves: only the members this app calls.
package com.stepstone.apprating;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.stepstone.apprating.listener.RatingDialogListener;

import java.util.List;

/**
 * A dialog with a title, a description, five stars, a note for the chosen rating, an optional
 * comment field and three buttons. The buttons report to the host activity, which must
 * implement RatingDialogListener.
 */
public class AppRatingDialog {

    private final FragmentActivity activity;
    private final Builder builder;

    private AppRatingDialog(FragmentActivity activity, Builder builder) {
        this.activity = activity;
        this.builder = builder;
    }

    public void show() {
        // A plain Dialog is built and shown here, where the library wraps its dialog in a
        // DialogFragment shown through the activity's fragment manager, so this one is not
        // restored when the activity is recreated.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final RatingDialogListener listener = (RatingDialogListener) activity;
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(activity);
        title.setText(builder.title);
        title.setTextSize(18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        setTextColor(title, builder.titleTextColor);
        root.addView(title);

        TextView description = new TextView(activity);
        description.setText(builder.description);
        setTextColor(description, builder.descriptionTextColor);
        root.addView(description);

        final RatingBar ratingBar = new AppCompatRatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setRating(builder.defaultRating);
        if (builder.starColor != 0) {
            ratingBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, builder.starColor)));
        }
        LinearLayout.LayoutParams starsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        starsParams.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(ratingBar, starsParams);

        final TextView note = new TextView(activity);
        note.setGravity(Gravity.CENTER_HORIZONTAL);
        setTextColor(note, builder.noteDescriptionTextColor);
        showNote(note, builder.defaultRating);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                showNote(note, (int) rating);
            }
        });
        root.addView(note);

        final EditText comment = new EditText(activity);
        if (builder.commentInputEnabled) {
            comment.setHint(builder.hint);
            if (builder.hintTextColor != 0) {
                comment.setHintTextColor(ContextCompat.getColor(activity, builder.hintTextColor));
            }
            setTextColor(comment, builder.commentTextColor);
            if (builder.commentBackgroundColor != 0) {
                comment.setBackgroundColor(ContextCompat.getColor(activity, builder.commentBackgroundColor));
            }
            root.addView(comment);
        }

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.addView(button(builder.neutralButtonText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNeutralButtonClicked();
                dialog.dismiss();
            }
        }), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(button(builder.negativeButtonText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNegativeButtonClicked();
                dialog.dismiss();
            }
        }), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(button(builder.positiveButtonText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPositiveButtonClicked((int) ratingBar.getRating(), comment.getText().toString());
                dialog.dismiss();
            }
        }), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        dialog.setContentView(root);
        dialog.setCancelable(builder.cancelable);
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        if (builder.windowAnimation != 0) {
            dialog.getWindow().setWindowAnimations(builder.windowAnimation);
        }
        dialog.show();
    }

    private Button button(String text, View.OnClickListener onClick) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(onClick);
        return button;
    }

    /** Shows the note for a rating from 1 to the number of notes; nothing otherwise. */
    private void showNote(TextView note, int rating) {
        List<String> notes = builder.noteDescriptions;
        boolean known = notes != null && rating >= 1 && rating <= notes.size();
        note.setText(known ? notes.get(rating - 1) : "");
    }

    /** Colours are @ColorRes ids; 0 means not set. */
    private void setTextColor(TextView view, int colorRes) {
        if (colorRes != 0) {
            view.setTextColor(ContextCompat.getColor(activity, colorRes));
        }
    }

    public static class Builder {
        private String positiveButtonText = "";
        private String negativeButtonText = "";
        private String neutralButtonText = "";
        private List<String> noteDescriptions;
        private int defaultRating;
        private String title = "";
        private String description = "";
        private boolean commentInputEnabled = true;
        private String hint = "";
        private int starColor;
        private int noteDescriptionTextColor;
        private int titleTextColor;
        private int descriptionTextColor;
        private int hintTextColor;
        private int commentTextColor;
        private int commentBackgroundColor;
        private int windowAnimation;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder setPositiveButtonText(String text) {
            positiveButtonText = text;
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            negativeButtonText = text;
            return this;
        }

        public Builder setNeutralButtonText(String text) {
            neutralButtonText = text;
            return this;
        }

        public Builder setNoteDescriptions(List<String> notes) {
            noteDescriptions = notes;
            return this;
        }

        public Builder setDefaultRating(int rating) {
            defaultRating = rating;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setCommentInputEnabled(boolean enabled) {
            commentInputEnabled = enabled;
            return this;
        }

        public Builder setStarColor(int colorRes) {
            starColor = colorRes;
            return this;
        }

        public Builder setNoteDescriptionTextColor(int colorRes) {
            noteDescriptionTextColor = colorRes;
            return this;
        }

        public Builder setTitleTextColor(int colorRes) {
            titleTextColor = colorRes;
            return this;
        }

        public Builder setWindowAnimation(int styleRes) {
            windowAnimation = styleRes;
            return this;
        }

        public Builder setDescriptionTextColor(int colorRes) {
            descriptionTextColor = colorRes;
            return this;
        }

        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder setHintTextColor(int colorRes) {
            hintTextColor = colorRes;
            return this;
        }

        public Builder setCommentTextColor(int colorRes) {
            commentTextColor = colorRes;
            return this;
        }

        public Builder setCommentBackgroundColor(int colorRes) {
            commentBackgroundColor = colorRes;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public AppRatingDialog create(FragmentActivity activity) {
            return new AppRatingDialog(activity, this);
        }
    }
}
