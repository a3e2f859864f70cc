/*
 * Collects the user's name, email and address, registers them with the server in two steps, then
 * stores the profile and moves on to GetFoodsAndCatsFT. The button handler requires all three
 * fields to be non-blank. setAddressToWeb then posts the address first, and only its successful
 * reply stores the address locally, sets storedAddress and calls sendInfoToServer to post the
 * profile. The phone number, auth code and UT of the loaded profile PM are copied into the new
 * profile. A retry with the same address text skips the address request and goes straight to
 * registration.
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
import com.selsarix.myapplication.DataModels.AddressModel;
import com.selsarix.myapplication.DataModels.ProfileModel;
import com.selsarix.myapplication.DatabasePack.AddressTableManager;
import com.selsarix.myapplication.DatabasePack.ProfileTableManager;
import com.selsarix.myapplication.R;

import comos.amir.textfieldboxes.ExtendedEditText;

import es.dmoral.toasty.Toasty;

import org.json.JSONException;
import org.json.JSONObject;

public class Get_Info extends AppCompatActivity {


    private ExtendedEditText address_edt;
    private ExtendedEditText email_edt;
    private ExtendedEditText fullName_edt;
    private TypeFacedButton sabt_btn;

    private Typeface tf;
    /**
     * Loaded in onCreate. Its phone number is sent by both requests, and its auth code and UT are
     * carried into the profile being registered.
     */
    private ProfileModel PM;
    // The address text the server already stored, so a retry after a failed registration does
    // not store it again.
    private String storedAddress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_info);

        // setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // load the user profile stored in the database
        ProfileTableManager PTM = new ProfileTableManager(this);
        // The click handler dereferences PM, so a profile row must already exist here.
        PM = PTM.getProfile();


        // tf must be set before init runs, because init applies it to the three fields. Toasty's
        // configuration is process-wide, so later toasts on other screens use this font too.
        tf = Typeface.createFromAsset(getAssets(), "fonts/IRANSans.ttf");
        Toasty.Config.getInstance().setToastTypeface(tf).apply();
        // Must come before setOnClickListener, because sabt_btn is only assigned inside init.
        init();

        sabt_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check trims the text, but the values sent do not. For example, "  x " passes
                // the check and is sent with its spaces.
                if (!fullName_edt.getText().toString().trim().equals("") && !email_edt.getText().toString().trim().equals("") && !address_edt.getText().toString().trim().equals("")) {
                    // The whole full-name field goes into name, and last name is sent as an empty
                    // string. The ID is fixed at 1.
                    ProfileModel profileModel = new ProfileModel(1, fullName_edt.getText().toString(), "", email_edt.getText().toString(), PM.getPhoneNum(), PM.getAuthCode(), PM.getUT());

                    // Only the address text of this model is posted. The stored copy takes its ID
                    // and UT from the server reply instead of 0 and "0".
                    AddressModel AM = new AddressModel(0, "", address_edt.getText().toString(), "0");

                    setAddressToWeb(AM, profileModel);

                } else {
                    Toasty.warning(Get_Info.this, "اطلاعات خود را به صورت کامل وارد کنید", Toast.LENGTH_LONG, true).show();
                }
            }
        });

    }

    // sends the user info to the web server; on success it is saved in the database
    // and GetFoodsAndCatsFT is opened
    public void sendInfoToServer(final ProfileModel PM) {
        // Posts the phone number, name, last name and email. A JSONException from put is only
        // logged, and the request is still sent.
        JSONObject object = new JSONObject();

        try {
            object.put("PhoneNumber", PM.getPhoneNum());
            object.put("Name", PM.getName());
            object.put("LastName", PM.getLastName());
            object.put("Email", PM.getEmail());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, MainActivity.BASEURL + "API/REGISTER", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // A reply with a "Response" string ends here with nothing saved and a message.
                    // Only a reply without it that has a numeric "UT" continues.
                    String UT = response.getString("Response");
                    Toasty.error(Get_Info.this, "با پشتیبانی تماس بگیرید", Toast.LENGTH_LONG, true).show();

                } catch (JSONException e) {
                    try {
                        // The UT value itself is not kept; reading it only decides whether to
                        // continue. If it is absent or not numeric, the error is logged and the
                        // user stays on this screen.
                        double UT = response.getDouble("UT");

                        // Saves the profile built from the form (the parameter), not the field PM
                        // loaded in onCreate.
                        PM.insertIntoDatabse(Get_Info.this);

                        // The three flags clear the task, so Back from GetFoodsAndCatsFT cannot
                        // return to this form.
                        Intent intent = new Intent(Get_Info.this, GetFoodsAndCatsFT.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike on the other screens, every other error type here also gets a toast, the
                // same one as a reply that carries "Response".
                if (error instanceof NetworkError || error instanceof NoConnectionError) {
                    Toasty.warning(Get_Info.this, "اتصال اینترنت خود را بررسی کنید", Toast.LENGTH_LONG, true).show();
                } else if (error instanceof TimeoutError) {
                    Toasty.warning(Get_Info.this, "لطفا چند دقیقه دیگر امتحان کنید", Toast.LENGTH_LONG, true).show();
                } else {
                    Toasty.error(Get_Info.this, "با پشتیبانی تماس بگیرید", Toast.LENGTH_LONG, true).show();
                }
            }
        });

        MainHelper.requestQueue(this).add(request);

    }


    // this function initializes all of the designed views
    public void init() {

        fullName_edt = findViewById(R.id.getinfo_fullname_edt);
        fullName_edt.setTypeface(tf);

        email_edt = findViewById(R.id.getinfo_email_edt);
        email_edt.setTypeface(tf);

        address_edt = findViewById(R.id.getinfo_address_edt);
        address_edt.setTypeface(tf);

        sabt_btn = findViewById(R.id.getinfo_sabt_btn);
    }


    // this function sends address information to the server for store user address
    public void setAddressToWeb(final AddressModel AM, final ProfileModel thePM) {
        // storedAddress starts as null, and equals(null) is false, so the first tap always posts.
        // Example: the address saves but registration fails, then a second tap with the same text
        // calls sendInfoToServer directly.
        if (AM.getAddress().equals(storedAddress)) {
            sendInfoToServer(thePM);
            return;
        }
        JSONObject object = new JSONObject();

        try {
            // Uses the field PM; its phone number matches thePM's because thePM copies it.
            object.put("PhoneNumber", PM.getPhoneNum());
            object.put("AddressName", AM.getAddressName());
            object.put("Address", AM.getAddress());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, MainActivity.BASEURL + "API/SETADDRESS", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // UT is read as a string here, while the registration reply reads UT as a
                    // number.
                    String UT = response.getString("UT");
                    int addressID = response.getInt("AddressID");
                    AddressModel addressModel = new AddressModel(addressID, AM.getAddressName(), AM.getAddress(), UT);

                    AddressTableManager ATM = new AddressTableManager(Get_Info.this);
                    // Any JSONException in this reply skips the local insert, the storedAddress
                    // update and registration together.
                    ATM.insert(addressModel);
                    storedAddress = AM.getAddress();

                    sendInfoToServer(thePM);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            // A failed address request shows nothing. The form stays filled, so the user can tap
            // again.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        MainHelper.requestQueue(this).add(request);

    }

}
