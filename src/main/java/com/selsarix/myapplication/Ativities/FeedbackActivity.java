/*
 * Lets the user send a subject and message that are linked to the phone number in the locally
 * stored profile. Both fields must be non-empty after trimming; the send button is disabled while
 * the request runs and enabled again on any failure. A reply containing "UT" shows a confirmation
 * and closes the screen.
 */
package com.selsarix.myapplication.Ativities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.selsarix.myapplication.DataModels.ProfileModel;
import com.selsarix.myapplication.DatabasePack.ProfileTableManager;
import com.selsarix.myapplication.R;

import es.dmoral.toasty.Toasty;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity{
    EditText edtTitle;
    EditText edtContent;
    Button btnReg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        edtTitle=findViewById(R.id.edtTitleFeedback);
        edtContent=findViewById(R.id.edtContentFeedback);
        btnReg=findViewById(R.id.btnRegFeedback);

        btnReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title=edtTitle.getText().toString().trim();
                String content=edtContent.getText().toString().trim();

                // Whitespace-only input counts as empty, so "  " in either field shows the error
                // and sends nothing.
                if (!title.isEmpty()&&!content.isEmpty())
                {
                    // Disabled so repeated taps cannot post the same feedback twice; every failure
                    // path below enables it again.
                    btnReg.setEnabled(false);
                    sendFeedbackToServer(title,content);
                }
                else
                {
                    Toasty.error(FeedbackActivity.this,"موضوع و متن پیام خود را بنویسید.").show();
                }
            }
        });
    }
    /**
     * Reads the profile row to get the phone number, builds a JSON body with PhoneNumber, Subject
     * and Message, and posts it to SETCONTACTUSUSER.
     */
    public void sendFeedbackToServer(String title,String content){

        ProfileTableManager profileTableManager = new ProfileTableManager(FeedbackActivity.this);

        ProfileModel userinfo = profileTableManager.getProfile();

        String url = MainActivity.BASEURL + "API/SETCONTACTUSUSER";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("PhoneNumber",userinfo.getPhoneNum());
            jsonObject.put("Subject",title);
            jsonObject.put("Message",content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest (Request.Method.POST, url, jsonObject ,new Response.Listener<JSONObject >(){
            @Override
            public void onResponse(JSONObject response) {

                try {

                    // A reply without "UT" throws here and goes to the failure branch that enables
                    // the button again.
                    String res=response.getString("UT");

                    if(res!=null)
                    {
                        Toasty.info(FeedbackActivity.this, "پیشنهاد شما با موفقیت ثبت شد.").show();
                        finish();
                    }
                } catch (JSONException e) {
                    btnReg.setEnabled(true);
                    Toasty.error(FeedbackActivity.this, "پیام شما ثبت نشد.").show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                btnReg.setEnabled(true);
                // Only connection and timeout errors show a message; other errors just enable the
                // button again.
                if(error instanceof NetworkError || error instanceof NoConnectionError){
                    Toasty.warning(FeedbackActivity.this, "اتصال اینترنت خود را بررسی کنید", Toast.LENGTH_LONG,true).show();
                } else
                if (error instanceof TimeoutError) {
                    Toasty.warning(FeedbackActivity.this, "لطفا چند دقیقه دیگر امتحان کنید", Toast.LENGTH_LONG,true).show();
                }

            }
        });

        MainHelper.requestQueue(this).add(jsonObjectRequest);
    }
}
