/*
 * Lets the user edit their first and last name. The form is filled from the stored profile, and an
 * edit is first posted to the register endpoint. Only a successful reply writes the new profile to
 * the local database and closes the screen. The phone number, auth code and UT are carried over
 * from the stored profile, so the phone text field's contents are never read back.
 */
package com.selsarix.myapplication.Ativities;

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
import com.selsarix.myapplication.DataModels.ProfileModel;
import com.selsarix.myapplication.DatabasePack.ProfileTableManager;
import com.selsarix.myapplication.R;

import comos.amir.textfieldboxes.ExtendedEditText;

import es.dmoral.toasty.Toasty;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends AppCompatActivity {

    /**
     * Filled by init, which onCreate calls before the stored values are set into them.
     */
    private ExtendedEditText firstname_edt,lastname_edt,phonenum_edt;
    private TypeFacedButton editinfo_btn;
    private Typeface tf;
    private ProfileModel profile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);
//        for status bar colors
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // Loaded before init and before the listener is set, because both the form fill and the
        // save read this profile.
        profile = new ProfileTableManager(Profile.this).getProfile();

        tf = Typeface.createFromAsset(getAssets(),"fonts/IRANSans.ttf");
        Toasty.Config.getInstance().setToastTypeface(tf).apply();

        // Must come after tf is created, since init applies tf to each text field.
        init();

        firstname_edt.setText(profile.getName());
        lastname_edt.setText(profile.getLastName());
        phonenum_edt.setText(profile.getPhoneNum());

        editinfo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name made only of spaces counts as empty; when the check passes, the untrimmed
                // text is sent.
                if (firstname_edt.getText().toString().trim().equals("") || lastname_edt.getText().toString().trim().equals(""))
                    Toasty.warning(Profile.this,"اطلاعات خود را به صورت کامل وارد کنید",Toast.LENGTH_LONG,true).show();
                else {

                    // Email is passed as an empty string, and phone, auth code and UT come from
                    // the stored profile, so only the two name fields can change.
                    ProfileModel PM = new ProfileModel(1,firstname_edt.getText().toString(),lastname_edt.getText().toString(),"",profile.getPhoneNum(),profile.getAuthCode(),profile.getUT());

                    sendInfoToServer(PM);

                }
            }
        });

    }

    /**
     * Nothing is stored until the server answers, so a failed or ignored request leaves the local
     * profile unchanged.
     */
    public void sendInfoToServer(final ProfileModel PM){

        JSONObject JO = new JSONObject();
        try {
            JO.put("PhoneNumber",PM.getPhoneNum());
            JO.put("Name",PM.getName());
            JO.put("LastName",PM.getLastName());
            JO.put("Email",PM.getEmail());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, MainActivity.BASEURL + "API/REGISTER", JO, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // a reply without "Response" but with "UT" counts as success
                try {
                    // Any reply that has a "Response" key is treated as a failure and shows an
                    // error toast, whatever its value.
                    String res = response.getString("Response");
                    Toasty.error(Profile.this, "با پشتیبانی تماس بگیرید", Toast.LENGTH_LONG, true).show();
                } catch (JSONException e) {

                    try {
                        // This key only has to exist and hold a number; its value is not stored
                        // here.
                        double UT = response.getDouble("UT");

                        // The local save happens only after the server accepts the edit, so local
                        // data does not get ahead of the server.
                        PM.insertIntoDatabse(Profile.this);

                        finish();

                        Toasty.info(Profile.this,"اطلاعات ثبت شد",Toast.LENGTH_LONG,true).show();

                    } catch (JSONException e1) {
                        // A reply with neither "Response" nor "UT" only logs the exception, with
                        // no message shown and no save.
                        e1.printStackTrace();
                    }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Other error types show no message.
                if (error instanceof NetworkError || error instanceof NoConnectionError)
                    Toasty.warning(Profile.this , "اتصال اینترنت خود را بررسی کنید" , Toast.LENGTH_LONG , true).show();
                else if (error instanceof TimeoutError)
                    Toasty.warning(Profile.this , "لطفا چند دقیقه دیگر امتحان کنید" , Toast.LENGTH_LONG , true).show();

            }
        });

        MainHelper.requestQueue(Profile.this).add(request);

    }

    /**
     * The typeface is applied here, so tf must be set before this is called.
     */
    public void init(){
        firstname_edt = findViewById(R.id.profile_firstname_edt);
        firstname_edt.setTypeface(tf);
        lastname_edt = findViewById(R.id.profile_lastname_edt);
        lastname_edt.setTypeface(tf);
        phonenum_edt = findViewById(R.id.profile_phonenum_edt);
        phonenum_edt.setTypeface(tf);
        editinfo_btn = findViewById(R.id.profile_editinfo_btn);
    }
}
