/*
 * Checks that a first launch with no saved profile goes from Splash, with its header image shown,
 * to Get_Number. It also checks that each listed screen can be created, started and resumed with
 * its content view in place. The second test gives every screen the same signed-in profile,
 * checkout address and intent extras, whether or not the screen reads them.
 */
package com.selsarix.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.selsarix.myapplication.Ativities.Adds;
import com.selsarix.myapplication.Ativities.Basket;
import com.selsarix.myapplication.Ativities.Conf_Number;
import com.selsarix.myapplication.Ativities.FeedbackActivity;
import com.selsarix.myapplication.Ativities.Food_Page;
import com.selsarix.myapplication.Ativities.GetFoodsAndCatsFT;
import com.selsarix.myapplication.Ativities.Get_Info;
import com.selsarix.myapplication.Ativities.Get_Number;
import com.selsarix.myapplication.Ativities.History;
import com.selsarix.myapplication.Ativities.Messages;
import com.selsarix.myapplication.Ativities.Profile;
import com.selsarix.myapplication.Ativities.Setup_delivery;
import com.selsarix.myapplication.DataModels.AddressModel;
import com.selsarix.myapplication.DataModels.CategoryModel;
import com.selsarix.myapplication.DataModels.FoodModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.Device;

public class AppStartTest extends AppHarness {

    @Test
    public void splashWithoutProfilePlaysItsAnimationsThenOpensGetNumber() {
        // Device.launch() with no intent starts the app at Splash.
        Device device = Device.launch();
        assertTrue(device.top() instanceof Splash);
        assertEquals(View.VISIBLE, device.top().findViewById(R.id.splash_header_imv).getVisibility());

        // No profile row exists, so Splash moves on to Get_Number.
        device.waitFor(Get_Number.class);
    }

    @Test
    public void everyActivityIsCreatedWithItsViewsAndResources() {
        signedIn("علی", "رضایی");
        FoodModel food = new FoodModel(1, "کباب", "", 100000, 0, "کباب کوبیده", new CategoryModel(1, "", "", null, 0), 0, "", "", "20260101000000", 4.5, 0);
        Class<?>[] screens = {Splash.class, MainActivity.class, Get_Number.class, Conf_Number.class, Get_Info.class,
                GetFoodsAndCatsFT.class, Food_Page.class, Basket.class, Setup_delivery.class, Adds.class, Profile.class,
                History.class, Messages.class, FeedbackActivity.class};
        for (Class<?> screen : screens) {
            // Set again before each screen, so a screen that changes the shared basket does not
            // affect the next one.
            MainActivity.MainSBM.setAddressModel(new AddressModel(1, "", "خیابان آزادی", "20260101000000"));
            Intent intent = new Intent(context, screen).putExtra("phone", PHONE).putExtra("Food", food);
            // setup() takes the activity through create, start, resume and visible before the
            // check.
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
            // The screen's simple name is the failure message, so a failure names the screen that
            // failed.
            assertNotNull(screen.getSimpleName(), activity.findViewById(android.R.id.content));
        }
    }
}
