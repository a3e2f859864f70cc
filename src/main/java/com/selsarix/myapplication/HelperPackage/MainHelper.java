package com.selsarix.myapplication.HelperPackage;

import android.content.Context;

import java.io.File;

public class MainHelper {
    /**
     * Creates the foods folder under the app's files directory if it does not exist. The result of
     * mkdirs is not checked.
     */
    public static String parentFoodDir(final Context context) {
        File file = new File(context.getFilesDir(), "foods");
        file.mkdirs();
        return file.getAbsolutePath();
    }

    public static String getImageURIByIDAndUT(String foodDir, int foodID, String ut) {
        // The id and ut are joined with no separator, e.g. id 12 with ut "345" gives "12345.jpg".
        File file = new File(foodDir, String.valueOf(foodID) + ut + ".jpg");
        return file.getAbsolutePath();
    }
}
