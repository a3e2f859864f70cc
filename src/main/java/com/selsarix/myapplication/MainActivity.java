/*
 * Runs the app's main menu screen: it syncs local tables with a web API and shows categories and
 * foods as tabs, an ad banner, a slide-in side menu and a basket button. On create, it loads the
 * stored profile and then sends Volley POST requests for the app version, delivery price, ratings,
 * past baskets, user details, addresses, categories, foods and messages. Most responses are
 * written into local tables, and the views are then rebuilt from those tables rather than from the
 * response itself. On each start, a time request chains into a working-hours request, and together
 * they decide whether the basket button is shown. Static fields such as fab, choosedFoods,
 * MainSBM, workTimes, WEBUT and PeykPrice are shared state that static methods and other screens
 * can reach without an instance.
 */
package com.selsarix.myapplication;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.amiroscustomdialog.DialogUtils;
import com.andremion.counterfab.CounterFab;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.chootdev.typefaced.TypeFacedTextView;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.selsarix.library.banner.BannerLayout;
import com.selsarix.myapplication.Adapters.Banner_Adapter;
import com.selsarix.myapplication.Adapters.Tab_Adapter;
import com.selsarix.myapplication.Adapters.Vp_Adapter;
import com.selsarix.myapplication.Ativities.Adds;
import com.selsarix.myapplication.Ativities.Basket;
import com.selsarix.myapplication.Ativities.FeedbackActivity;
import com.selsarix.myapplication.Ativities.History;
import com.selsarix.myapplication.Ativities.Messages;
import com.selsarix.myapplication.Ativities.Profile;
import com.selsarix.myapplication.DataModels.AddressModel;
import com.selsarix.myapplication.DataModels.AddsModel;
import com.selsarix.myapplication.DataModels.BasketFood;
import com.selsarix.myapplication.DataModels.CategoryModel;
import com.selsarix.myapplication.DataModels.CheckFirstModel;
import com.selsarix.myapplication.DataModels.FoodModel;
import com.selsarix.myapplication.DataModels.MessageModel;
import com.selsarix.myapplication.DataModels.ProfileModel;
import com.selsarix.myapplication.DataModels.RateAndCommentModel;
import com.selsarix.myapplication.DataModels.RestaurantTimeWork;
import com.selsarix.myapplication.DataModels.SaleBasketModel;
import com.selsarix.myapplication.DataModels.TimeModel;
import com.selsarix.myapplication.DatabasePack.AddressTableManager;
import com.selsarix.myapplication.DatabasePack.AddsTableManager;
import com.selsarix.myapplication.DatabasePack.CategoryTableManager;
import com.selsarix.myapplication.DatabasePack.DBManager;
import com.selsarix.myapplication.DatabasePack.FoodTableManager;
import com.selsarix.myapplication.DatabasePack.MessageTableManager;
import com.selsarix.myapplication.DatabasePack.ProfileTableManager;
import com.selsarix.myapplication.DatabasePack.RateAndCommentTableManager;
import com.selsarix.myapplication.DatabasePack.SaleBasketTableManager;
import com.selsarix.myapplication.HelperPackage.MainHelper;
import com.selsarix.myapplication.HelperPackage.UTManager;
import com.nshmura.recyclertablayout.RecyclerTabLayout;
import com.yarolegovich.slidingrootnav.SlideGravity;
import com.yarolegovich.slidingrootnav.SlidingRootNav;
import com.yarolegovich.slidingrootnav.SlidingRootNavBuilder;

import comos.amir.textfieldboxes.ExtendedEditText;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.nikartm.support.ImageBadgeView;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Most network callbacks touch views or fields set in init, so init must run before any request is
 * sent; every error listener either stays silent or shows a toast, so a failed request leaves the
 * old table contents in place.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Set to 1 the first time the closed-restaurant dialog is built, so later working-hour checks
     * on the same activity instance do not show it again.
     */
    private int restDialogShown;
    /**
     * Time of the last counted back press in milliseconds; 0 means no press has been counted yet.
     */
    private long currentCheck;
    Dialog myDialogclos;
    Typeface tf;
    Dialog myDialogforceup;
    Dialog myDialognotforceup;
    MaterialTapTargetPrompt mFabPrompt;
    Dialog myDialogfilter;
    ExtendedEditText edt_min;
    ExtendedEditText edt_max;
    Typeface type;
    private int getFoodCatProccess;
    private SlidingRootNav menu;
    private View menuview;
    private ProfileModel theProfile;
    private MaterialRippleLayout user;
    private TypeFacedTextView name;
    private MaterialRippleLayout filter;
    private BannerLayout banner;
    private MaterialRippleLayout adds;
    private MaterialRippleLayout history;
    private MaterialRippleLayout share;
    private MaterialRippleLayout feedback;
    private MaterialRippleLayout logout;
    private ViewPager viewPager;
    /**
     * Static so that the static setTrueBadjForFab can update the basket count badge; it is
     * reassigned from the layout in every init.
     */
    public static CounterFab fab;
    /**
     * Static badge view for unread messages, updated by setBadjeForMessage after the message table
     * changes.
     */
    public static ImageBadgeView message;
    private RecyclerTabLayout tabs;
    /**
     * Delivery price from GETPEYKPRICE; it stays at its previous value, 0 at first, if that
     * request fails or the reply has no Price.
     */
    public static long PeykPrice;
    private boolean doubleBackToExitPressedOnce = false;
    public static String BASEURL = "https://food-app.example/";
    public String updateURL;
    /**
     * Foods the user picked, with counts; onCreate replaces it with an empty list, so a recreated
     * main screen starts with an empty selection.
     */
    public static List<BasketFood> choosedFoods = new ArrayList<>();
    /**
     * Basket being built; onResume replaces it but carries its address forward.
     */
    public static SaleBasketModel MainSBM = new SaleBasketModel();
    /**
     * Working windows filled by getRestaurantWorkTime and read by checkRestaurantWorkTime;
     * getCurrentTimeFromWeb clears it first, so windows do not pile up across starts.
     */
    public static List<RestaurantTimeWork> workTimes = new ArrayList<>();
    /**
     * Server time string from GETTIME; it stays empty until that reply arrives, and it is what the
     * working-hour check reads as the current time.
     */
    public static String WEBUT = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        choosedFoods = new ArrayList<>();
        // The profile is read before any request is built, because several request bodies send its
        // phone number.
        theProfile = new ProfileTableManager(this).getProfile();
        tf = Typeface.createFromAsset(getAssets(), "fonts/IRANSans.ttf");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        Toolbar mToolbar = findViewById(R.id.toolbar);
        // The side menu must be injected before init, which reads its menu views through
        // menu.getLayout().
        menu = new SlidingRootNavBuilder(this)
                .withMenuLayout(R.layout.menu)
                .withToolbarMenuToggle(mToolbar)
                .withGravity(SlideGravity.RIGHT)
                .inject();
        init();
        // These requests run in parallel, and their replies can arrive in any order; none of them
        // waits for another.
        checkUpdate();
        getPeykPriceFromWeb();
        getRacOfPerson();
        getSaleBaskets();
        // Reads the address table as it is now; the GETADDRESS reply started in init may not be
        // stored yet, so the newest stored address, the last in the list, becomes the basket's
        // default.
        List<AddressModel> addresses = new AddressTableManager(this).getAddresses();
        if (addresses.size() > 0) {
            MainSBM.setAddressModel(addresses.get(addresses.size() - 1));
        }
        getUserFromWeb();
        // Shows the one-time tour over the messages icon only when CheckFirstModel reports that
        // this is the first visit to the main screen.
        if (new CheckFirstModel(this).mainFirstTime(this)) {
            TapTargetView.showFor(this,                 // `this` is an Activity
                    TapTarget.forView(findViewById(R.id.main_message_imgv), "پیام های ادمین", "از کد های تخفیف و پیام های ادمین در اینجا مطلع شوید")
                            .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                            .targetCircleColor(R.color.white)   // Specify a color for the target circle
                            .titleTextSize(20)                  // Specify the size (in sp) of the title text
                            .titleTextColor(R.color.white)      // Specify the color of the title text
                            .descriptionTextSize(12)            // Specify the size (in sp) of the description text
                            .descriptionTextColor(R.color.white)  // Specify the color of the description text
                            .textTypeface(tf)                     // Specify a typeface for the text
                            .dimColor(R.color.black)            // Dim behind the view with the given color
                            .textTypeface(tf)                  // Specify a typeface for the text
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

    /**
     * Posts the phone number to CHECKAPPVERSION and compares the installed versionName with the
     * reply's MinVersion and LastVersion. MinVersion is checked first, so a forced update wins
     * over an optional one. For example, with installed 1.2, MinVersion 1.3 and LastVersion 1.5,
     * the forced dialog is shown; with installed 1.4, only the optional dialog is shown.
     */
    public void checkUpdate() {
        JSONObject main = new JSONObject();
        try {
            main.put("PhoneNumber",theProfile.getPhoneNum());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, BASEURL + "API/CHECKAPPVERSION", main, new Response.Listener<JSONObject>() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("message", response.toString());
                    final String LastVersion = response.getString("LastVersion");
                    final String MinVersion = response.getString("MinVersion");
                    // Stored in a field because the dialog button callbacks open this URL later.
                    updateURL = response.getString("URL");

                    String currentVersion = MainActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    Log.d("message", currentVersion);

                    Log.d("message", LastVersion + " last,  " + MinVersion + " minesh " + currentVersion);



                    // A negative compareVersions result is read as the installed version being
                    // older.
                    if (MainHelper.compareVersions(currentVersion, MinVersion) < 0) {
                        Dialogforceup();
                        // Hides the basket button so nothing can be ordered while the
                        // forced-update dialog is up.
                        fab.setVisibility(View.GONE);
                    } else if (MainHelper.compareVersions(currentVersion, LastVersion) < 0) {
                        Dialognotforceup();
                    }



                } catch (JSONException | PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // The request goes through MainHelper's shared queue; if it fails, no dialog is shown and
        // the app carries on with the installed version.
        MainHelper.requestQueue(this).add(jsonObjectRequest);
    }


    /**
     * Shows the count of new messages from MessageTableManager.newPM on the messages icon, or
     * clears the badge when the count is 0 or below.
     */
    public void setBadjeForMessage() {
        int badgeNum = new MessageTableManager(this).newPM();
        if (badgeNum > 0) {
            message.setBadgeValue(badgeNum);
        } else {
            message.clearBadge();
        }
    }

    /**
     * Sets the basket button's badge to the total item count, not the number of distinct foods; it
     * needs fab to have been assigned by init.
     */
    public static void setTrueBadjForFab() {
        fab.setCount(getFoodsCount());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh basket keeps the order address that onCreate or the address screen chose.
        AddressModel address = MainSBM.getAddressModel();
        MainSBM = new SaleBasketModel();
        MainSBM.setAddressModel(address);
        // The badge is refreshed on every resume because other screens may have changed
        // choosedFoods while this one was paused.
        setTrueBadjForFab();
    }

    /**
     * Rebuilds the tabs from the local tables and restarts the working-hour check on every start;
     * click listeners are set again here each time, which replaces the earlier ones.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Any price filter applied earlier is dropped here, since the pager is rebuilt from all
        // stored foods.
        setCatsAndFoodsFromDB();
        // Hides the basket button until the time and working-hour replies arrive.
        getCurrentTimeFromWeb();
        // Uses theProfile as it is now; a name saved by getUserFromWeb's reply shows at the next
        // start.
        name.setText(theProfile.getName() + " " + theProfile.getLastName());
        // Sets the app font on the global Toasty configuration, so toasts shown after this line
        // use it.
        Toasty.Config.getInstance().setToastTypeface(tf).apply();

        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialogfilter();
            }
        });

        user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Profile.class));
            }
        });

        List<FoodModel> allFoods = new FoodTableManager(this).getAllFoods();
        for (int i = 0; i < allFoods.size(); i++) {
        }

        // The ad request is sent again on every start, and the banner stays as it is until a reply
        // arrives.
        getAdds();
        adds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Adds.class));
            }
        });
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, History.class));
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Simplest intent to share something. Other apps that can share can intercept this intent.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "با اپلیکیشن رستوران نمونه ،فقط با چند کلیک میتونین غذاتونو سریع و راحت تر سفارش بدید!\n" +
                                "لینک دانلود مستقیم رستوران نمونه:\n" +
                                "https://food-app.example/download/index\n" +
                                "دانلود از گوگل پلی:\n" +
                                "https://play.google.com/store/apps/details?id=com.selsarix.myapplication\n" +
                                "نکته:درصورت نصب نشدن از پلی استور گوگل بدلیل تحریمها فیلترشکن خودرا روشن کنید."
                );
                startActivity(Intent.createChooser(shareIntent, "رستوران نمونه"));
            }
        });

        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, FeedbackActivity.class);
                startActivity(intent);
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties every local table before the return to Splash, so no profile or cached
                // data is left behind for the next user.
                new DBManager(MainActivity.this).truncateAll();
                Intent intent = new Intent(MainActivity.this, Splash.class);
                // CLEAR_TASK with NEW_TASK removes this activity and everything below it, so
                // pressing back from Splash cannot return to the logged-out main screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
                startActivity(intent);
            }
        });

        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Messages.class));
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops entries whose count is 0 before deciding. The index steps back after each
                // removal because the next item shifts into the same slot; for counts [0, 0, 2],
                // index 0 is removed twice and [2] remains.
                for (int i = 0; i < choosedFoods.size(); i++) {
                    if (choosedFoods.get(i).getCount() == 0) {
                        choosedFoods.remove(i);
                        i--;
                    }
                }
                // Only a selection with at least one positive-count food opens the basket;
                // otherwise a warning toast is shown.
                if (choosedFoods.size() == 0) {
                    Toasty.warning(MainActivity.this, "غذایی انتخاب نشده", Toast.LENGTH_LONG, true).show();
                } else {
                    startActivity(new Intent(MainActivity.this, Basket.class));
                }
            }
        });
        setBadjeForMessage();
    }

    /**
     * Binds the side-menu items from the injected menu layout and the other views from the
     * activity layout, then starts the address, category, food and message requests. It must run
     * after the menu is built and before any code that uses fab or message.
     */
    public void init() {
        menuview = menu.getLayout();
        user = menuview.findViewById(R.id.mainmenu_user_rv);
        name = menuview.findViewById(R.id.mainmenu_name_tv);
        history = menuview.findViewById(R.id.mainmenu_history_rv);
        adds = menuview.findViewById(R.id.mainmenu_adds_rv);
        share = menuview.findViewById(R.id.mainmenu_share_rv);
        feedback = menuview.findViewById(R.id.mainmenu_feedback_rv);
        logout = menuview.findViewById(R.id.mainmenu_logout_rv);
        banner = findViewById(R.id.main_banner);
        viewPager = findViewById(R.id.vhl_viewpager);
        tabs = findViewById(R.id.tabs);
        fab = findViewById(R.id.main_fab);
        fab.setSize(400);
        message = findViewById(R.id.main_message_imgv);
        filter = findViewById(R.id.main_filte_riple);

        getFoodCatProccess = 0;
        getAddresses();
        getCatsFromWeb();
        getAllFoodsFromWeb();
        getMessagesFromWeb();
    }

    public void getUserFromWeb() {
        JSONObject mainjsonobj = new JSONObject();
        try {
            mainjsonobj.put("PhoneNumber", theProfile.getPhoneNum());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, BASEURL + "API/GETUSER", mainjsonobj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    final String FirstName = response.getString("Name");
                    final String LastName = response.getString("LastName");
                    final String Email = response.getString("Email");


                    theProfile.setName(FirstName);
                    theProfile.setLastName(LastName);
                    theProfile.setEmail(Email);
                    theProfile.insertIntoDatabse(MainActivity.this);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        MainHelper.requestQueue(this).add(request);
    }

    /**
     * Fetches every message and rebuilds the message table, keeping each message's read flag from
     * the stored copy with the same MessageID. A message that was not stored before comes in as
     * unread. Messages missing from the reply are removed, because the whole table is deleted
     * before the reply's messages are inserted.
     */
    private void getMessagesFromWeb() {
        JSONObject jsonBody = new JSONObject();
        try {
            // Unlike getCatsFromWeb, which sends the largest stored UT, this request sends a fixed
            // "0".
            jsonBody.put("UT", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray array = new JSONArray();
        array.put(jsonBody);

        JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.POST, BASEURL + "API/GETMESSAGES", array, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<MessageModel> webMessages = new ArrayList<>();
                MessageTableManager MTM = new MessageTableManager(MainActivity.this);
                // The stored messages must be read before deleteAll, since they are the only
                // source of the read flags.
                List<MessageModel> dbMessages = MTM.getAllMessages();
                MTM.deleteAll();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);
                        int MessageID = object.getInt("MessageID");
                        String Header = object.getString("Header");
                        String Content = object.getString("Content");
                        String Footer = object.getString("Footer");
                        String ImageUrl = object.getString("ImageUrl");
                        String UT = object.getString("UT");
                        boolean IsDelete = object.getBoolean("IsDelete");
                        boolean IsSeen = false;
                        // Scans every stored message without stopping early, so if IDs repeat, the
                        // last match decides IsSeen.
                        for (int j = 0; j < dbMessages.size(); j++) {
                            if (dbMessages.get(j).getTheID() == MessageID) {
                                IsSeen = dbMessages.get(j).isRead();
                            }
                        }
                        webMessages.add(new MessageModel(MessageID, Header, Content, Footer, ImageUrl, UT, IsSeen, IsDelete));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                MTM.insertAll(webMessages);
                setBadjeForMessage();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        MainHelper.requestQueue(this).add(arrayRequest);
    }

    /**
     * Rebuilds the pager from every food in the table; CategoryTableManager.getAllCats groups them
     * into categories.
     */
    private void setCatsAndFoodsFromDB() {
        List<FoodModel> foods = new FoodTableManager(this).getAllFoods();
        showCats(new CategoryTableManager(this).getAllCats(foods));
    }

    /**
     * Same as setCatsAndFoodsFromDB, but only the given foods go into the categories, which is how
     * the price filter limits what is shown.
     */
    private void showCatsByFoodFilter(List<FoodModel> foods) {
        showCats(new CategoryTableManager(this).getAllCats(foods));
    }

    /**
     * Builds a new ViewPager adapter and tab adapter on every call and selects the first tab, so
     * the user's current tab is lost whenever categories or foods are refreshed.
     */
    private void showCats(List<CategoryModel> categorys) {
        Vp_Adapter adapterVP = new Vp_Adapter(getSupportFragmentManager());
        adapterVP.addAll(categorys);
        viewPager.setAdapter(adapterVP);

        Tab_Adapter adapterTab = new Tab_Adapter(viewPager, this);
        tabs.setUpWithAdapter(adapterTab);
        tabs.setCurrentItem(0, true);
    }

    /**
     * Posts for all ads, stores them through AddsTableManager and shows the same list in the
     * banner. The banner is made visible only once a reply arrives; on failure it keeps whatever
     * visibility it had.
     */
    public void getAdds() {
        final AddsTableManager ATM = new AddsTableManager(this);

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("UT", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray array = new JSONArray();
        array.put(jsonBody);

        // Items that fail to parse are left out of both the stored list and the banner.
        JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.POST, BASEURL + "API/GETADS", array, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<AddsModel> webAdds = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);
                        String ImageUrl = object.getString("ImageUrl");
                        String UT = object.getString("UT");
                        webAdds.add(new AddsModel(ImageUrl, UT));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ATM.insertAll(webAdds);
                showAdds(webAdds);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        MainHelper.requestQueue(this).add(arrayRequest);
    }

    public void showAdds(List<AddsModel> addsModels) {
        banner.setVisibility(View.VISIBLE);
        Banner_Adapter bannerAdapter = new Banner_Adapter(MainActivity.this, addsModels);
        banner.setAdapter(bannerAdapter);
    }

    /**
     * Closes the side menu if it is open; otherwise a second back press within 1500 ms of the last
     * counted one leaves the screen. For example, presses at 10000 and 11200 ms differ by 1200 and
     * exit, while a press at 12000 ms instead starts a new window. The toast is shown on every
     * press, including the one that exits.
     */
    @Override
    public void onBackPressed() {
        if (menu.isMenuOpened()) {
            menu.closeMenu();
        } else if (!menu.isMenuOpened()) {
            doubleBackToExitPressedOnce = false;
            Toasty.info(this, "برای خروج، بازگشت را دوباره بزنید", Toast.LENGTH_LONG).show();
            if (currentCheck == 0) {
                currentCheck = System.currentTimeMillis();
            } else {
                long now = System.currentTimeMillis();
                if ((now - currentCheck) < 1500) {
                    super.onBackPressed();
                } else {
                    currentCheck = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * Sends the largest UT held in the category table and stores the returned categories, with
     * IsDelete kept as 1 or 0 rather than removing the row. It then rebuilds the pager from the
     * tables. Only network, no-connection and timeout errors show a toast; other errors are
     * ignored.
     */
    public void getCatsFromWeb() {
        final CategoryTableManager CTM = new CategoryTableManager(this);
        String UT = CTM.getBiggestUT();
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("UT", UT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray array = new JSONArray();
        array.put(jsonBody);

        JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.POST, BASEURL + "API/GETCATEGORIES", array, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<CategoryModel> allCats = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);
                        int CategoryID = object.getInt("CategoryID");
                        String Name = object.getString("Name");
                        String UT = object.getString("UT");
                        boolean isDeleted = object.getBoolean("IsDelete");
                        allCats.add(new CategoryModel(CategoryID, Name, UT, null, isDeleted ? 1 : 0));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                CTM.insertAllCats(allCats);
                setCatsAndFoodsFromDB();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NetworkError || error instanceof NoConnectionError) {
                    Toasty.warning(MainActivity.this, "اتصال اینترنت خود را بررسی کنید", Toast.LENGTH_LONG, true).show();
                } else if (error instanceof TimeoutError) {
                    Toasty.warning(MainActivity.this, "لطفا چند دقیقه دیگر امتحان کنید", Toast.LENGTH_LONG, true).show();
                }
            }
        });
        MainHelper.requestQueue(this).add(arrayRequest);
    }

    /**
     * Fetches all foods and stores them, each with a count of 0 and a category that carries only
     * its ID. ImageURI is a local path built from the parent food folder, the ProductID and the
     * UT, so a new UT gives a new path. This request and getCatsFromWeb each rebuild the pager
     * when they finish, so the tabs can be rebuilt twice after onCreate.
     */
    public void getAllFoodsFromWeb() {
        final FoodTableManager FTM = new FoodTableManager(this);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("UT", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray array = new JSONArray();
        array.put(jsonBody);

        JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.POST, BASEURL + "API/GETFOODS", array, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<FoodModel> allFoods = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);
                        int ProductID = object.getInt("ProductID");
                        String Name = object.getString("Name");
                        String Header = object.getString("Header");
                        long Price = object.getLong("Price");
                        String Description = object.getString("Description");
                        int OffPercent = object.getInt("OffPercent");
                        int CategoryID = object.getInt("CategoryID");
                        String ImageUrl = object.getString("ImageUrl");
                        String UT = object.getString("UT");
                        double Rate = object.getDouble("Rate");
                        boolean IsDelete = object.getBoolean("IsDelete");
                        String ImageURI = MainHelper.getImageURIByIDAndUT(MainHelper.parentFoodDir(MainActivity.this), ProductID, UT);
                        // The empty category name and UT are filled in later only by code that
                        // joins on CategoryID; here only the ID is kept.
                        allFoods.add(new FoodModel(ProductID, Name, Header, Price, 0, Description, new CategoryModel(CategoryID, "", "", null, 0), OffPercent, ImageUrl, ImageURI, UT, Rate, IsDelete ? 1 : 0));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                FTM.insertAll(allFoods);
                setCatsAndFoodsFromDB();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NetworkError || error instanceof NoConnectionError) {
                    Toasty.warning(MainActivity.this, "اتصال اینترنت خود را بررسی کنید", Toast.LENGTH_LONG, true).show();
                } else if (error instanceof TimeoutError) {
                    Toasty.warning(MainActivity.this, "لطفا چند دقیقه دیگر امتحان کنید", Toast.LENGTH_LONG, true).show();
                }
            }
        });
        MainHelper.requestQueue(this).add(arrayRequest);
    }

    @SuppressLint("RestrictedApi")
    public void doShitsToCheckRestaurantWork() {

        if (checkRestaurantWorkTime()) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
            Dialogcloserest();
        }
    }

    /**
     * Sums the counts of all chosen foods; with counts 2, 0 and 3 it returns 5, and an empty list
     * gives 0.
     */
    public static int getFoodsCount() {
        int c = 0;
        for (int i = 0; i < choosedFoods.size(); i++) {
            c = c + choosedFoods.get(i).getCount();
        }
        return c;
    }

    /**
     * Posts an empty array to ISRESTAURANTWORK, appends each FromTime and ToTime pair to workTimes
     * and then runs the open check. It is called only from the GETTIME reply, so WEBUT is already
     * set when the check reads it. An empty reply leaves workTimes empty, so the check reports
     * closed and shows the dialog.
     */
    public void getRestaurantWorkTime() {
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, BASEURL + "API/ISRESTAURANTWORK", new JSONArray(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        String start = jsonObject.getString("FromTime");
                        String end = jsonObject.getString("ToTime");
                        workTimes.add(new RestaurantTimeWork(new TimeModel(start), new TimeModel(end)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                doShitsToCheckRestaurantWork();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        MainHelper.requestQueue(this).add(request);
    }

    @SuppressLint("RestrictedApi")
    public void getCurrentTimeFromWeb() {
        workTimes.clear();
        fab.setVisibility(View.GONE);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, BASEURL + "API/GETTIME", new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    WEBUT = response.getString("UT");
                    getRestaurantWorkTime();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        MainHelper.requestQueue(this).add(request);
    }

    public void getPeykPriceFromWeb() {
        JSONObject mainjsonobj = new JSONObject();
        try {
            mainjsonobj.put("UT", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, BASEURL + "API/GETPEYKPRICE", mainjsonobj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PeykPrice = response.getLong("Price");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        MainHelper.requestQueue(this).add(request);
    }

    /**
     * Posts the phone number with the largest stored UT and inserts the returned addresses. The
     * profile is read again from its table here, because init runs before onCreate has finished
     * with theProfile.
     */
    public void getAddresses() {
        final AddressTableManager ATM = new AddressTableManager(this);
        String UT = ATM.getBiggestUT();
        JSONObject jsonBody = new JSONObject();
        ProfileModel PM = new ProfileTableManager(this).getProfile();
        try {
            jsonBody.put("PhoneNumber", PM.getPhoneNum());
            jsonBody.put("UT", UT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray array = new JSONArray();
        array.put(jsonBody);

        JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.POST, BASEURL + "API/GETADDRESS", array, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<AddressModel> webAddress = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);
                        int AddressID = object.getInt("AddressID");
                        String AddressName = object.getString("AddressName");
                        String Address = object.getString("Address");
                        String UT = object.getString("UT");
                        webAddress.add(new AddressModel(AddressID, AddressName, Address, UT));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ATM.insertAll(webAddress);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        MainHelper.requestQueue(this).add(arrayRequest);
    }

    /**
     * Builds and shows the closed-restaurant dialog only on the first call; restDialogShown is
     * never reset, so later calls do nothing. Its positive callback only closes the dialog,
     * leaving the menu open to browse with the basket button hidden. The negative callback ends
     * the process through System.exit.
     */
    protected void Dialogcloserest() {
        if (restDialogShown == 0) {
            restDialogShown = 1;
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.dialog_closerest, null);
            myDialogclos = DialogUtils.createCustomDialog(this, "اخطار !", v, "خروج", "مشاهده منو", false, new DialogUtils.DialogListener() {
                @Override
                public void onPositiveButton() {
                    myDialogclos.cancel();
                }

                @Override
                public void onNegativeButton() {
                    System.exit(0);
                }
            });
            if (myDialogclos != null && !myDialogclos.isShowing()) {
                myDialogclos.show();
            }
        }
    }

    /**
     * Forced-update dialog: the positive callback opens updateURL with ACTION_VIEW and finishes
     * this screen, and the negative callback ends the process, so neither choice returns to the
     * main screen.
     */
    protected void Dialogforceup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_forceupdate, null);
        myDialogforceup = DialogUtils.createCustomDialog(this, "ورژن جدید", v, "خروج", "دانلود", false, new DialogUtils.DialogListener() {
            @Override
            public void onPositiveButton() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(updateURL));
                startActivity(intent);
                finish();
            }

            @Override
            public void onNegativeButton() {
                System.exit(0);
            }

        });
        if (myDialogforceup != null && !myDialogforceup.isShowing()) {
            myDialogforceup.show();
        }
    }

    /**
     * Optional-update dialog: the positive callback opens updateURL but leaves this screen
     * running, and the negative callback only lets the dialog close.
     */
    protected void Dialognotforceup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_notforceupdate, null);
        myDialognotforceup = DialogUtils.createCustomDialog(this, "ورژن جدید", v, "بعدا", "دانلود", false, new DialogUtils.DialogListener() {
            @Override
            public void onPositiveButton() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(updateURL));
                startActivity(intent);
            }

            @Override
            public void onNegativeButton() {
            }
        });
        if (myDialognotforceup != null && !myDialognotforceup.isShowing()) {
            myDialognotforceup.show();
        }
    }

    /**
     * Builds the price filter dialog. Its positive callback keeps the stored foods whose
     * getOneItemRealPrice lies between min and max, both ends included, and shows only their
     * categories; the negative callback restores the full list. For example, with min 50000 and
     * max 100000, a food at 80000 is kept and one at 120000 is dropped; if min is above max, the
     * list is empty.
     */
    protected void Dialogfilter() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_filter, null);
        myDialogfilter = DialogUtils.createCustomDialog(this, "فیلتر قیمت غذا", v, "حذف فیلتر", "اعمال", false, new DialogUtils.DialogListener() {
            @Override
            public void onPositiveButton() {
                // Both fields must be non-empty; text that is not a whole number, such as "12.5",
                // is caught by the NumberFormatException branch, which shows the same warning.
                if (edt_min.getText() != null && !edt_min.getText().toString().equals("") && edt_max.getText() != null && !edt_max.getText().toString().equals("")) {
                    long min, max;
                    try {
                        min = Long.parseLong(edt_min.getText().toString());
                        max = Long.parseLong(edt_max.getText().toString());
                    } catch (NumberFormatException e) {
                        Toasty.warning(MainActivity.this, "بازه ای برای فیلتر مشخص نشد", Toast.LENGTH_LONG, true).show();
                        return;
                    }
                    List<FoodModel> dbFoods = new FoodTableManager(MainActivity.this).getAllFoods();
                    List<FoodModel> filterredFoods = new ArrayList<>();
                    for (int i = 0; i < dbFoods.size(); i++) {
                        FoodModel FM = dbFoods.get(i);
                        if (FM.getOneItemRealPrice() >= min && FM.getOneItemRealPrice() <= max) {
                            filterredFoods.add(FM);
                        }
                    }
                    showCatsByFoodFilter(filterredFoods);
                } else {
                    Toasty.warning(MainActivity.this, "بازه ای برای فیلتر مشخص نشد", Toast.LENGTH_LONG, true).show();
                }
            }

            @Override
            public void onNegativeButton() {
                setCatsAndFoodsFromDB();
            }
        });
        type = Typeface.createFromAsset(getAssets(), "fonts/IRANSans.ttf");
        // The edit fields are looked up only after the dialog exists, and the positive callback
        // reads these fields, so they must be set before the dialog can be confirmed.
        edt_max = myDialogfilter.findViewById(R.id.dialogfilter_max_edt);
        edt_max.setTypeface(type);
        edt_min = myDialogfilter.findViewById(R.id.dialogfilter_min_edt);
        edt_min.setTypeface(type);
        if (myDialogfilter != null && !myDialogfilter.isShowing()) {
            myDialogfilter.show();
        }
    }

    /**
     * Returns true when the server time WEBUT lies inside any window in workTimes, with both ends
     * excluded. A window whose begin is later than its end has 24 added to its end hour. With hhmm
     * integers, 18:00 to 02:00 becomes 1800 to 2600, and a current time of 130 also gives
     * nextDayTime 2530, which falls inside. The end hour is changed in the shared object, but
     * after one shift begin is below end, so a second call does not shift it again.
     */
    public boolean checkRestaurantWorkTime() {
        int currentIntTime = UTManager.getIntTime(WEBUT);
        // A time before 10:00 is tried as itself and, plus 2400, as the small hours of a window
        // that began the day before and ends after midnight.
        int nextDayTime = currentIntTime;
        if ((String.valueOf(currentIntTime)).length() < 4) {
            nextDayTime = currentIntTime + 2400;
        }
        Log.d("MessageTime", "" + currentIntTime);
        RestaurantTimeWork rtw;
        for (int i = 0; i < workTimes.size(); i++) {
            rtw = workTimes.get(i);
            Log.d("MessageTime", "before change : " + rtw.toString() + "");
            TimeModel begin = rtw.getBegin();
            TimeModel end = rtw.getEnd();
            // Only windows that cross midnight are shifted; a window such as 11:00 to 15:00 is
            // compared as it is.
            if (begin.getIntTime() > end.getIntTime()) {
                end.setHour(String.valueOf(Integer.parseInt(end.getHour()) + 24));
            }
            Log.d("MessageTime", rtw.toString() + "");
            if ((begin.getIntTime() < currentIntTime && currentIntTime < end.getIntTime())
                    || (begin.getIntTime() < nextDayTime && nextDayTime < end.getIntTime())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts the phone number to GETRACOFPERSON and stores the user's rates and comments with a
     * local ID of 0. Parse failures skip single items, and a failed request leaves the table as it
     * was.
     */
    public void getRacOfPerson() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("PhoneNumber", theProfile.getPhoneNum());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray array = new JSONArray();
        array.put(jsonBody);

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, BASEURL + "API/GETRACOFPERSON", array, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<RateAndCommentModel> RACs = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);
                        int FoodID = object.getInt("FoodID");
                        int SaleBasketID = object.getInt("SaleBasketID");
                        double Rate = object.getDouble("Rate");
                        String Comment = object.getString("Comment");
                        String UT = object.getString("UT");
                        RACs.add(new RateAndCommentModel(0, FoodID, SaleBasketID, Rate, Comment, UT));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                new RateAndCommentTableManager(MainActivity.this).insertAll(RACs);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        MainHelper.requestQueue(this).add(request);
    }

    /**
     * Fetches the user's baskets newer than the largest stored UT and inserts them. Each basket's
     * Foods field is a JSON string that is parsed again into an array of food ID, count, discount
     * and price, and foods and addresses are stored by ID only. One malformed food entry drops
     * that whole basket, since the catch is around each basket rather than each food.
     */
    public void getSaleBaskets() {
        SaleBasketTableManager SBTM = new SaleBasketTableManager(this);
        String UT = SBTM.getBiggestUT();

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("PhoneNumber", theProfile.getPhoneNum());
            jsonBody.put("UT", UT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray array = new JSONArray();
        array.put(jsonBody);

        JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.POST, BASEURL + "API/GETSALEBASKET", array, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<SaleBasketModel> gottenSBMs = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);

                        int saleID = object.getInt("SaleID");
                        long totalPriceLong = (object.getLong("TotalPrice"));
                        long peykPrice = (object.getLong("PeykPrice"));
                        int addressID = object.getInt("AddressID");
                        boolean delivery = object.getBoolean("Delivery");
                        boolean saleStatus = object.getBoolean("SaleStatus");
                        String bankTransactionID = object.getString("BankTransactionID");
                        String time = object.getString("Time");
                        String date = object.getString("Date");
                        boolean payInThePlace = object.getBoolean("PayInThePlace");
                        String description = object.getString("Description");
                        int OffPercent = object.getInt("OffPercent");
                        String ut = object.getString("UT");

                        String foods = object.getString("Foods");
                        // Foods comes as a string holding JSON, not a nested array, so it is read
                        // with getString and parsed here; a value that is not valid JSON throws
                        // into the catch below.
                        JSONArray jsonArray = new JSONArray(foods);
                        List<BasketFood> food = new ArrayList<>();
                        for (int is = 0; is < jsonArray.length(); is++) {
                            JSONObject c = jsonArray.getJSONObject(is);
                            int CodeFood = c.getInt("FoodID");
                            int CountFood = c.getInt("Count");
                            int OffPercentFood = c.getInt("OffPercent");
                            long PriceFood = c.getLong("Price");
                            food.add(new BasketFood(new FoodModel(CodeFood), CountFood, OffPercentFood, PriceFood));
                        }
                        gottenSBMs.add(new SaleBasketModel(saleID, food, new TimeModel(time), description, new AddressModel(addressID,"","",""), delivery, payInThePlace, peykPrice, OffPercent, ut));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                SBTM.insertAll(gottenSBMs);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        MainHelper.requestQueue(this).add(arrayRequest);
    }

}
