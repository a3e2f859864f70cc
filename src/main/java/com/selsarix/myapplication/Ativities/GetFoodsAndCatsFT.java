/*
 * Downloads categories, foods and the user's addresses from the server, stores each batch in its
 * local table, and opens MainActivity once foods are stored. onCreate queues the address and
 * category requests side by side. The category success handler queues the food request, so foods
 * always follow categories, and only the food success starts MainActivity. Each request posts a
 * one-element JSON array holding the largest UT its table reports. A failed category or food
 * request shows a retry panel whose button hides it and reissues both the address and category
 * requests; address failures show nothing.
 */
package com.selsarix.myapplication.Ativities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.selsarix.myapplication.DataModels.AddressModel;
import com.selsarix.myapplication.DataModels.CategoryModel;
import com.selsarix.myapplication.DataModels.FoodModel;
import com.selsarix.myapplication.DataModels.ProfileModel;
import com.selsarix.myapplication.DatabasePack.AddressTableManager;
import com.selsarix.myapplication.DatabasePack.CategoryTableManager;
import com.selsarix.myapplication.DatabasePack.FoodTableManager;
import com.selsarix.myapplication.DatabasePack.ProfileTableManager;
import com.selsarix.myapplication.HelperPackage.MainHelper;
import com.selsarix.myapplication.MainActivity;
import com.selsarix.myapplication.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// This Class gets foods and categories for the first time
public class GetFoodsAndCatsFT extends AppCompatActivity {

    /**
     * Button inside the retry panel; its click reruns the two requests that onCreate starts.
     */
    private Button tryAgainBtn;
    /**
     * Hidden when retry is tapped, and shown again by the category and food error handlers.
     */
    private LinearLayout tryAgainPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_foods_and_cats_ft);
        // The address and category requests run independently. Neither waits for the other, and
        // the address result never decides whether MainActivity opens.
        getAddresses();
        getCatsFromWeb();
        // These views are looked up after the requests are queued. Volley delivers callbacks on
        // the main thread, so none can run before onCreate returns and tryAgainPanel is assigned.
        tryAgainBtn = findViewById(R.id.btnTryAgainFFF);

        tryAgainPanel = findViewById(R.id.ll);

        // Retry restarts at categories, not foods, so categories are fetched again even when only
        // the food request failed. Addresses are also requested again.
        tryAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tryAgainPanel.setVisibility(View.GONE);
                getAddresses();
                getCatsFromWeb();
            }
        });

    }


    /**
     * Reads the largest UT from the category table and posts it. Each returned object becomes a
     * CategoryModel, the batch is stored, and then getAllFoodsFromWeb is queued.
     */
    public void getCatsFromWeb() {

        final CategoryTableManager CTM = new CategoryTableManager(this);

        String biggestUT = CTM.getBiggestUT();

        JSONObject json = new JSONObject();
        try {
            json.put("UT", biggestUT);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // JsonArrayRequest takes a JSONArray as its body, so the single object is wrapped in a
        // one-element array.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(json);

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, MainActivity.BASEURL + "API/GETCATEGORIES", jsonArray, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<CategoryModel> categoryModelList = new ArrayList<>();

                // An element with a missing or wrongly typed field throws JSONException. It is
                // logged and only that element is skipped; the rest are still stored.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);
                        int CategoryID = object.getInt("CategoryID");
                        String Name = object.getString("Name");
                        String UT = object.getString("UT");
                        boolean IsDelete = object.getBoolean("IsDelete");

                        // The boolean IsDelete is stored as an int, true as 1 and false as 0.
                        categoryModelList.add(new CategoryModel(CategoryID, Name, UT, null, IsDelete?1:0));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Categories are stored before the food request is even queued, so in one run food
                // rows are never written before that run's categories.
                CTM.insertAllCats(categoryModelList);
                getAllFoodsFromWeb();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Only network, no-connection and timeout errors get a toast. Other errors, such
                // as a server error status, show only the retry panel.
                if (error instanceof NetworkError || error instanceof NoConnectionError) {
                    Toasty.warning(GetFoodsAndCatsFT.this, "اتصال اینترنت خود را بررسی کنید", Toast.LENGTH_LONG, true).show();
                } else if (error instanceof TimeoutError) {
                    Toasty.warning(GetFoodsAndCatsFT.this, "لطفا چند دقیقه دیگر امتحان کنید", Toast.LENGTH_LONG, true).show();
                }

                tryAgainPanel.setVisibility(View.VISIBLE);

            }
        });


        MainHelper.requestQueue(this).add(request);


    }


    /**
     * Same pattern as getCatsFromWeb, using the food table's largest UT. Success stores the foods
     * and then leaves for MainActivity.
     */
    public void getAllFoodsFromWeb() {


        final FoodTableManager FTM = new FoodTableManager(this);

        String biggestUT = FTM.getBiggestUT();

        JSONObject json = new JSONObject();
        try {
            json.put("UT", biggestUT);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(json);

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, MainActivity.BASEURL + "API/GETFOODS", jsonArray, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<FoodModel> productModels = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);

                        int ProductID = object.getInt("ProductID");
                        String Name = object.getString("Name");
                        String Header = object.getString("Header");
                        // Price is read as a long, while Rate is read as a double.
                        long Price = object.getLong("Price");
                        String Description = object.getString("Description");
                        int OffPercent = object.getInt("OffPercent");
                        int CategoryID = object.getInt("CategoryID");
                        String ImageUrl = object.getString("ImageUrl");
                        String UT = object.getString("UT");
                        double Rate = object.getDouble("Rate");
                        boolean IsDelete = object.getBoolean("IsDelete");

                        // The local ImageUri is built by MainHelper from the food directory, the
                        // product ID and UT, and is stored next to the remote ImageUrl.
                        String ImageUri = MainHelper.getImageURIByIDAndUT(MainHelper.parentFoodDir(GetFoodsAndCatsFT.this), ProductID, UT);

                        // The category is a CategoryModel that carries only the CategoryID, with
                        // an empty name and UT. The fifth argument is a fixed 0 for every food.
                        productModels.add(new FoodModel(ProductID, Name, Header, Price, 0, Description, new CategoryModel(CategoryID, "", "", null, 0), OffPercent, ImageUrl, ImageUri, UT, Rate, IsDelete?1:0));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The foods are stored before MainActivity starts, so that screen's first read
                // already sees this batch.
                FTM.insertAll(productModels);


                Intent intent = new Intent(GetFoodsAndCatsFT.this, MainActivity.class);
                // CLEAR_TASK together with NEW_TASK empties the whole task, so Back from
                // MainActivity does not return to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Unlike the category handler, this handler shows no toast, only the panel. A
                // retry then fetches categories again before foods.
                tryAgainPanel.setVisibility(View.VISIBLE);


            }
        });


        MainHelper.requestQueue(this).add(request);
    }

    /**
     * Posts the stored profile's phone number with the largest address UT. A success stores the
     * returned addresses, and a failure is ignored.
     */
    public void getAddresses() {

        final AddressTableManager ATM = new AddressTableManager(this);

        String biggestUT = ATM.getBiggestUT();

        JSONObject json = new JSONObject();

        ProfileTableManager PTM = new ProfileTableManager(this);
        // getPhoneNum is called on the result directly, so this screen needs a stored profile.
        // Get_Info saves one before opening it.
        ProfileModel PM = PTM.getProfile();

        try {
            json.put("PhoneNumber", PM.getPhoneNum());
            json.put("UT", biggestUT);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(json);

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, MainActivity.BASEURL + "API/GETADDRESS", jsonArray, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                List<AddressModel> addressModelList = new ArrayList<>();

                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);

                        int addressID = object.getInt("AddressID");
                        String addressName = object.getString("AddressName");
                        String address = object.getString("Address");
                        String UT = object.getString("UT");

                        addressModelList.add(new AddressModel(addressID, addressName, address, UT));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs whenever the reply arrives, which may be after MainActivity has already
                // been started.
                ATM.insertAll(addressModelList);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });


        MainHelper.requestQueue(this).add(request);
    }

}
