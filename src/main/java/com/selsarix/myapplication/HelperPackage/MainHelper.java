package com.selsarix.myapplication.HelperPackage;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.File;

public class MainHelper {
    private static RequestQueue requestQueue;

    /**
     * The app's one request queue, made on first use. It holds the application context, not a
     * screen, so its threads are started once and keep no activity alive.
     */
    public static RequestQueue requestQueue(final Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Compares dotted version names part by part as numbers, so "1.10" is newer than "1.9" and
     * "1.2.1" newer than "1.2". A missing part counts as 0. Negative when a is older than b.
     */
    public static int compareVersions(String a, String b) {
        String[] partsA = a.split("\\."), partsB = b.split("\\.");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            int diff = (i < partsA.length ? Integer.parseInt(partsA[i]) : 0) - (i < partsB.length ? Integer.parseInt(partsB[i]) : 0);
            if (diff != 0)
                return diff;
        }
        return 0;
    }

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
