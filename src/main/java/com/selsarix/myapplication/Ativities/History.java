/*
 * Shows the user's past orders. On start it loads the stored profile, posts a sync request for
 * sale baskets, saves any baskets that come back into the local table, and then fills the list
 * from that table, so the list comes from local storage whether the request succeeds or fails. The
 * activity is also the rating dialog's listener. A positive click posts a rating and comment for
 * the food and basket chosen in History_Item_Adapter, stores the result locally and restarts
 * MainActivity as a fresh task. The profile must be loaded before either request, since both send
 * its phone number.
 */
package com.selsarix.myapplication.Ativities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.selsarix.myapplication.HelperPackage.MainHelper;
import com.selsarix.myapplication.Adapters.His_Adapter;
import com.selsarix.myapplication.Adapters.History_Item_Adapter;
import com.selsarix.myapplication.DataModels.AddressModel;
import com.selsarix.myapplication.DataModels.BasketFood;
import com.selsarix.myapplication.DataModels.FoodModel;
import com.selsarix.myapplication.DataModels.ProfileModel;
import com.selsarix.myapplication.DataModels.RateAndCommentModel;
import com.selsarix.myapplication.DataModels.SaleBasketModel;
import com.selsarix.myapplication.DataModels.TimeModel;
import com.selsarix.myapplication.DatabasePack.ProfileTableManager;
import com.selsarix.myapplication.DatabasePack.RateAndCommentTableManager;
import com.selsarix.myapplication.DatabasePack.SaleBasketTableManager;
import com.selsarix.myapplication.MainActivity;
import com.selsarix.myapplication.R;
import com.stepstone.apprating.listener.RatingDialogListener;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class History extends AppCompatActivity implements RatingDialogListener {

    private RecyclerView historyRecycler;
    private MaterialRippleLayout back;
    private Typeface type;
    /**
     * Set once in onCreate and read by both network requests for the phone number.
     */
    public ProfileModel profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);
//        for status bar colors
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // Must run before getSaleBaskets below, which reads profile.getPhoneNum() when it builds
        // the request body.
        profile = new ProfileTableManager(this).getProfile();

        type = Typeface.createFromAsset(getAssets(),"fonts/IRANSans.ttf");
        // Toasty's config is a shared singleton, so this typeface also applies to toasts shown
        // later from other screens.
        Toasty.Config.getInstance().setToastTypeface(type).apply();

        historyRecycler = findViewById(R.id.history_recycler);
        back = findViewById(R.id.history_back_rv);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The request is asynchronous, so the recycler has no adapter until the success or the
        // error listener calls showList.
        getSaleBaskets();

    }

    /**
     * Reads every stored basket and sets a new adapter on each call, so the list is rebuilt whole
     * rather than appended to.
     */
    public void showList(){
        List<SaleBasketModel>saleBaskets = new SaleBasketTableManager(History.this).getAllBaskets();
        His_Adapter his_adapter = new His_Adapter(History.this,saleBaskets,History.this);
        historyRecycler.setLayoutManager(new LinearLayoutManager(History.this));
        historyRecycler.setAdapter(his_adapter);

    }


    /**
     * Sends the phone number and the largest locally stored UT. Baskets from the reply are saved
     * to the local table, and only then is the list rebuilt from that table. On a failure the list
     * shows the baskets stored before.
     */
    public void getSaleBaskets(){

        // Declared final because the anonymous response listener below uses it to store the parsed
        // baskets.
        final SaleBasketTableManager SBTM = new SaleBasketTableManager(this);
        final String biggestUT = SBTM.getBiggestUT();

        JSONObject JO = new JSONObject();
        try {
            JO.put("PhoneNumber",profile.getPhoneNum());
            JO.put("UT",biggestUT);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // JsonArrayRequest takes a JSONArray body, so the single request object is sent as a
        // one-element array.
        JSONArray JA = new JSONArray();
        JA.put(JO);

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, MainActivity.BASEURL + "API/GETSALEBASKET", JA, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {


                List<SaleBasketModel> saleBaskets = new ArrayList<>();

                Log.d("message",response.toString());

                // Each element is parsed in its own try block, so a malformed basket is dropped
                // and the loop goes on to the next one.
                for (int i = 0 ; i < response.length() ; i++){

                    try {

                        JSONObject object = response.getJSONObject(i);

                        int SaleID = object.getInt("SaleID");
                        long TotalPrice = object.getLong("TotalPrice");
                        long PeykPrice = object.getLong("PeykPrice");
                        int AddressID = object.getInt("AddressID");
                        boolean Delivery = object.getBoolean("Delivery");
                        boolean SaleStatus = object.getBoolean("SaleStatus");
                        String BankTransactionID = object.getString("BankTransactionID");
                        String Time = object.getString("Time");
                        String Date = object.getString("Date");
                        boolean PayInThePlace = object.getBoolean("PayInThePlace");
                        String Description = object.getString("Description");
                        int OffPercent = object.getInt("OffPercent");
                        String UT = object.getString("UT");

                        // The foods arrive as a JSON string field, not a nested array, so they are
                        // parsed a second time on the next line.
                        String FoodsString = object.getString("Foods");

                        JSONArray foodArray = new JSONArray(FoodsString);

                        List<BasketFood> foodsInABasket = new ArrayList<>();

                        for (int j = 0 ; j < foodArray.length() ; j++){

                            JSONObject foodObject = foodArray.getJSONObject(j);

                            int foodID = foodObject.getInt("FoodID");
                            int count = foodObject.getInt("Count");
                            int OFF = foodObject.getInt("OffPercent");
                            long price = foodObject.getLong("Price");

                            // Only the food ID is known here, so FoodModel is built from the ID
                            // alone.
                            foodsInABasket.add(new BasketFood(new FoodModel(foodID),count,OFF,price));

                        }

                        // The address keeps only its ID; its other fields are empty strings.
                        saleBaskets.add(new SaleBasketModel(SaleID,foodsInABasket,new TimeModel(Time),Description,new AddressModel(AddressID,"","",""),Delivery,PayInThePlace,PeykPrice,OffPercent,UT));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Runs even when the reply is empty or every element failed to parse, in which
                // case showList just shows what was stored before.
                SBTM.insertAll(saleBaskets);

                showList();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The list is shown for every error type, but only network, no-connection and
                // timeout errors add a warning toast.
                showList();
                if (error instanceof NetworkError || error instanceof NoConnectionError)
                    Toasty.warning(History.this , "اتصال اینترنت خود را بررسی کنید" , Toast.LENGTH_LONG , true).show();
                else if (error instanceof TimeoutError)
                    Toasty.warning(History.this , "لطفا چند دقیقه دیگر امتحان کنید" , Toast.LENGTH_LONG , true).show();
            }
        });

        MainHelper.requestQueue(History.this).add(request);

    }

    @Override
    public void onPositiveButtonClicked(int foodRate, String foodComment) {
        // Reads the food from History_Item_Adapter's static choosedFood, so it must be set before
        // the dialog returns; the int rate is widened to double for the call.
        setRateAndCommentForFood(History_Item_Adapter.choosedFood.getFoodModel().getTheID(),foodRate,foodComment);
    }

    @Override
    public void onNegativeButtonClicked() {

    }

    @Override
    public void onNeutralButtonClicked() {

    }

    /**
     * Posts one rating and comment for a food in a basket; only a reply that carries "UT" is saved
     * locally, and that also returns the user to MainActivity.
     */
    public void setRateAndCommentForFood(final int foodID, final double rate, final String comment) {

        JSONObject JO = new JSONObject();
        try {
            JO.put("PhoneNumber", profile.getPhoneNum());
            JO.put("FoodID", foodID);
            // The basket ID comes from the adapter's static field, not from a parameter, and is
            // read again when the reply arrives.
            JO.put("SaleBasketID", History_Item_Adapter.basketID);
            JO.put("Rate", rate);
            JO.put("Comment", comment);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Holds the activity so the inner listeners can pass it as a Context.
        final History con = History.this;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, MainActivity.BASEURL + "API/SetRateAndComment", JO, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    String UT = response.getString("UT");

                    RateAndCommentTableManager RACTM = new RateAndCommentTableManager(con);
                    // The record keeps the rate, comment and IDs from this call together with the
                    // UT the server returned.
                    RateAndCommentModel model = new RateAndCommentModel(0, foodID, History_Item_Adapter.basketID, rate, comment, UT);
                    RACTM.insert(model);

                    Toasty.info(con, "نظر شما با موفقیت ثبت شد", Toast.LENGTH_LONG, true).show();

                    // CLEAR_TASK together with NEW_TASK removes the current back stack, so
                    // MainActivity becomes its root and this screen is not returned to.
                    Intent intent = new Intent(History.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toasty.warning(con,"نظر شما ثبت نشد",Toast.LENGTH_LONG,true).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Other error types fall through both checks and show no message.
                if (error instanceof NetworkError || error instanceof NoConnectionError)
                    Toasty.warning(con , "اتصال اینترنت خود را بررسی کنید" , Toast.LENGTH_LONG , true).show();
                else if (error instanceof TimeoutError) {
                    Toasty.warning(con , "لطفا چند دقیقه دیگر امتحان کنید" , Toast.LENGTH_LONG , true).show();
                }

            }
        });

        MainHelper.requestQueue(History.this).add(request);

    }

}
