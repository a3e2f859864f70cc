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
