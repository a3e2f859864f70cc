/*
 * Verifies a phone number by one-time PIN: the number arrives in the starting Intent, a 60-second
 * countdown runs, and when it ends two resend buttons appear, one for an SMS code and one for a
 * voice call. Pressing either starts a chain of countdown views: a 4-second spinner on the button,
 * a 1-second pause, then both buttons are hidden and the 60-second wait restarts. A PIN typed into
 * the OTP view or submitted with the button is posted to the server, and the `verifying` flag is
 * shared between the submit paths and the response handlers so only one check is in flight. An
 * accepted PIN stores a profile row and opens either the info form or the food list, depending on
 * whether the server returned a name.
 */
package com.selsarix.myapplication.Ativities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.iwgang.countdownview.CountdownView;
import cn.xm.weidongjian.progressbuttonlib.ProgressButton;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.chootdev.typefaced.TypeFacedButton;
import com.selsarix.myapplication.HelperPackage.MainHelper;
import com.selsarix.myapplication.MainActivity;
import com.selsarix.myapplication.DataModels.ProfileModel;
import com.selsarix.myapplication.R;
import com.mukesh.OtpListener;
import com.mukesh.OtpView;

import es.dmoral.toasty.Toasty;

import org.json.JSONException;
import org.json.JSONObject;

public class Conf_Number extends AppCompatActivity{

    /**
     * Hidden by init and shown only when the first countdown ends; each rotates as a spinner while
     * its 4-second timer runs.
     */
    private ProgressButton tryagain_btn,voip_btn;
    private TypeFacedButton vorood_btn;
    /**
     * `timer` is the 60-second wait before a resend is offered, `timer2` the 4-second spinner
     * length and `timer3` the 1-second pause before everything is reset.
     */
    private CountdownView timer,timer2,timer3;
    private OtpView cod;
    private String phoneNumber;
    private Typeface tf;
    /**
     * True while a PIN check is pending or after the server accepted one; it guards against
     * duplicate verification requests.
     */
    private boolean verifying;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conf_number);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // The starting Intent must carry extras with a "phone" string, otherwise getExtras()
        // returns null and this line throws.
        phoneNumber = getIntent().getExtras().getString("phone");

        tf = Typeface.createFromAsset(getAssets(),"fonts/IRANSans.ttf");

        // Runs after the font is loaded because init applies `tf` to both buttons, and before
        // setTimers, which needs the views it looks up.
        init();

        // Sets the typeface for every later Toasty message shown by the app.
        Toasty.Config.getInstance().setToastTypeface(tf).apply();

        setTimers();
        // A PIN is submitted both when the OTP view reports a complete entry and when the button
        // is pressed; sendPhoneAndPinToServer sends no second one while one is checked.
        cod.setListener(new OtpListener() {
            @Override
            public void onOtpEntered(String otp) {
                sendPhoneAndPinToServer(cod.getOTP().toString());
            }
        });


        vorood_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPhoneAndPinToServer(cod.getOTP());
            }
        });
    }



    /**
     * Wires the countdown chain: `timer` ends, the buttons show; a tap starts `timer2` (4 s); its
     * end finishes both button animations; each animation finish starts `timer3` (1 s); its end
     * hides everything and restarts `timer` at 60 s. Calling it again from a response handler
     * registers the same listeners again.
     */
    public void setTimers(){
        timer.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                tryagain_btn.setVisibility(View.VISIBLE);
                voip_btn.setVisibility(View.VISIBLE);
            }
        });

        tryagain_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SMS code is requested at the moment of the tap, while the spinner runs in
                // parallel.
                tryagain_btn.startRotate();
                timer2.start(4000);

                sendPhoneToGetPin(phoneNumber);
            }
        });

        voip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voip_btn.startRotate();
                timer2.start(4000);
            }
        });

        timer2.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                // Both buttons are finished even if only one was tapped.
                tryagain_btn.animFinish();
                voip_btn.animFinish();
            }
        });

        tryagain_btn.setOnAnimFinishListener(new ProgressButton.onAnimFinish() {
            @Override
            public void onFinish() {
                timer3.start(1000);
            }
        });

        voip_btn.setOnAnimFinishListener(new ProgressButton.onAnimFinish() {
            @Override
            public void onFinish() {
                timer3.start(1000);

                // The voice-call request is sent only after the spinner ends, so about 4 seconds
                // after the tap, unlike the SMS path which sends at once.
                sendPinOverVoip(phoneNumber);
            }
        });

        timer3.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                tryagain_btn.setVisibility(View.GONE);
                tryagain_btn.removeDrawable();
                voip_btn.setVisibility(View.GONE);
                voip_btn.removeDrawable();
                timer2.setVisibility(View.GONE);
                // The next resend offer comes only after another full 60000 ms (60 s) wait.
                timer.start(60000);
                timer3.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Looks up all views and leaves only the first countdown visible and running; the resend
     * buttons and the two short timers stay gone until the chain in setTimers shows them.
     */
    public void init(){
        tryagain_btn = findViewById(R.id.confnum_tryagain_btn);
        tryagain_btn.setTypeface(tf);
        tryagain_btn.setVisibility(View.GONE);
        voip_btn = findViewById(R.id.confnum_tryagainvoice_btn);
        voip_btn.setVisibility(View.GONE);
        voip_btn.setTypeface(tf);
        vorood_btn = findViewById(R.id.confnum_vorood_btn);
        cod = findViewById(R.id.confnum_cod);
        timer = findViewById(R.id.timer);
        timer2 = findViewById(R.id.timer2);
        timer3 = findViewById(R.id.timer3);
        timer2.setVisibility(View.GONE);
        timer3.setVisibility(View.GONE);

        timer.start(60000);
    }



    /**
     * Posts {"PhoneNumber": phone} to the SENDPINCODE endpoint through the shared request queue. A
     * reply with a "UT" field hides the resend buttons and re-wires the timers; a reply without it
     * shows a contact-support error.
     */
    public void sendPhoneToGetPin(final String phone){
        String url = MainActivity.BASEURL + "API/SENDPINCODE";

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("PhoneNumber",phone);
        } catch (JSONException e) {
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest (Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    // a missing "UT" field means the server did not send the code
                    String res = response.getString("UT");

                    //hide
                    tryagain_btn.setVisibility(View.INVISIBLE);
                    voip_btn.setVisibility(View.INVISIBLE);
                    setTimers();
                } catch (JSONException e) {
                    Toasty.error(Conf_Number.this, "با پشتیبانی تماس بگیرید.", Toast.LENGTH_LONG, true).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Only connection and timeout failures get a message; any other VolleyError, such
                // as a server error status, is dropped without feedback.
                if(error instanceof NetworkError || error instanceof NoConnectionError){
                    Toasty.warning(Conf_Number.this, "اتصال اینترنت خود را بررسی کنید", Toast.LENGTH_LONG,true).show();
                } else
                if (error instanceof TimeoutError) {
                    Toasty.warning(Conf_Number.this, "لطفا چند دقیقه دیگر امتحان کنید", Toast.LENGTH_LONG,true).show();
                }

            }
        });


        MainHelper.requestQueue(this).add(jsonObjectRequest);

    }



    /**
     * Posts the stored `phoneNumber` with the given PIN to VERIFYPINCODE. For example, a first
     * submit sets `verifying` to true; a second tap before the reply returns at once, and a reply
     * of "Unvalid PIN" sets the flag back to false so the user can try again.
     */
    public void sendPhoneAndPinToServer(final String pin){

        // Set while a PIN is checked and after it was accepted, so a second submit sends nothing.
        if (verifying)
            return;
        verifying = true;

        String url = MainActivity.BASEURL + "API/VERIFYPINCODE";

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("PhoneNumber",phoneNumber);
            jsonObject.put("PINCode",pin);
        } catch (JSONException e) {
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest (Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    String res = response.getString("Response");
                    // Any "Response" value other than these two does nothing.
                    // Only an accepted PIN keeps further submits from being sent.
                    verifying = res.equals("Ok");
                    if(res.equals("Unvalid PIN") ){
                        Toasty.error(Conf_Number.this, "کد وارد شده اشتباه میباشد",Toast.LENGTH_LONG,true).show();
                    }else if(res.equals("Ok")){
                        // On Android's org.json a JSON null value comes back as the text "null",
                        // which the next branch sends to the info form in the same way as a
                        // missing name.
                        String name = response.getString("Name");
                        if (name == null)
                        {
                            // Stores a profile with id 1, no name, the verified phone and PIN, and
                            // "0" as the last field, before the info form opens.
                            new ProfileModel
                                    (1,"", "", "",phoneNumber,pin,"0").insertIntoDatabse(Conf_Number.this);
                            Intent intent = new Intent(Conf_Number.this, Get_Info.class);
                            // These three flags clear the task, so pressing back from the info
                            // form does not return to this screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        else if(name.equals("null")){
                            new ProfileModel
                                    (1,"", "", "",phoneNumber,pin,"0").insertIntoDatabse(Conf_Number.this);
                            Intent intent = new Intent(Conf_Number.this, Get_Info.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        else{
                            new ProfileModel
                                    (1,name, "", "",phoneNumber,pin,"0").insertIntoDatabse(Conf_Number.this);
                            // No flags here, so this verification screen stays on the back stack
                            // under the food list.
                            Intent intent = new Intent(Conf_Number.this, GetFoodsAndCatsFT.class);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    // A reply without "Response" or, after "Ok", without "Name" clears the flag so
                    // the PIN can be submitted again.
                    verifying = false;
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Any network-level failure clears the flag first, so the same PIN can be resent
                // even when no message is shown below.
                verifying = false;
                if(error instanceof NetworkError || error instanceof NoConnectionError){
                    Toasty.warning(Conf_Number.this, "اتصال اینترنت خود را بررسی کنید", Toast.LENGTH_LONG,true).show();
                } else
                if (error instanceof TimeoutError) {
                    Toasty.warning(Conf_Number.this, "لطفا چند دقیقه دیگر امتحان کنید", Toast.LENGTH_LONG,true).show();
                }

            }
        });


        MainHelper.requestQueue(this).add(jsonObjectRequest);
    }



    /**
     * Same request and reply handling as sendPhoneToGetPin, sent to the SENDVOIPPINCODE endpoint
     * so the code is delivered by a voice call.
     */
    public void sendPinOverVoip(String phone){
        String url = MainActivity.BASEURL + "API/SENDVOIPPINCODE";

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("PhoneNumber",phone);
        } catch (JSONException e) {
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest (Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    // a missing "UT" field means the server did not place the call
                    String res = response.getString("UT");

                    //hide
                    tryagain_btn.setVisibility(View.INVISIBLE);
                    voip_btn.setVisibility(View.INVISIBLE);
                    setTimers();
                } catch (JSONException e) {
                    // This error toast uses Toasty's short form without a duration or icon
                    // argument.
                    Toasty.error(Conf_Number.this, "با پشتیبانی تماس بگیرید.").show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(error instanceof NetworkError || error instanceof NoConnectionError){
                    Toasty.warning(Conf_Number.this, "اتصال اینترنت خود را بررسی کنید", Toast.LENGTH_LONG,true).show();
                } else
                if (error instanceof TimeoutError) {
                    Toasty.warning(Conf_Number.this, "لطفا چند دقیقه دیگر امتحان کنید", Toast.LENGTH_LONG,true).show();
                }

            }
        });


        MainHelper.requestQueue(this).add(jsonObjectRequest);
    }

}
