/*
 * Shows the splash image and decides which screen follows. A stored profile with a non-empty phone
 * number and name starts MainActivity when the food table already has rows, or GetFoodsAndCatsFT
 * when it does not. The header image then plays a hold animation followed by a translate-scale
 * animation, and the end of the second starts Get_Number. Leaving the screen finishes it, and a
 * static field points at the running instance until it is destroyed.
 */
package com.selsarix.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.selsarix.myapplication.Ativities.GetFoodsAndCatsFT;
import com.selsarix.myapplication.Ativities.Get_Number;
import com.selsarix.myapplication.DataModels.ProfileModel;
import com.selsarix.myapplication.DatabasePack.FoodTableManager;
import com.selsarix.myapplication.DatabasePack.ProfileTableManager;

public class Splash extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance, so an
     * older splash being destroyed never clears a newer one.
     */
    public static AppCompatActivity ac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        ac = this;

        // A null profile skips the routing below and goes straight to the animations.
        ProfileModel PM = new ProfileTableManager(this).getProfile();
        if (PM != null) {
            // Both the phone number and the name must be non-empty to count as a finished profile.
            if (!PM.getPhoneNum().equals("") && !PM.getName().equals("")) {

                FoodTableManager ftm = new FoodTableManager(this);
                // An empty food table sends the user to GetFoodsAndCatsFT to load foods and
                // categories first.
                if (ftm.isAnyThingInserted()) {


                    Intent intent = new Intent(Splash.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);


                } else {
                    Intent intent = new Intent(Splash.this, GetFoodsAndCatsFT.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                }

            }


        }
        // The two animations form a chain: the hold animation runs first, its end starts the
        // translate-scale animation, and that one's end opens Get_Number.
        final Animation animFadeIn = AnimationUtils.loadAnimation(this, R.anim.hold);
        final Animation animTS = AnimationUtils.loadAnimation(this, R.anim.translate_scale);
        final ImageView splash = findViewById(R.id.splash_header_imv);
        animTS.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Clears the finished animation from the image before the next screen is started.
                splash.clearAnimation();


                Intent intent = new Intent(Splash.this, Get_Number.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Clears the hold animation so the translate-scale animation takes over from the
                // image's own state.
                splash.clearAnimation();
                splash.startAnimation(animTS);


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Starts the chain; this runs even after a route activity has been started above.
        splash.startAnimation(animFadeIn);


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause takes the splash off the back stack once another activity covers it,
        // so Back does not return to it.
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroyed splash is no longer the running one.
        if (ac == this)
            ac = null;
    }
}
