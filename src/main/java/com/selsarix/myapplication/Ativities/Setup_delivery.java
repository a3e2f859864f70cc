/*
 * Collects the checkout choices for the current basket (payment method, pickup or courier
 * delivery, quick or timed preparation, discount code) and sends the order to the web API. Each
 * choice is written straight into the shared static MainActivity.MainSBM, and the boolean flags
 * record which choices the user has actually tapped. onCreate loads the profile, requests the
 * courier price, wires the listeners and then asks whether courier delivery is available. onStart
 * refreshes the address and checks the app version. The submit button builds a JSON order from
 * MainSBM, and the response either opens a payment page, saves the sale locally and restarts
 * MainActivity, or reports a server-side refusal.
 */
package com.selsarix.myapplication.Ativities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amiroscustomdialog.DialogUtils;
import com.amirosspinner.awesomespinner.AwesomeSpinner;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.chootdev.typefaced.TypeFacedButton;
import com.chootdev.typefaced.TypeFacedEditText;
import com.chootdev.typefaced.TypeFacedTextView;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.selsarix.myapplication.HelperPackage.MainHelper;
import com.selsarix.myapplication.DataModels.BasketFood;
import com.selsarix.myapplication.DataModels.CheckFirstModel;
import com.selsarix.myapplication.DataModels.ProfileModel;
import com.selsarix.myapplication.DataModels.SaleBasketModel;
import com.selsarix.myapplication.DataModels.TimeModel;
import com.selsarix.myapplication.DatabasePack.ProfileTableManager;
import com.selsarix.myapplication.DatabasePack.SaleBasketTableManager;
import com.selsarix.myapplication.HelperPackage.UTManager;
import com.selsarix.myapplication.MainActivity;
import com.selsarix.myapplication.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen keeps little state of its own: the order being built is MainActivity.MainSBM, and the
 * chosen food list is MainActivity.choosedFoods, both static and shared with other activities.
 */
public class Setup_delivery extends AppCompatActivity {
    private TypeFacedTextView totalprice, address;
    private TypeFacedButton emalcod, sabtekharid;
    private AwesomeSpinner saat;
    private LinearLayout address_layout, emal_layout, takhfif_layout, time_layout;
    private MaterialRippleLayout gotoaddress, back;
    private TypeFacedEditText codtakhfif;
    private TypeFacedTextView lblPayCash, lblPayOnline, lblInpersonDelivery, lblPeykDelivery,
            lblQuickCook, lblTimeCook, lblSendPeykNP;
    /**
     * Loaded in onCreate from the local profile table; its phone number identifies the user in the
     * discount, order and version requests, and onStart reads it too, after onCreate has set it.
     */
    ProfileModel profile;
    private Typeface type;
    List<String> times = new ArrayList<>();
    /**
     * checkPayment, checkDelivery and checkReading start false and become true only when the
     * matching label is tapped, even though setDefaults already fills MainSBM; submit needs all
     * three. delivery mirrors the current courier choice so the total can be redrawn after a
     * discount is applied.
     */
    private boolean checkPayment, checkDelivery, checkReading, delivery;
    TapTargetView ttv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkPayment = false;
        checkDelivery = false;
        checkReading = false;
        delivery = false;
        // The layout must be set before init runs, because init looks up every view with
        // findViewById.
        setContentView(R.layout.new_setupdelivery);
        // From API 21 on, the status bar is drawn transparent over the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        MainActivity.MainSBM.setFoodModels(MainActivity.choosedFoods);

        profile = new ProfileTableManager(this).getProfile();
        MainActivity.MainSBM.setFoodModels(MainActivity.choosedFoods);
        getPeykPriceFromWeb();
        if (MainActivity.PeykPrice == 0)
            finish();
        // Toasty's config is global, so every Toasty message shown afterwards uses this font.
        type = Typeface.createFromAsset(getAssets(), "fonts/IRANSans.ttf");//set font on messages (toast)
        Toasty.Config.getInstance()
                .setToastTypeface(type)
                .apply();

        // Each item of R.array.time is parsed by the spinner listener as a start time before a '-'
        // in hour:minute form.
        ArrayAdapter<CharSequence> myTime = ArrayAdapter.createFromResource(this,
                R.array.time, android.R.layout.simple_spinner_item);


        // init must come before setDefaults, since setDefaults writes to the totalprice view that
        // init finds.
        init();
        setDefaults();
        emalcod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the trimmed text is tested for emptiness; the untrimmed text is what gets
                // sent to checkDiscount.
                if (codtakhfif.getText().toString().trim().equals(""))
                    Toasty.warning(Setup_delivery.this, "کد تخفیف وارد نشده", Toast.LENGTH_LONG, true).show();
                else {
                    checkDiscount(codtakhfif.getText().toString());

                }
            }
        });

        lblTimeCook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Timed preparation clears the stored time and shows the spinner, so a time exists
                // only once a valid slot is picked.
                changeClickedLblMethod(lblTimeCook, lblQuickCook);
                time_layout.setVisibility(View.VISIBLE);
                MainActivity.MainSBM.setTimeModel(new TimeModel(""));
                checkReading = true;
            }
        });

        lblQuickCook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quick preparation stores "00:00" and hides the slot spinner.
                changeClickedLblMethod(lblQuickCook, lblTimeCook);
                MainActivity.MainSBM.setTimeModel(new TimeModel("00:00"));
                time_layout.setVisibility(View.GONE);
                checkReading = true;
            }
        });

        // Binds the time slots to the spinner, starting at position 0.
        saat.setAdapter(myTime, 0);

        saat.setOnSpinnerItemClickListener(new AwesomeSpinner.onSpinnerItemClickListener<String>() {
            @Override
            public void onItemSelected(int position, String itemAtPosition) {
                // A null or empty item clears the stored time and shows an error instead of
                // parsing.
                if (itemAtPosition != null && !itemAtPosition.equals("")) {

                    // The current hour and minute come from MainActivity.WEBUT through UTManager,
                    // not from a clock read here; a value that is not a number throws
                    // NumberFormatException.
                    int now_hour = Integer.parseInt(UTManager.getHour(MainActivity.WEBUT));
                    int now_min = Integer.parseInt(UTManager.getMinute(MainActivity.WEBUT));
                    // Only the part before the first '-' is used, so for a slot like "14:30-15:00"
                    // the start 14:30 is checked; an item with no ':' in that part fails at the
                    // index [1].
                    String[] arrayTimeStart = String.valueOf(itemAtPosition).split("-");

                    String startTime = arrayTimeStart[0];
                    String[] timeAfterSplitetor = startTime.split(":");
                    int select_hour = Integer.parseInt(timeAfterSplitetor[0]);
                    int select_min = Integer.parseInt(timeAfterSplitetor[1]);

                    // An earlier hour is always rejected; the three hour checks are disjoint, so
                    // exactly one of them runs.
                    if (now_hour > select_hour) {
                        MainActivity.MainSBM.setTimeModel(new TimeModel(""));
                        Toasty.error(Setup_delivery.this, "امکان ثبت این ساعت وجود ندارد", Toast.LENGTH_LONG, true).show();
                    }
                    // Same hour: the slot must start at least 20 minutes from now. At 14:05, 14:25
                    // <= 14:30 is accepted. At 14:15, 14:35 > 14:30 is rejected. A later hour must
                    // be 20 minutes ahead too, so at 13:50 a 14:00 slot is rejected.
                    if (now_hour == select_hour) {
                        // at least 20 minutes ahead of the current time
                        now_min = now_min + 20;
                        if (now_min <= select_min) {
                            // The time is stored without zero padding, so a 9:05 slot is saved as
                            // "9:5".
                            MainActivity.MainSBM.setTimeModel(new TimeModel(select_hour + ":" + select_min));
                        } else {
                            MainActivity.MainSBM.setTimeModel(new TimeModel(""));
                            Toasty.error(Setup_delivery.this, "امکان ثبت این ساعت وجود ندارد", Toast.LENGTH_LONG, true).show();
                        }
                    }
                    if (now_hour < select_hour) {
                        // Counts the minutes between now and the slot start; at 13:30 a 14:00 slot
                        // gives 60 + 0 - 30 = 30, which is accepted.
                        if ((select_hour - now_hour) * 60 + select_min - now_min >= 20) {
                            MainActivity.MainSBM.setTimeModel(new TimeModel(select_hour + ":" + select_min));
                        } else {
                            MainActivity.MainSBM.setTimeModel(new TimeModel(""));
                            Toasty.error(Setup_delivery.this, "امکان ثبت این ساعت وجود ندارد", Toast.LENGTH_LONG, true).show();
                        }
                    }

                } else {
                    Toasty.error(Setup_delivery.this, "زمان ثبت نشد، دوباره تلاش کنید", Toast.LENGTH_LONG, true).show();
                    MainActivity.MainSBM.setTimeModel(new TimeModel(""));
                }
            }
        });

        lblPayCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting one label of a pair highlights it and resets the other one.
                changeClickedLblMethod(lblPayCash, lblPayOnline);
                // Cash payment at the place is stored as true and online payment as false; the
                // submit response branches on this through the URL key.
                MainActivity.MainSBM.setPayInThePlace(true);
                checkPayment = true;
            }
        });

        lblPayOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeClickedLblMethod(lblPayOnline, lblPayCash);
                MainActivity.MainSBM.setPayInThePlace(false);
                checkPayment = true;
            }
        });

        lblPeykDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeClickedLblMethod(lblPeykDelivery, lblInpersonDelivery);
                // Courier delivery adds MainActivity.PeykPrice to the order; the label shows the
                // food total and the courier fee as two separate amounts.
                MainActivity.MainSBM.setDelivery(true);
                MainActivity.MainSBM.setPeykPrice(MainActivity.PeykPrice);
                totalprice.setText(MainActivity.MainSBM.calTotalPriceWithoutPeyk() + " تومان  + " + MainActivity.PeykPrice + " تومان پیک ");
                delivery = true;
                checkDelivery = true;
            }
        });

        lblInpersonDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeClickedLblMethod(lblInpersonDelivery, lblPeykDelivery);
                // Pickup sets the courier fee in MainSBM back to 0, so the fee leaves the order as
                // well as the label.
                MainActivity.MainSBM.setDelivery(false);
                MainActivity.MainSBM.setPeykPrice(0);
                totalprice.setText(MainActivity.MainSBM.calTotalPriceWithoutPeyk() + " تومان ");
                delivery = false;
                checkDelivery = true;
            }
        });

        gotoaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address picker runs as a separate activity; onStart reloads the address text
                // when this screen comes back.
                startActivity(new Intent(Setup_delivery.this, Adds.class));
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // setupFirstTime decides whether the four-step tutorial over the delivery, timing and
        // address controls runs; its listener callbacks are empty.
        boolean first = new CheckFirstModel(this).setupFirstTime(this);
        if (first) {
            new TapTargetSequence(this)
                    .targets(
                            TapTarget.forView(findViewById(R.id.tahvilhhozori), "تحویل حضوری",
                                    "با انتخاب این گزینه سفارش خود را در رستوران تحویل بگیرید")
                                    .textTypeface(type)
                                    .textTypeface(type)
                                    .outerCircleAlpha(0.96f)
                                    .targetCircleColor(R.color.white)
                                    .titleTextSize(20)
                                    .titleTextColor(R.color.white)
                                    .descriptionTextSize(12)
                                    .descriptionTextColor(R.color.white)
                                    .textTypeface(type)
                                    .dimColor(R.color.black)
                                    .textTypeface(type)
                                    .drawShadow(true)
                                    .cancelable(false)
                                    .tintTarget(false)
                                    .transparentTarget(true)
                                    .targetRadius(50),

                            TapTarget.forView(findViewById(R.id.tahvilfowri), "تحویل فوری",
                                    "با انتخاب این گزینه 15 تا 30 دقیقه پس از ثبت،  سفارش خود را تحویل میگیرید")
                                    .textTypeface(type)
                                    .textTypeface(type)
                                    .outerCircleAlpha(0.96f)
                                    .targetCircleColor(R.color.white)
                                    .titleTextSize(20)
                                    .titleTextColor(R.color.white)
                                    .descriptionTextSize(12)
                                    .descriptionTextColor(R.color.white)
                                    .textTypeface(type)
                                    .dimColor(R.color.black)
                                    .textTypeface(type)
                                    .drawShadow(true)
                                    .cancelable(false)
                                    .tintTarget(false)
                                    .transparentTarget(true)
                                    .targetRadius(50),

                            TapTarget.forView(findViewById(R.id.ersalzamandar), "ارسال زماندار",
                                    "با انتخاب زماندار سفارش خود را در ساعت مورد نظر خود تحویل بگیرید")
                                    .textTypeface(type)
                                    .textTypeface(type)
                                    .outerCircleAlpha(0.96f)
                                    .targetCircleColor(R.color.white)
                                    .titleTextSize(20)
                                    .titleTextColor(R.color.white)
                                    .descriptionTextSize(12)
                                    .descriptionTextColor(R.color.white)
                                    .textTypeface(type)
                                    .dimColor(R.color.black)
                                    .textTypeface(type)
                                    .drawShadow(true)
                                    .cancelable(true)
                                    .tintTarget(false)
                                    .transparentTarget(true)
                                    .targetRadius(40),

                            TapTarget.forView(findViewById(R.id.gotoaddress), "انتخاب آدرس",
                                    "از اینجا آدرس خود را تغییر دهید (برای سفارشات ارسال با پیک)")
                                    .textTypeface(type)
                                    .textTypeface(type)
                                    .outerCircleAlpha(0.96f)
                                    .targetCircleColor(R.color.white)
                                    .titleTextSize(20)
                                    .titleTextColor(R.color.white)
                                    .descriptionTextSize(12)
                                    .descriptionTextColor(R.color.white)
                                    .textTypeface(type)
                                    .dimColor(R.color.black)
                                    .textTypeface(type)
                                    .drawShadow(true)
                                    .cancelable(true)
                                    .tintTarget(false)
                                    .transparentTarget(true)
                                    .targetRadius(40)

                    ).listener(new TapTargetSequence.Listener() {
                @Override
                public void onSequenceFinish() {

                }

                @Override
                public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

                }

                @Override
                public void onSequenceCanceled(TapTarget lastTarget) {

                }
            })

                    .start();

        }

        // Runs last, after the listeners exist, so a closed courier service can disable a label
        // that is already wired.
        getPeykStatus();
    }


    /**
     * Renders the choice pair: lbl1 gets the selected background and white text, and lbl2 gets a
     * plain white background and dark text.
     */
    private void changeClickedLblMethod(TypeFacedTextView lbl1, TypeFacedTextView lbl2) {
        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            lbl1.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.choosed_background));
        } else {
            lbl1.setBackground(ContextCompat.getDrawable(this,R.drawable.choosed_background));
        }
        lbl1.setTextColor(Color.WHITE);
        lbl2.setBackgroundColor(Color.WHITE);
        lbl2.setTextColor(Color.parseColor("#333333"));
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, so an address chosen in Adds appears here.
        address.setText(MainActivity.MainSBM.getAddressModel().getAddress());
        // An empty basket closes the screen, for example after the order path has cleared
        // choosedFoods.
        if (MainActivity.choosedFoods.size() == 0)
            finish();
        // The version is checked on each start; a version below the server minimum opens the
        // forced-update dialog.
        checkUpdate();
    }

    /**
     * Fills MainSBM with quick preparation, cash payment, pickup and no courier fee, and shows the
     * total without a fee. The choice flags stay false, so the user must still tap each option
     * before submitting.
     */
    public void setDefaults() {
        MainActivity.MainSBM.setTimeModel(new TimeModel("00:00"));
        MainActivity.MainSBM.setPayInThePlace(true);
        MainActivity.MainSBM.setDelivery(false);
        MainActivity.MainSBM.setPeykPrice(0);
        //total
        totalprice.setText(MainActivity.MainSBM.calTotalPriceWithoutPeyk() + " تومان ");

    }

    public void init() {
        totalprice = findViewById(R.id.sd_totalprice_tv);
        address = findViewById(R.id.sd_defultaddress_tv);

        // Clears any discount percent left on the shared MainSBM, so a new checkout starts without
        // one.
        MainActivity.MainSBM.setOffPercent(0);


        codtakhfif = findViewById(R.id.sd_codtakhfif_edt);
        emalcod = findViewById(R.id.sd_emalcod_btn);

        sabtekharid = findViewById(R.id.sd_set_btn);
        sabtekharid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tested before the three choice flags, so a missing timed slot is reported ahead
                // of any other missing choice.
                if (MainActivity.MainSBM.getTimeModelString().equals(":"))
                    Toasty.error(Setup_delivery.this, "ساعتی برای سفارش زماندار مشخص نشده", Toast.LENGTH_LONG, true).show();
                else if (checkPayment && checkDelivery && checkReading) {
                    setSaleBasketToWeb(codtakhfif.getText().toString());
                } else {
                    // Only one message is shown, checked in the order payment, then delivery, then
                    // preparation time.
                    if (!checkPayment)
                        Toasty.error(Setup_delivery.this, "لطفا نحوه پرداخت را انتخاب کنید.").show();
                    else if (!checkDelivery)
                        Toasty.error(Setup_delivery.this, "لطفا نحوه تحویل را انتخاب کنید.").show();
                    else
                        Toasty.error(Setup_delivery.this, "لطفا زمان آماده‌سازی را انتخاب کنید.").show();
                }
            }
        });

        lblPayCash = findViewById(R.id.tvCashPayNewSetup);
        lblPayOnline = findViewById(R.id.tvOnlinePayNewSetup);

        lblInpersonDelivery = findViewById(R.id.tvInpersonDeliveryNewSetup);
        lblPeykDelivery = findViewById(R.id.tvPeykDeliveryNewSetup);
        lblQuickCook = findViewById(R.id.tvQuickCookNewSetup);
        lblTimeCook = findViewById(R.id.tvTimeCookNewSetup);
        lblSendPeykNP = findViewById(R.id.tvSendPeykNPNewSetup);

        saat = findViewById(R.id.sd_spiner);

        time_layout = findViewById(R.id.time_layout);
        address_layout = findViewById(R.id.sd_choosAddress_layout);
        emal_layout = findViewById(R.id.emalcod_layout);
        takhfif_layout = findViewById(R.id.codtakhfif_layout);


        back = findViewById(R.id.sd_back_rip);
        gotoaddress = findViewById(R.id.sd_gotoaddress_rip);

    }


    /**
     * Sends the whole order to API/SETSALEBASKET behind a non-cancelable progress dialog. The
     * reply kind is told apart by which keys it holds: a URL opens the payment page, else UT,
     * OffPercent and SaleID mean a saved order, else a Response string names a refusal.
     */
    public void setSaleBasketToWeb(String offCode) {
        final ProgressDialog pd = new ProgressDialog(Setup_delivery.this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setTitle("لطفا کمی منتظر بمانید");
        pd.setMessage("در حال گرفتن اطلاعات از وب");
        pd.setCancelable(false);
        pd.show();


        JSONObject jsonObject = new JSONObject();
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            jsonObject.put("PhoneNumber", profile.getPhoneNum());
            // TotalPrice comes from calTotalPriceKhali, while the label on screen uses
            // calTotalPriceWithoutPeyk.
            jsonObject.put("TotalPrice", MainActivity.MainSBM.calTotalPriceKhali());
            jsonObject.put("AddressID", MainActivity.MainSBM.getAddressModel().getTheID());
            jsonObject.put("Delivery", MainActivity.MainSBM.isDelivery());
            jsonObject.put("PeykPrice", MainActivity.MainSBM.getPeykPrice());
            jsonObject.put("Time", MainActivity.MainSBM.getTimeModelString());
            jsonObject.put("PayInThePlace", MainActivity.MainSBM.isPayInThePlace());
            jsonObject.put("Description", MainActivity.MainSBM.getDescription());
            // The order-level OffPercent is always sent as 0 and the code as typed; the percent
            // stored afterwards is the one in the response.
            jsonObject.put("OffPercent", 0);
            jsonObject.put("DiscountCode", offCode);
            // AppVersion carries the installed versionName read above.
            jsonObject.put("AppVersion", versionName);

            List<BasketFood> foodModels = MainActivity.MainSBM.getFoodModels();
            JSONArray jsonArray = new JSONArray();
            // One entry per basket item with its food id, count, item discount percent and price,
            // in basket order.
            for (int i = 0; i < foodModels.size(); i++) {
                BasketFood bf = foodModels.get(i);
                JSONObject temp = new JSONObject();
                temp.put("FoodID", bf.getFoodModel().getTheID());
                temp.put("Count", bf.getCount());
                temp.put("OffPercent", bf.getOffPercent());
                temp.put("Price", bf.getPrice());
                jsonArray.put(temp);
            }
            jsonObject.put("Foods", jsonArray);

        } catch (JSONException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.d("message", jsonObject.toString());

        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.POST, MainActivity.BASEURL + "API/SETSALEBASKET", jsonObject
                        , new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is cancelled first, on every reply path.
                        pd.cancel();
                        try {
                            Log.d("message", response.toString());

                            // online payment: the server returns a payment page URL
                            String url = response.getString("URL");
                            // If OffPercent is missing alongside URL, this also throws, and the
                            // reply goes down the saved-order path instead of opening the browser.
                            response.getInt("OffPercent");
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            try {

                                // Reached when the reply has no URL; any of these three keys
                                // missing drops into the refusal handling below.
                                String utw = response.getString("UT");
                                int off = response.getInt("OffPercent");
                                long saleId = response.getLong("SaleID");
                                MainActivity.MainSBM.setOffPercent(off);
                                MainActivity.MainSBM.setTheID(saleId);
                                MainActivity.MainSBM.setUT(utw);
                                // The returned percent overwrites each item's percent only when it
                                // is nonzero; a 0 leaves the item percents as they were.
                                if (off != 0) {
                                    for (int i = 0; i < MainActivity.MainSBM.getFoodModels().size(); i++) {
                                        MainActivity.MainSBM.getFoodModels().get(i).setOffPercent(off);
                                    }
                                }
                                // The completed MainSBM is saved to the local sale table as a
                                // single-item list.
                                SaleBasketTableManager sbmt = new SaleBasketTableManager(Setup_delivery.this);
                                List<SaleBasketModel> list = new ArrayList<>();
                                list.add(MainActivity.MainSBM);
                                sbmt.insertAll(list);
                                // Emptying the basket makes any later onStart of a checkout screen
                                // close it.
                                MainActivity.choosedFoods.clear();
                                Toasty.info(Setup_delivery.this, "خرید شما ثبت شد", Toast.LENGTH_LONG, true).show();

                                // The three flags start MainActivity as a new task and clear the
                                // existing back stack, so back cannot return to checkout.
                                Intent intent = new Intent(Setup_delivery.this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);


                            } catch (JSONException e1) {
                                try {
                                    String error = response.getString("Response");
                                    // NotExist means an item is unavailable: the basket is emptied
                                    // and the user starts over from MainActivity.
                                    if (error.equals("NotExist")) {
                                        MainActivity.choosedFoods.clear();
                                        Toasty.warning(Setup_delivery.this, "یکی از محصولات ناموجود شده، سفادش خود را از اول ثبت کنید.").show();
                                        Intent intent = new Intent(Setup_delivery.this, MainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);

                                    } else if (error.equals("Closed")) {
                                        Toasty.warning(Setup_delivery.this, "رستوران بسته است.").show();
                                    } else if (error.equals("UpdateNeed")) {
                                        // UpdateNeed only triggers checkUpdate; the forced dialog
                                        // appears only if the installed version is below the
                                        // returned minimum.
                                        checkUpdate();
                                    }
                                } catch (JSONException e2) {
                                    // Reached when the reply has none of the expected keys; a
                                    // Response string with another value shows nothing.
                                    e1.printStackTrace();
                                    Toasty.error(Setup_delivery.this, "خرید شما ثبت نشد", Toast.LENGTH_LONG, true).show();
                                }

                            }

                        }

                    }
                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                pd.cancel();
                                // Only network, no-connection and timeout errors show a message;
                                // other Volley errors just close the dialog.
                                if (error instanceof NetworkError || error instanceof NoConnectionError) {
                                    Toasty.warning(Setup_delivery.this, "اتصال اینترنت خود را بررسی کنید", Toast.LENGTH_LONG, true).show();
                                } else if (error instanceof TimeoutError)
                                    Toasty.warning(Setup_delivery.this, "لطفا چند دقیقه دیگر امتحان کنید", Toast.LENGTH_LONG, true).show();
                            }
                        }
                );
        MainHelper.requestQueue(this).add(jsonObjectRequest);

    }

    /**
     * Posts UT "0" to API/GETPEYKPRICE and stores the returned Price in the static
     * MainActivity.PeykPrice. A failed request or a reply without Price leaves the old value,
     * which the courier label and fee then keep using.
     */
    public void getPeykPriceFromWeb() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("UT", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.POST, MainActivity.BASEURL + "API/GETPEYKPRICE", jsonBody
                        , new Response.Listener<JSONObject>() {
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
                        }
                );
        MainHelper.requestQueue(this).add(jsonObjectRequest);


    }


    /**
     * Validates a discount code for the user's phone number. A Response string means rejection;
     * without one, the catch path reads Percent as success.
     */
    public void checkDiscount(String code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("PhoneNumber", profile.getPhoneNum());
            jsonObject.put("Code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.POST, MainActivity.BASEURL + "API/CHECKDISCOUNTCODE", jsonObject
                        , new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String stringResponse = response.getString("Response");
                            // A Response value other than these three shows nothing, and the code
                            // stays editable.
                            if (stringResponse.equals("Used Before")) {
                                Toasty.error(Setup_delivery.this, "این کد را قبلا استفاده کردید.", Toast.LENGTH_LONG, true).show();
                            } else if (stringResponse.equals("Full")) {
                                Toasty.error(Setup_delivery.this, "ظرفیت استفاده از این کد تمام شده است.", Toast.LENGTH_LONG, true).show();
                            } else if (stringResponse.equals("Unvalid PIN")) {
                                Toasty.error(Setup_delivery.this, "کد اشتباه وارد کردید.", Toast.LENGTH_LONG, true).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            try {
                                // A reply with neither Response nor Percent is only logged.
                                int peroff = response.getInt("Percent");
                                Toasty.info(Setup_delivery.this, "کد تخفیف به درستی اعمال شد.", Toast.LENGTH_LONG, true).show();
                                MainActivity.MainSBM.setOffPercent(peroff);
                                // Removing focus and the key listener makes the field read-only,
                                // so an applied code cannot be edited afterwards.
                                codtakhfif.setFocusable(false);
                                codtakhfif.setKeyListener(null);
                                // The total is redrawn for the current delivery choice, so the
                                // label reflects the new off percent whether or not a courier fee
                                // is shown.
                                if (delivery) {
                                    MainActivity.MainSBM.setDelivery(true);
                                    MainActivity.MainSBM.setPeykPrice(MainActivity.PeykPrice);
                                    totalprice.setText(MainActivity.MainSBM.calTotalPriceWithoutPeyk() + " تومان  + " + MainActivity.PeykPrice + " تومان پیک ");
                                }
                                if (!delivery) {
                                    MainActivity.MainSBM.setDelivery(false);
                                    MainActivity.MainSBM.setPeykPrice(0);
                                    totalprice.setText(MainActivity.MainSBM.calTotalPriceWithoutPeyk() + " تومان ");
                                }
                                // Hiding the code field and its button keeps a second code from
                                // being applied.
                                emal_layout.setVisibility(View.GONE);
                                takhfif_layout.setVisibility(View.GONE);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        }
                );
        MainHelper.requestQueue(this).add(jsonObjectRequest);
    }


    /**
     * Asks api/GetPeykStatus whether courier delivery is offered and blocks the screen with a
     * progress dialog until it answers.
     */
    private void getPeykStatus() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setTitle("لطفا کمی منتظر بمانید");
        pd.setMessage("در حال گرفتن اطلاعات از وب");
        pd.setCancelable(false);
        pd.show();

        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.POST, MainActivity.BASEURL + "api/GetPeykStatus", new JSONObject()
                        , new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pd.dismiss();
                        try {
                            // A false status makes the courier label unclickable and greys it out,
                            // and shows the not-available label; a missing key leaves courier
                            // delivery enabled.
                            if (!response.getBoolean("PeykStatus")) {
                                lblPeykDelivery.setClickable(false);
                                lblPeykDelivery.setTextColor(Color.parseColor("#cccccc"));
                                lblSendPeykNP.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("message", error.toString());
                                error.printStackTrace();
                                pd.dismiss();
                                Toasty.error(Setup_delivery.this, "اتصال اینترنت را بررسی کنید.").show();
                                // Without the status the checkout cannot go on, so any request
                                // error closes the screen.
                                finish();
                            }
                        }
                );
        MainHelper.requestQueue(this).add(jsonObjectRequest);
    }


    /**
     * Set from the version response and read by the forced-update dialog's download button; null
     * until a version response has been parsed.
     */
    public String updateURL;

    /**
     * Posts the phone number to API/CHECKAPPVERSION and compares the installed version with
     * MinVersion and LastVersion. Below the minimum it forces an update; below only the latest it
     * shows a notice; request errors are ignored.
     */
    public void checkUpdate() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("PhoneNumber", profile.getPhoneNum());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.POST, MainActivity.BASEURL + "API/CHECKAPPVERSION", jsonObject
                        , new Response.Listener<JSONObject>() {
                    @SuppressLint("RestrictedApi")
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String lastVerString = response.getString("LastVersion");
                            String minVerString = response.getString("MinVersion");
                            // Stored before the comparison, so the dialog opened below has the
                            // link it needs.
                            updateURL = response.getString("URL");
                            // Versions are compared part by part as numbers, e.g. "2.9" <
                            // "2.10". A part that is not a number throws NumberFormatException,
                            // which this catch does not cover.
                            String nowString = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

                            if (MainHelper.compareVersions(nowString, minVerString) < 0) {
                                // below the minimum supported version: force the update
                                Dialogforceup();
                            } else if (MainHelper.compareVersions(nowString, lastVerString) < 0) {
                                Toasty.info(Setup_delivery.this, "ورژن جدید در گوگل پلی موجود می باشد").show();
                            }
                        } catch (JSONException | PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        }
                );
        MainHelper.requestQueue(this).add(jsonObjectRequest);


    }

    /**
     * Replaced by a new dialog on each call to Dialogforceup.
     */
    private Dialog myDialogforceup;

    /**
     * Shows the forced-update dialog built from R.layout.dialog_forceupdate: download opens
     * updateURL in a browser and closes this screen, while exit ends the whole process with
     * System.exit(0).
     */
    protected void Dialogforceup() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.dialog_forceupdate, null);

        myDialogforceup = DialogUtils.createCustomDialog(this, "ورژن جدید", view, "خروج", "دانلود", false, new DialogUtils.DialogListener() {
            @Override
            public void onPositiveButton() {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateURL));
                startActivity(browserIntent);
                finish();

            }

            @Override
            public void onNegativeButton() {
                System.exit(0);
            }
        });

        // Shown only if the dialog was created and is not already on screen.
        if (myDialogforceup != null && !myDialogforceup.isShowing()) {
            myDialogforceup.show();
        }

    }


}
