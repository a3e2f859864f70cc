/*
 * Asks for a phone number, checks it locally, and posts it to the server to request a PIN; on
 * success it opens Conf_Number with the number. The send handler hides the keyboard, clears focus
 * and rejects empty input or input shorter than 11 characters with a failed button animation and a
 * toast; other input goes to sendPhoneToGetPin. Every failure path sets a result-end listener that
 * resets the SubmitButton so it can be pressed again. The activity finishes itself in onPause.
 */
package com.selsarix.myapplication.Ativities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selsarix.myapplication.HelperPackage.MainHelper;
import com.selsarix.myapplication.MainActivity;
import com.selsarix.myapplication.R;
import com.unstoppable.submitbuttonview.SubmitButton;

import comos.amir.textfieldboxes.ExtendedEditText;
import comos.amir.textfieldboxes.TextFieldBoxes;

import es.dmoral.toasty.Toasty;

import org.json.JSONException;
import org.json.JSONObject;

public class Get_Number extends AppCompatActivity {
    /**
     * doResult(false) plays the failure animation. The listener registered afterwards calls reset
     * to make the button pressable again.
     */
    private SubmitButton send_btn;
    private ExtendedEditText phonenum_tv;
    private TextFieldBoxes phonenum_tvbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_number);

        init();

        // Turns off the window transition; the fade-in on the root layout below replaces it.
        overridePendingTransition(0, 0);

        findViewById(R.id.getnum_reletiv).startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/IRANSans.ttf");
        phonenum_tv.setTypeface(tf);

        // Toasty's configuration is process-wide, so this typeface also applies to toasts shown
        // later on other screens.
        Toasty.Config.getInstance().setToastTypeface(tf).apply();

        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                // The button's window is the screen's, and the button is there even when no view
                // holds the focus.
                inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                phonenum_tv.clearFocus();
                phonenum_tvbox.clearFocus();

                // Numbers shorter than 11 characters are rejected without contacting the server.
                // An empty field gets its own message below.
                if (phonenum_tv.getText().toString().length() < 11 && !phonenum_tv.getText().toString().equals("")) {
                    // Examples: "0912" has 4 characters and lands here, "" goes to the next
                    // branch, and any 11 or more characters are sent. Only the length is checked,
                    // and there is no upper limit.
                    send_btn.doResult(false);

                    Toasty.warning(Get_Number.this, "شماره اشتباه است", Toast.LENGTH_LONG, true).show();

                    send_btn.setOnResultEndListener(new SubmitButton.OnResultEndListener() {
                        @Override
                        public void onResultEnd() {
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }.run();
                            // reset runs after the one-second sleep above returns, putting the
                            // button back in its pressable state.
                            send_btn.reset();
                        }
                    });

                } else if (phonenum_tv.getText().toString().equals("")) {

                    // The same failure-and-reset sequence as the short-number branch, with a
                    // different toast.
                    send_btn.doResult(false);

                    Toasty.warning(Get_Number.this, "شماره ای وارد نکرده اید", Toast.LENGTH_LONG, true).show();

                    send_btn.setOnResultEndListener(new SubmitButton.OnResultEndListener() {
                        @Override
                        public void onResultEnd() {
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }.run();
                            send_btn.reset();
                        }
                    });

                } else {
                    // The raw text is sent untrimmed.
                    String phone = phonenum_tv.getText().toString();

                    sendPhoneToGetPin(phone);
                }
            }
        });

    }

    /**
     * Posts the number to the PIN endpoint. A reply with a string "UT" moves on to Conf_Number;
     * any other reply or error fails the button and lets it reset.
     */
    public void sendPhoneToGetPin(final String phone) {
        JSONObject object = new JSONObject();

        try {
            object.put("PhoneNumber", phone);
        } catch (JSONException e) {
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, MainActivity.BASEURL + "API/SENDPINCODE", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // UT is only checked for presence and is not passed on to the next screen.
                    String UT = response.getString("UT");

                    Intent intent = new Intent(Get_Number.this, Conf_Number.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Conf_Number receives the number under the "phone" key.
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                    Get_Number.this.finish();
                } catch (JSONException e) {
                    // A reply without "UT" lands here, showing the support toast and failing the
                    // button.
                    Toasty.error(Get_Number.this, "با پشتیبانی تماس بگیرید", Toast.LENGTH_LONG, true).show();

                    send_btn.doResult(false);

                    send_btn.setOnResultEndListener(new SubmitButton.OnResultEndListener() {
                        @Override
                        public void onResultEnd() {
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }.run();

                            send_btn.reset();
                        }
                    });
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The button fails and resets for every error type, but a toast appears only for
                // network, no-connection and timeout errors.
                send_btn.doResult(false);

                send_btn.setOnResultEndListener(new SubmitButton.OnResultEndListener() {
                    @Override
                    public void onResultEnd() {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            }
                        }.run();
                        send_btn.reset();
                    }
                });

                if (error instanceof NetworkError || error instanceof NoConnectionError) {
                    Toasty.warning(Get_Number.this, "اتصال اینترنت خود را بررسی کنید", Toast.LENGTH_LONG, true).show();
                } else if (error instanceof TimeoutError) {
                    Toasty.warning(Get_Number.this, "لطفا چند دقیقه دیگر امتحان کنید", Toast.LENGTH_LONG, true).show();
                }
            }
        });

        MainHelper.requestQueue(this).add(request);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing whenever the screen leaves the foreground means that switching away and back
        // does not bring this screen back.
        Get_Number.this.finish();
    }


    /**
     * Views are looked up once; onCreate calls this before any field is used.
     */
    public void init() {
        send_btn = findViewById(R.id.getnum_send_btn);

        phonenum_tvbox = findViewById(R.id.getnum_phonenum_tvbox);
        phonenum_tv = findViewById(R.id.getnum_phonenum_tv);
    }
}
