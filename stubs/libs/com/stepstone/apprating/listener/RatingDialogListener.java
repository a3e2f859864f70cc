// Stand-in for the AppRating library (com.stepstone.apprating), which no registry serves: only the members this app calls.
package com.stepstone.apprating.listener;

/** Implemented by the activity that shows an AppRatingDialog. */
public interface RatingDialogListener {
    void onPositiveButtonClicked(int rate, String comment);

    void onNegativeButtonClicked();

    void onNeutralButtonClicked();
}
