/*
 * Shows the user's saved addresses and lets them add one. On creation it posts the phone number
 * and the largest UT held locally to the server, stores the returned addresses through
 * AddressTableManager and redraws the list from that table. onStart also redraws the list and
 * wires the buttons. Adding goes through a dialog whose text is posted to the server, and the
 * returned ID and UT are saved locally before the list is rebuilt again. Both requests read the
 * phone number from the stored profile, so it must be loaded before either request is built.
 */
package com.selsarix.myapplication.Ativities;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.amiroscustomdialog.DialogUtils;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.chootdev.typefaced.TypeFacedButton;
import com.selsarix.myapplication.HelperPackage.MainHelper;
import com.selsarix.myapplication.MainActivity;
import com.selsarix.myapplication.Adapters.Adds_Adapter;
import com.selsarix.myapplication.DataModels.AddressModel;
import com.selsarix.myapplication.DataModels.ProfileModel;
import com.selsarix.myapplication.DatabasePack.AddressTableManager;
import com.selsarix.myapplication.DatabasePack.ProfileTableManager;
import com.selsarix.myapplication.R;

import comos.amir.textfieldboxes.ExtendedEditText;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adds extends AppCompatActivity {

    ExtendedEditText edt;
    TypeFacedButton add;
    Dialog myDialog;
    MaterialRippleLayout backbtn;
    Typeface type;
    private RecyclerView recyclerView;
    private Adds_Adapter adds_adapter;
    private List<AddressModel> addresses;
    private ProfileModel profile;
    /**
     * Static handle to the latest created instance, set in onCreate so code outside this class can
     * reach it.
     */
    public static Activity adds;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adds);
        adds = this;
        // Loaded before getAddresses runs, because both requests read the phone number from this
        // profile.
        profile = new ProfileTableManager(this).getProfile();
        // Status bar colouring needs API 21 (Lollipop); older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        type = Typeface.createFromAsset(getAssets(), "fonts/IRANSans.ttf");
        // Sets the font for Toasty as a whole, so every toast shown after this uses it, on any
        // screen.
        Toasty.Config.getInstance().setToastTypeface(type).apply();

        // Runs once per creation. Results go into the local table, and the list on screen is
        // rebuilt from that table when they arrive, in onStart and after an address is added.
        getAddresses();
    }

    /**
     * Reads the full address list from the local table and installs a fresh adapter each time
     * instead of updating the old one. Called from onStart and from both request callbacks.
     */
    private void showAddressList() {
        addresses = new AddressTableManager(this).getAddresses();
        recyclerView = findViewById(R.id.adds_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adds_adapter = new Adds_Adapter(this, addresses);
        recyclerView.setAdapter(adds_adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Redraws from the local table on every start, so returning to this screen shows whatever
        // the last request stored.
        showAddressList();
        add = findViewById(R.id.adds_addbtn_btn);
        backbtn = findViewById(R.id.adds_back_rv);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCustomView();
            }
        });

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Posts a one-element JSON array holding the phone number and the largest UT in the local
     * table to API/GETADDRESS. Each object in the reply array becomes an AddressModel.
     */
    public void getAddresses() {
        final AddressTableManager ATM = new AddressTableManager(this);
        String biggestUT = ATM.getBiggestUT();
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("PhoneNumber", profile.getPhoneNum());
            jsonBody.put("UT", biggestUT);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray array = new JSONArray();
        array.put(jsonBody);
        JsonArrayRequest updaterequest = new JsonArrayRequest(Request.Method.POST, MainActivity.BASEURL + "API/GETADDRESS",
                array, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                List<AddressModel> addressModels = new ArrayList<>();
                // A malformed element is skipped by its own catch, so the rest are still stored.
                // For example, if element 1 of 3 lacks AddressName, elements 0 and 2 are inserted.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        int AddressID = jsonObject.getInt("AddressID");
                        String AddressName = jsonObject.getString("AddressName");
                        String Address = jsonObject.getString("Address");
                        String UT = jsonObject.getString("UT");

                        addressModels.add(new AddressModel(AddressID, AddressName, Address, UT));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Stored before the redraw, because showAddressList reads only from the table, not
                // from addressModels.
                ATM.insertAll(addressModels);
                showAddressList();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Each call goes on the app's one request queue.
        MainHelper.requestQueue(this).add(updaterequest);
    }

    /**
     * Posts only the phone number and AM's name and text. AM's ID and UT are not sent; the
     * server's reply supplies both for the row saved locally.
     */
    public void setAddressToWeb(final AddressModel AM) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("PhoneNumber", profile.getPhoneNum());
            jsonBody.put("AddressName", AM.getAddressName());
            jsonBody.put("Address", AM.getAddress());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest updaterequest = new JsonObjectRequest(Request.Method.POST, MainActivity.BASEURL + "API/SETADDRESS",
                jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    String ut = response.getString("UT");
                    int addressID = response.getInt("AddressID");
                    // Built from the server's AddressID and UT plus the name and text that were
                    // sent, so the local row carries the server's identifiers.
                    AddressModel addressModel = new AddressModel(addressID, AM.getAddressName(), AM.getAddress(), ut);
                    new AddressTableManager(Adds.this).insert(addressModel);
                    Toasty.info(Adds.this, "آدرس شما با موفقیت ثبت شد", Toast.LENGTH_LONG, true).show();

                    showAddressList();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toasty.error(Adds.this, "آدرس شما با موفقیت ثبت نشد، دوباره تلاش کنید", Toast.LENGTH_LONG, true).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only network, no-connection and timeout errors show a toast; other Volley error
                // types show nothing.
                if (error instanceof NetworkError || error instanceof NoConnectionError) {
                    Toasty.warning(Adds.this, "اتصال اینترنت خود را بررسی کنید", Toast.LENGTH_LONG, true).show();
                } else if (error instanceof TimeoutError) {
                    Toasty.warning(Adds.this, "لطفا چند دقیقه دیگر امتحان کنید", Toast.LENGTH_LONG, true).show();
                }
            }
        });

        MainHelper.requestQueue(this).add(updaterequest);
    }

    /**
     * Builds the add-address dialog from dialog_add_address. edt is looked up after the dialog
     * exists, and the listener reads it only when a button is pressed.
     */
    protected void DialogCustomView() {
        myDialog = DialogUtils.createCustomDialog(this, "آدرس جدید", ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.dialog_add_address, null),
                "بستن", "ثبت",
                false, new DialogUtils.DialogListener() {
                    @Override
                    public void onPositiveButton() {
                        // Only non-empty text is posted. setAddressToWeb reads just the name and
                        // address of the model built here.
                        if (edt.getText().toString().equals("")) {
                            Toasty.warning(Adds.this, "لطفا آدرس خود را وارد کنید", Toast.LENGTH_LONG, true).show();
                        } else {
                            setAddressToWeb(new AddressModel(0,"",edt.getText().toString(),"0"));
                        }
                    }

                    @Override
                    public void onNegativeButton() {
                        Toasty.info(Adds.this, "آدرسی ثبت نشد", Toast.LENGTH_LONG, true).show();
                    }
                });

        edt = myDialog.findViewById(R.id.dialogadd_edt);
        edt.setTypeface(type);

        // Shows the dialog only if it is not already on screen.
        if (myDialog != null && !myDialog.isShowing()) {
            this.myDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroyed screen is no longer the most recent one.
        if (adds == this)
            adds = null;
    }
}
