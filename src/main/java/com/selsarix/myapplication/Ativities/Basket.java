/*
 * Shows the shared basket of chosen foods and leads into delivery setup. Each onStart picks the
 * last locally stored address for the shared order object and finishes when the basket is empty.
 * It then rebuilds the list with the total-price text view, wires the buttons, and fetches a price
 * from API/GETPEYKPRICE into MainActivity.PeykPrice. The description dialog writes into the same
 * order object. The delete dialog clears the basket and returns to MainActivity. Foods whose count
 * is zero are removed before moving to Setup_delivery.
 */
package com.selsarix.myapplication.Ativities;

import android.app.Dialog;
import android.content.Intent;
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
import com.andremion.counterfab.CounterFab;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.chootdev.typefaced.TypeFacedButton;
import com.chootdev.typefaced.TypeFacedTextView;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.selsarix.myapplication.HelperPackage.MainHelper;
import com.selsarix.myapplication.Adapters.Basket_Adapter;
import com.selsarix.myapplication.DataModels.AddressModel;
import com.selsarix.myapplication.DataModels.CheckFirstModel;
import com.selsarix.myapplication.DatabasePack.AddressTableManager;
import com.selsarix.myapplication.MainActivity;
import com.selsarix.myapplication.R;

import comos.amir.textfieldboxes.ExtendedEditText;

import es.dmoral.toasty.Toasty;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Basket extends AppCompatActivity {

    ExtendedEditText edt;
    MaterialRippleLayout backbtn, deletebasket;
    TypeFacedButton setdelivery;
    Dialog myDialog;
    CounterFab fab;
    Typeface type;
    private RecyclerView recyclerView;
    private Basket_Adapter basket_adapter;
    private TypeFacedTextView totalPriceTV;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basket);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        type = Typeface.createFromAsset(getAssets(), "fonts/IRANSans.ttf");
        Toasty.Config.getInstance().setToastTypeface(type).apply();

        CheckFirstModel CFM = new CheckFirstModel(this);

        // The tap target pointing at the fab is shown only when CheckFirstModel reports this as
        // the first basket visit.
        if (CFM.basketFirstTime(this)) {
            TapTargetView.showFor(this,
                    TapTarget.forView(findViewById(R.id.basket_fab),"توضیحات سفارش","توضیحات سفارش خود را در اینجا بنویسید")
                            .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                            .targetCircleColor(R.color.white)   // Specify a color for the target circle
                            .titleTextSize(20)
                            .titleTextColor(R.color.white)
                            .descriptionTextSize(12)
                            .descriptionTextColor(R.color.white)
                            .textTypeface(type)     // Specify typeface for the text
                            .dimColor(R.color.black)
                            .textTypeface(type)            // Specify typeface for the text
                            .drawShadow(true)                   // Whether to draw a drop shadow or not
                            .cancelable(true)                  // Whether tapping outside the outer circle dismisses the view
                            .tintTarget(false)                   // Whether to tint the target view's color
                            .transparentTarget(true)           // Specify whether the target is transparent (displays the content underneath)
                            .targetRadius(40),                  // Specify the target radius (in dp)
                    new TapTargetView.Listener() {
                        @Override
                        public void onTargetClick(TapTargetView view) {
                            super.onTargetClick(view);
                        }
                    });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-read on each start, so an address added in Adds is picked up when the user comes back
        // here.
        List<AddressModel> addresses = new AddressTableManager(this).getAddresses();
        if (addresses.size() > 0) {
            // The last row returned by the table is chosen. With no stored address, the order
            // object keeps whatever address it already had.
            MainActivity.MainSBM.setAddressModel(addresses.get(addresses.size() - 1));
        }

        // finish() only schedules closing; the rest of onStart still runs for this call.
        if (MainActivity.choosedFoods.size() == 0){
            finish();
        }

        setdelivery = findViewById(R.id.basket_setdelivery_btn);
        backbtn = findViewById(R.id.basket_back_rv);
        deletebasket = findViewById(R.id.basket_delete_imgv);
        fab = findViewById(R.id.basket_fab);
        recyclerView = findViewById(R.id.basket_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        totalPriceTV = findViewById(R.id.basket_totalprice_tv);
        // Cleared here, then handed to the adapter below together with the basket list.
        totalPriceTV.setText("");
        // The adapter is given MainActivity.choosedFoods itself, the same list the delivery button
        // prunes and the delete dialog clears.
        basket_adapter = new Basket_Adapter(this, MainActivity.choosedFoods, totalPriceTV);
        recyclerView.setAdapter(basket_adapter);

        fab.setOnClickListener(new View.OnClickListener() {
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

        deletebasket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialogfordelete();
            }
        });

        setdelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // iterate backwards so removals do not skip the following item
                for (int i = MainActivity.choosedFoods.size() - 1 ; i >= 0 ; i--) {
                    // Worked case: counts [2, 0, 1] are visited at index 2, then 1, then 0; index
                    // 1 is removed, leaving [2, 1].
                    if (MainActivity.choosedFoods.get(i).getCount() == 0) {
                        MainActivity.choosedFoods.remove(i);
                    }}
                    // Read after pruning, so a basket holding only zero-count foods gives the
                    // warning instead of opening Setup_delivery.
                    if (MainActivity.getFoodsCount() == 0) {
                        Toasty.warning(Basket.this,"غذایی انتخاب نشده",Toast.LENGTH_LONG,true).show();
                    } else {
                        startActivity(new Intent(Basket.this, Setup_delivery.class));
                    }
            }
        });

        // Requested on every start, so MainActivity.PeykPrice is refreshed each time the basket is
        // shown.
        getPeykPriceFromWeb();

    }

    /**
     * Posts a body holding only UT "0". The reply's Price is stored as a long in
     * MainActivity.PeykPrice.
     */
    public void getPeykPriceFromWeb() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("UT", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest updaterequest = new JsonObjectRequest(Request.Method.POST, MainActivity.BASEURL + "API/GETPEYKPRICE",
                jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    MainActivity.PeykPrice = response.getLong("Price");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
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
     * Description dialog built from dialog_tozih. A non-empty entry is written to the shared order
     * object through setDescription; an empty one only warns.
     */
    protected void DialogCustomView() {
        myDialog = DialogUtils.createCustomDialog(this, "توضیحات سفارش", ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.dialog_tozih, null),
                "بستن", "ثبت",
                false, new DialogUtils.DialogListener() {
                    @Override
                    public void onPositiveButton() {
                        if (edt.getText().toString().equals("")) {
                            Toasty.warning(Basket.this, "لطفا توضیحات خود را بنویسید", Toast.LENGTH_LONG, true).show();
                        } else {
                            MainActivity.MainSBM.setDescription(edt.getText().toString());
                            Toasty.info(Basket.this, "توضیحات اضافه شد", Toast.LENGTH_LONG, true).show();
                        }
                    }

                    @Override
                    public void onNegativeButton() {
                        Toasty.info(Basket.this, "توضیحات اضافه نشد", Toast.LENGTH_LONG, true).show();
                    }
                });

        // Looked up after the dialog is created. The listener reads edt only when a button is
        // pressed.
        edt = myDialog.findViewById(R.id.dialogtozih_edt);
        edt.setTypeface(type);

        // Shows the dialog only if it is not already on screen.
        if (myDialog != null && !myDialog.isShowing()) {
            this.myDialog.show();
        }
    }

    /**
     * Confirmation dialog for emptying the basket. It reuses the myDialog field, so that field
     * holds whichever dialog was built last.
     */
    protected void Dialogfordelete() {
        myDialog = DialogUtils.createCustomDialog(this, "اخطار !", ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.dialog_tv, null),
                "خیر", "بله",
                false, new DialogUtils.DialogListener() {
                    @Override
                    public void onPositiveButton() {
                        // Clears the shared list itself, so every holder of it, including this
                        // screen's adapter, sees it empty.
                        MainActivity.choosedFoods.clear();
                        Intent intent = new Intent(Basket.this, MainActivity.class);
                        // CLEAR_TOP returns to an existing MainActivity in the task and closes the
                        // screens above it, this one included.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }

                    @Override
                    public void onNegativeButton() {

                    }
                });

        if (myDialog != null && !myDialog.isShowing()) {
            this.myDialog.show();
        }
    }

}
