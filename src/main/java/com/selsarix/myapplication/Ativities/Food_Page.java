/*
 * Shows the details of one food passed in the starting Intent: its name, rating, price and, when
 * it is discounted, the second price marked with a separate line view. The food's comments are
 * fetched from the server and listed in a RecyclerView. View lookup, listeners and the fetch run
 * in onStart rather than onCreate, so each time the screen returns to the foreground the views are
 * filled again and the comments are requested again.
 */
package com.selsarix.myapplication.Ativities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.chootdev.typefaced.TypeFacedTextView;
import com.selsarix.myapplication.HelperPackage.MainHelper;
import com.selsarix.myapplication.MainActivity;
import com.selsarix.myapplication.Adapters.Comnts_Adapter;
import com.selsarix.myapplication.DataModels.CommentModel;
import com.selsarix.myapplication.DataModels.FoodModel;
import com.selsarix.myapplication.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Food_Page extends AppCompatActivity{

    private TypeFacedTextView tbfoodname;
    private TypeFacedTextView foodname;
    private TypeFacedTextView offprice;
    private TypeFacedTextView price;
    private TypeFacedTextView rate;
    private View offline;
    private RecyclerView recyclerView;
    private Comnts_Adapter comnts_adapter;
    private MaterialRippleLayout back;
    private MaterialRatingBar rateview;
    /**
     * Set once in onCreate and read by every onStart, so it must be present before the first
     * onStart.
     */
    private FoodModel FM;
    Typeface type;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.food_page);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // The Intent extras must contain a serializable FoodModel under "Food"; without extras
        // this line throws.
        FM = (FoodModel) getIntent().getExtras().getSerializable("Food");

        type = Typeface.createFromAsset(getAssets(),"fonts/IRANSans.ttf");
        Toasty.Config.getInstance().setToastTypeface(type).apply();
    }

    @Override
    protected void onStart() {
        super.onStart();
        init();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The request finishes later on the main thread, so the comments appear after the fields
        // below have already been filled.
        getCommentsOfFoodFromWeb(FM.getTheID());

        tbfoodname.setText(FM.getName().toString());
        foodname.setText(FM.getName());
        rate.setText(""+FM.getFoodRate());
        rateview.setRating((float) FM.getFoodRate());
        price.setText(String.valueOf(FM.getPrice())+" تومان");
        // A zero discount hides the extra price and its line and shows the single price at size
        // 14; any other value shows both, with the main price at size 13.
        if (FM.getOffPercent()==0) {
            offline.setVisibility(View.GONE);
            offprice.setVisibility(View.GONE);
            price.setTextSize(14);
        }else {
            offline.setVisibility(View.VISIBLE);
            offprice.setVisibility(View.VISIBLE);
            // The second price shows the value of getOneItemRealPrice, while `price` above shows
            // getPrice.
            offprice.setText(FM.getOneItemRealPrice()+" تومان");
            price.setTextSize(13);
        }
    }
    public void init(){
        back = findViewById(R.id.foodpage_back_rv);
        tbfoodname = findViewById(R.id.foodpage_toolbarfoodname_tv);
        foodname = findViewById(R.id.foodpage_foodname_tv);
        offprice = findViewById(R.id.foodpage_offprice_tv);
        price = findViewById(R.id.foodpage_price_tv);
        rate = findViewById(R.id.foodpage_rate_tv);
        offline = findViewById(R.id.foodpage_offline);
        recyclerView = findViewById(R.id.foodpage_recycler);
        rateview = findViewById(R.id.foodpage_rateview);
    }

    /**
     * Builds a new adapter and layout manager on every call, so each fetch replaces the whole list
     * instead of adding to it.
     */
    public void showComments(List<CommentModel> comments){
        Comnts_Adapter nArrayAdapter=new Comnts_Adapter(Food_Page.this,comments);
        recyclerView.setLayoutManager(new LinearLayoutManager(Food_Page.this));
        recyclerView.setAdapter(nArrayAdapter);
    }

    /**
     * Wraps {"FoodID": ID} in a one-element JSON array, posts it to GETCOMMENTSOFFOODID and
     * expects an array of comment objects back.
     */
    public void getCommentsOfFoodFromWeb(int ID){

        String url = MainActivity.BASEURL + "API/GETCOMMENTSOFFOODID";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("FoodID", ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonObject);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.POST, url, jsonArray,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        String name = "";
                        String comment = "";
                        String datetime = "";
                        List<CommentModel> comments = new ArrayList<>();

                        // Elements that fail to parse are skipped and the rest are kept: with
                        // three elements where the second lacks "Comment", two comments are shown.
                        for (int i = 0 ; i < response.length() ; i++){
                            try {
                                JSONObject res = response.getJSONObject(i);
                                name = res.getString("Name");
                                comment = res.getString("Comment");
                                datetime = res.getString("UT");
                                // The "UT" field is passed as the third constructor argument, the
                                // one held in `datetime`.
                                comments.add(new CommentModel(name,comment,datetime));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // An empty reply array gives an empty list, which leaves the RecyclerView
                        // empty.
                        showComments(comments);
                    }
                }, new Response.ErrorListener() {
            // Errors are ignored, so a failed request leaves the list as it was from any earlier
            // fetch, or empty.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });


        MainHelper.requestQueue(this).add(jsonArrayRequest);
    }
}
