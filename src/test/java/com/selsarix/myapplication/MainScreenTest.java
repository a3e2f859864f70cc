/*
 * Drives MainActivity and the screens it opens, end to end against the test backend. Each UI test
 * signs in, launches the app and polls the device until asynchronous replies land, because most
 * assertions depend on network results. Several tests swap the static MainActivity.BASEURL for a
 * local relay that holds back one endpoint's reply, so the order in which replies arrive can be
 * forced. The final group calls models, the adapter and MainActivity.checkRestaurantWorkTime
 * directly to fix pricing, filtering, list-shape and opening-hours rules.
 */
package com.selsarix.myapplication;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.selsarix.myapplication.Adapters.Main_Adapter;
import com.selsarix.myapplication.Ativities.*;
import com.selsarix.myapplication.DataModels.*;
import com.selsarix.myapplication.DatabasePack.*;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;
import standin.Device;

public class MainScreenTest extends AppHarness {
    private static final String SPECIAL = "پیتزا مخصوص", PEPPERONI = "پیتزا پپرونی", BURGER = "همبرگر";
    private Device device;
    /**
     * Set only by hold; stopRelay shuts it down after each test so a held thread or bound port
     * cannot outlive the test.
     */
    private HttpServer relay;

    @After
    public void stopRelay() {
        if (relay != null) relay.stop(0);
    }

    /** Signed in and on the main screen with the menu loaded and the opening hours checked. */
    private MainActivity openMain() {
        signedIn("علی", "رضایی");
        return launchMain();
    }

    private MainActivity launchMain() {
        device = Device.launch();
        MainActivity main = device.waitFor(MainActivity.class);
        // The fab becomes visible only once the opening hours have been checked and found open, so
        // this wait marks the end of that check.
        assertTrue(device.runUntil(5000, () -> MainActivity.fab.getVisibility() == View.VISIBLE));
        // A short extra run lets the other start-up replies, requested before the opening hours,
        // be handled as well.
        device.run(200); // the start-up replies asked for before the opening hours land too
        assertTrue(device.runUntil(2000, () -> find(pager(main), SPECIAL) != null));
        return main;
    }

    private static ViewPager pager(Activity main) {
        return main.findViewById(R.id.vhl_viewpager);
    }

    /** The list row (or tab) showing this text. */
    private static View row(View root, String text) {
        // The text must sit inside a RecyclerView row. The loop climbs parents until it reaches
        // the view whose parent is the RecyclerView.
        View view = find(root, text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Taps a MaterialRippleLayout: it hands its click listener to its one child. */
    private static void tap(Activity activity, int id) {
        ((ViewGroup) activity.findViewById(id)).getChildAt(0).performClick();
    }

    /** Taps the toolbar's navigation icon; returns the side menu. */
    private static View toggleMenu(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The navigation icon has no id, so every ImageButton child of the toolbar is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // The side menu is taken to be the parent of the name label.
        return (View) main.findViewById(R.id.mainmenu_name_tv).getParent();
    }

    /** What the user did on another phone: a request to the stand-in (JSON written with ' for "). */
    private void tell(String endpoint, String json) throws IOException {
        // Every apostrophe becomes a quote, so values sent this way cannot contain an apostrophe.
        post("API/" + endpoint, json.replace('\'', '"'));
    }

    /** Points the app at a relay to the stand-in that holds back the named request until released. */
    private CompletableFuture<Void> hold(String endpoint) throws IOException {
        CompletableFuture<Void> release = new CompletableFuture<>();
        // Port 0 lets the system choose a free port, which is then read back into BASEURL.
        relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The cached pool gives each exchange its own thread, so a held request does not block the
        // others.
        relay.setExecutor(Executors.newCachedThreadPool());
        relay.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Only requests whose path ends with the endpoint wait on release; join blocks until
            // the test completes the future.
            if (path.endsWith(endpoint)) release.join();
            // The leading slash is stripped, because post expects paths such as API/... .
            byte[] reply = post(path.substring(1), body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        relay.start();
        MainActivity.BASEURL = "http://127.0.0.1:" + relay.getAddress().getPort() + "/";
        return release;
    }

    /** The menu as an earlier start stored it, before the restaurant added its third category. */
    private void storeEarlierMenu() {
        // Only categories 1 and 2 are stored, so the backend's third category is unknown until
        // GETCATEGORIES answers.
        new CategoryTableManager(context).insertAllCats(Arrays.asList(new CategoryModel(1, "پیتزا", "20240101100000", null, 0),
                new CategoryModel(2, "ساندویچ", "20240101100100", null, 0)));
        new FoodTableManager(context).insertAll(Collections.singletonList(food(1, 1)));
    }

    private static MessageModel message(int id, boolean read, boolean deleted) {
        // The UT is built from the id, so single-digit ids give UTs that sort in id order.
        return new MessageModel(id, "", "", "", "", "2024010" + id + "000000", read, deleted);
    }

    private static FoodModel food(int id, int category) {
        // Every food built here shares the SPECIAL name, price and UT; only the id and category
        // differ.
        return new FoodModel(id, SPECIAL, "", 185000, 0, "", new CategoryModel(category, "", "", null, 0), 0, "", "", "20240101110000", 4.5, 0);
    }

    // ---- the jobs ----

    @Test
    public void menuShowsCategoryTabsAndTheirFoodsCheapestFirst() {
        MainActivity main = openMain();
        RecyclerView tabs = main.findViewById(R.id.tabs);
        // The backend menu has three categories, giving three tabs, with the drinks category last
        // at position 2.
        assertEquals(3, tabs.getAdapter().getItemCount());
        assertEquals(0, tabs.getChildAdapterPosition(row(tabs, "پیتزا")));
        assertEquals(2, tabs.getChildAdapterPosition(row(tabs, "نوشیدنی")));
        View pepperoni = row(pager(main), PEPPERONI);
        // Position 0 for pepperoni in its page shows the list is ordered cheapest first.
        assertEquals(0, ((RecyclerView) pepperoni.getParent()).getChildAdapterPosition(pepperoni));
        assertEquals("پپرونی تند و پنیر موزارلا", text(pepperoni, R.id.itemmain_tozih_tv));
        assertEquals("165000 تومان", text(pepperoni, R.id.itemmain_price_tv));
        // The discounted price is shown alongside the full price; a food without a discount hides
        // that view, as the special's row shows.
        assertEquals("132000 تومان", text(pepperoni, R.id.itemmain_offprice_tv));
        assertEquals(View.VISIBLE, pepperoni.findViewById(R.id.itemmain_offline).getVisibility());
        assertEquals(View.GONE, row(pager(main), SPECIAL).findViewById(R.id.itemmain_offprice_tv).getVisibility());
        // Downloaded food images are written under files/foods, which the test polls for.
        assertTrue(device.runUntil(5000, () -> new File(context.getFilesDir(), "foods/220240101110100.jpg").exists()));

        row(tabs, "نوشیدنی").performClick();
        assertEquals(2, pager(main).getCurrentItem());
        assertTrue(device.runUntil(2000, () -> find(pager(main), "دوغ محلی") != null));
        View soldOut = row(pager(main), "دوغ محلی");
        // A sold-out food reuses the discount view for the sold-out text and hides both its plus
        // button and its price layout.
        assertEquals("اتمام موجودی", text(soldOut, R.id.itemmain_offprice_tv));
        assertEquals(View.GONE, soldOut.findViewById(R.id.ImgPluslusItmMain).getVisibility());
        assertEquals(View.GONE, soldOut.findViewById(R.id.price_layout).getVisibility());
    }

    @Test
    public void aNewCategoryAnsweringAfterTheFoodsStillGetsItsTab() throws IOException {
        signedIn("علی", "رضایی");
        storeEarlierMenu();
        // Holding GETCATEGORIES makes the foods reply arrive before the categories reply.
        CompletableFuture<Void> categories = hold("GETCATEGORIES");
        device = Device.launch();
        MainActivity main = device.waitFor(MainActivity.class);
        // Four foods is the count whose categories are already stored, since the join drops foods
        // of unknown categories.
        assertTrue(device.runUntil(5000, () -> new FoodTableManager(context).getAllFoods().size() == 4));
        // Releasing categories afterwards must still add the third tab and its foods.
        categories.complete(null);
        RecyclerView tabs = main.findViewById(R.id.tabs);
        assertTrue(device.runUntil(3000, () -> tabs.getAdapter().getItemCount() == 3 && find(tabs, "نوشیدنی") != null));
        row(tabs, "نوشیدنی").performClick();
        assertTrue(device.runUntil(2000, () -> find(pager(main), "نوشابه") != null));
    }

    @Test
    public void plusAndMinusCountFoodsAndTheFabOpensTheBasket() {
        MainActivity main = openMain();
        View pepperoni = row(pager(main), PEPPERONI), special = row(pager(main), SPECIAL);
        View plus = pepperoni.findViewById(R.id.ImgPluslusItmMain), minus = pepperoni.findViewById(R.id.ImgMinusItmMain);
        plus.performClick();
        plus.performClick();
        special.findViewById(R.id.ImgPluslusItmMain).performClick();
        assertEquals("2", text(pepperoni, R.id.LblCountItmMain));
        assertEquals(2, MainActivity.choosedFoods.size());
        // The fab counts units, not entries: 2 pepperoni plus 1 special is 3.
        assertEquals(3, MainActivity.fab.getCount());
        // Three minus taps against a count of 2 stop at 0. The entries stay in choosedFoods with
        // count 0.
        for (int i = 0; i < 3; i++) minus.performClick();
        special.findViewById(R.id.ImgMinusItmMain).performClick();
        assertEquals("0", text(pepperoni, R.id.LblCountItmMain));
        assertEquals(2, MainActivity.choosedFoods.size());
        assertEquals(0, MainActivity.fab.getCount());

        // With every count at 0, the fab shows a toast instead of opening the basket and clears
        // choosedFoods.
        MainActivity.fab.performClick();
        assertEquals("غذایی انتخاب نشده", toast());
        assertTrue(MainActivity.choosedFoods.isEmpty());
        plus.performClick();
        MainActivity.fab.performClick();
        device.waitFor(Basket.class);
    }

    @Test
    public void priceFilterShowsOnlyFoodsInRangeAndRemovingItShowsAll() {
        MainActivity main = openMain();
        tap(main, R.id.main_filte_riple);
        // Applying with both bounds empty leaves the menu alone and shows a toast.
        click(dialog().getWindow().getDecorView(), "اعمال");
        assertEquals("بازه ای برای فیلتر مشخص نشد", toast());

        tap(main, R.id.main_filte_riple);
        View filter = dialog().getWindow().getDecorView();
        ((TextView) filter.findViewById(R.id.dialogfilter_min_edt)).setText("90000");
        ((TextView) filter.findViewById(R.id.dialogfilter_max_edt)).setText("140000");
        click(filter, "اعمال");
        // The range 90000 to 140000 keeps pepperoni through its 132000 discounted price, although
        // its full price is 165000. It drops the special at 185000, and the burger.
        assertTrue(device.runUntil(2000, () -> find(pager(main), PEPPERONI) != null && find(pager(main), SPECIAL) == null));
        assertNotNull(find(pager(main), "ساندویچ کباب"));
        assertNull(find(pager(main), BURGER));

        tap(main, R.id.main_filte_riple);
        click(dialog().getWindow().getDecorView(), "حذف فیلتر");
        // Removing the filter brings back both foods that were hidden.
        assertTrue(device.runUntil(2000, () -> find(pager(main), SPECIAL) != null && find(pager(main), BURGER) != null));
    }

    @Test
    public void aFoodOpensItsPageWithRatingPricesAndComments() throws IOException {
        MainActivity main = openMain();
        // Posting a rating and comment first means the food page must show both after loading from
        // the backend.
        tell("SetRateAndComment", "{'PhoneNumber':'" + PHONE + "','FoodID':4,'SaleBasketID':1,'Rate':5,'Comment':'عالی بود'}");
        row(pager(main), BURGER).performClick();
        Food_Page page = device.waitFor(Food_Page.class);
        assertEquals(BURGER, text(page, R.id.foodpage_foodname_tv));
        // 4.2 is the rating the backend reports for the burger after this rating.
        assertEquals("4.2", text(page, R.id.foodpage_rate_tv));
        assertEquals(4.2f, ((MaterialRatingBar) page.findViewById(R.id.foodpage_rateview)).getRating(), 0.1f);
        assertEquals("85000 تومان", text(page, R.id.foodpage_price_tv));
        assertEquals(View.GONE, page.findViewById(R.id.foodpage_offprice_tv).getVisibility());
        assertTrue(device.runUntil(3000, () -> find(page.findViewById(R.id.foodpage_recycler), "عالی بود") != null));
        // The comment carries the signed-in profile's full name.
        assertNotNull(find(page.findViewById(R.id.foodpage_recycler), "علی رضایی"));

        page.onBackPressed();
        device.waitFor(MainActivity.class);
        // Back returns to the same MainActivity instance, and the test waits for its pager to show
        // foods again.
        assertTrue(device.runUntil(2000, () -> find(pager(main), PEPPERONI) != null));
        row(pager(main), PEPPERONI).performClick();
        Food_Page discounted = device.waitFor(Food_Page.class);
        assertEquals("165000 تومان", text(discounted, R.id.foodpage_price_tv));
        // A discounted food shows both prices on its page, unlike the burger.
        assertEquals("132000 تومان", text(discounted, R.id.foodpage_offprice_tv));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aReusedRowShowsOnlyItsNewFoodsImageAndEveryDownloadIsSaved() throws IOException {
        MainActivity main = openMain();
        Map<String, CompletableFuture<Void>> held = new ConcurrentHashMap<>();
        held.put("/1.png", new CompletableFuture<>());
        held.put("/2.png", new CompletableFuture<>());
        String base = holdImages(held);
        String dir = context.getFilesDir() + "/foods/";
        // Each food names its own image URL and a separate file path where its download is saved.
        FoodModel first = new FoodModel(1, SPECIAL, "", 185000, 0, "", null, 0, base + "1.png", dir + "held1.jpg", "", 0, 0);
        FoodModel second = new FoodModel(2, BURGER, "", 95000, 0, "", null, 0, base + "2.png", dir + "held2.jpg", "", 0, 0);
        RecyclerView.Adapter adapter = new Main_Adapter(main, Arrays.asList(first, second));
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(main), 0);
        ImageView image = holder.itemView.findViewById(R.id.itemmain_foodimg_imgv);
        // Binding position 0 and then position 1 to the same holder starts both downloads for one
        // image view.
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1); // scrolled: the row now shows the second food
        System.gc(); // Picasso holds the targets of its downloads weakly
        // The second food's image is released first, so it fills the view before the first food's
        // download finishes.
        held.get("/2.png").complete(null);
        assertTrue(device.runUntil(5000, () -> new File(second.getImageURI()).exists()));
        Drawable shown = image.getDrawable();
        held.get("/1.png").complete(null);
        assertTrue(device.runUntil(5000, () -> new File(first.getImageURI()).exists()));
        // The first food's late download is still saved to its file but must not replace the image
        // the reused row shows.
        assertSame(shown, image.getDrawable());
    }

    @Test
    public void bannerShowsAndStoresTheAds() {
        MainActivity main = openMain();
        ViewGroup banner = main.findViewById(R.id.main_banner);
        // The ads sync stores two ads, whose image addresses are full URLs on the backend.
        assertTrue(device.runUntil(3000, () -> new AddsTableManager(context).getAllAdds().size() == 2));
        assertEquals(backend.baseUrl() + "img/ad1.png", new AddsTableManager(context).getAllAdds().get(0).getImageAddress());
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner's first child is the horizontal list of ads.
        RecyclerView strip = (RecyclerView) banner.getChildAt(0);
        assertEquals(2, strip.getAdapter().getItemCount());
        assertTrue(device.runUntil(3000, () -> ((ImageView) strip.getChildAt(0).findViewById(R.id.itembanner_imgv)).getDrawable() != null));
    }

    @Test
    public void messagesBadgeCountsUnreadMessagesAndOpensMessages() {
        new MessageTableManager(context).insertAll(Arrays.asList(message(1, false, false), message(9, false, false))); // 1 stays unread
        openMain();
        // The badge reaches 2 once start-up has run, and the sync adds no messages, as the stored
        // count confirms.
        assertTrue(device.runUntil(3000, () -> MainActivity.message.getBadgeValue() == 2));
        assertEquals(2, new MessageTableManager(context).getAllMessages().size());

        MainActivity.message.performClick();
        Messages messages = device.waitFor(Messages.class);
        assertEquals(2, ((RecyclerView) messages.findViewById(R.id.message_recycler)).getAdapter().getItemCount());
        tap(messages, R.id.message_back_rv);
        device.waitFor(MainActivity.class);
        // Opening Messages and coming back resets the badge to 0.
        assertEquals(0, MainActivity.message.getBadgeValue());
    }

    @Test
    public void closedRestaurantHidesTheFabAndShowsTheClosedDialogOnce() {
        // An opening window that the test clock falls outside makes the restaurant closed at
        // launch.
        backend.setHours("14:00", "23:00");
        signedIn("علی", "رضایی");
        device = Device.launch();
        device.waitFor(MainActivity.class);
        assertTrue(device.runUntil(5000, () -> dialog() != null && dialog().isShowing()));
        assertEquals(View.GONE, MainActivity.fab.getVisibility());
        View closed = dialog().getWindow().getDecorView();
        assertNotNull(find(closed, "خروج"));
        // Choosing to view the menu closes the dialog but leaves the fab hidden.
        click(closed, "مشاهده منو");
        assertFalse(dialog().isShowing());

        MainActivity.message.performClick();
        device.waitFor(Messages.class).onBackPressed();
        device.waitFor(MainActivity.class);
        // After returning from Messages, the test waits until the opening hours are loaded again.
        assertTrue(device.runUntil(3000, () -> !MainActivity.workTimes.isEmpty()));
        // Even then, only one dialog has ever been shown, so the closed dialog is not repeated.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(View.GONE, MainActivity.fab.getVisibility());
    }

    @Test
    public void belowTheMinimumVersionForcesTheUpdateAndHidesTheFab() throws IOException {
        backend.setVersions("2.0", "1.5");
        // Holding the version check until the main screen is fully up shows that a late reply
        // still hides the fab that was already visible.
        CompletableFuture<Void> version = hold("CHECKAPPVERSION");
        MainActivity main = openMain();
        version.complete(null);
        assertTrue(device.runUntil(3000, () -> dialog() != null));
        assertEquals(View.GONE, MainActivity.fab.getVisibility());
        assertNotNull(find(dialog().getWindow().getDecorView(), "خروج"));
        click(dialog().getWindow().getDecorView(), "دانلود");
        device.run(100);
        assertEquals(Intent.ACTION_VIEW, device.external.get(0).getAction());
        // Download opens the backend's download page with ACTION_VIEW, and on a forced update
        // MainActivity finishes.
        assertEquals(backend.baseUrl() + "download/index", device.external.get(0).getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void belowTheLatestVersionOffersTheUpdate() {
        backend.setVersions("1.5", "1.0");
        MainActivity main = openMain();
        assertTrue(device.runUntil(3000, () -> dialog() != null));
        // A merely outdated version offers a later button instead of exit. Download still opens
        // the page but keeps MainActivity and the fab.
        assertNotNull(find(dialog().getWindow().getDecorView(), "بعدا"));
        click(dialog().getWindow().getDecorView(), "دانلود");
        device.run(100);
        assertEquals(backend.baseUrl() + "download/index", device.external.get(0).getDataString());
        assertFalse(main.isFinishing());
        assertEquals(View.VISIBLE, MainActivity.fab.getVisibility());
    }

    @Test
    public void sideMenuShowsTheNameOpensScreensSharesAndLogsOut() {
        signedIn("علی", "رضایی");
        // The backend profile is renamed after sign-in, so the side menu starts with the stored
        // name.
        backend.addUser(PHONE, "رضا", "احمدی", "");
        MainActivity main = launchMain();
        assertEquals("علی رضایی", text(main, R.id.mainmenu_name_tv));
        assertEquals(View.VISIBLE, toggleMenu(main).getVisibility());

        Class<?>[] screens = {Profile.class, Adds.class, History.class, FeedbackActivity.class};
        int[] items = {R.id.mainmenu_user_rv, R.id.mainmenu_adds_rv, R.id.mainmenu_history_rv, R.id.mainmenu_feedback_rv};
        // Each menu item opens its screen, then back returns to MainActivity. screens and items
        // must stay in the same order.
        for (int i = 0; i < items.length; i++) {
            tap(main, items[i]);
            device.waitFor(screens[i].asSubclass(Activity.class)).onBackPressed();
            device.waitFor(MainActivity.class);
        }
        // After these round trips, the new name has reached both the header and the stored
        // profile.
        assertEquals("رضا احمدی", text(main, R.id.mainmenu_name_tv));
        assertEquals("رضا", new ProfileTableManager(context).getProfile().getName());

        tap(main, R.id.mainmenu_share_rv);
        device.run(100);
        // Share starts a chooser that wraps a SEND intent whose text holds the download link.
        Intent share = device.external.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, device.external.get(0).getAction());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://food-app.example/download/index"));

        tap(main, R.id.mainmenu_logout_rv);
        device.waitFor(Get_Number.class);
        assertNull(new ProfileTableManager(context).getProfile());
        // Logging out removes the profile but keeps the stored menu.
        assertTrue(new FoodTableManager(context).isAnyThingInserted());
    }

    @Test
    public void backClosesTheMenuThenLeavesOnASecondQuickPress() {
        MainActivity main = openMain();
        View menu = toggleMenu(main);
        main.onBackPressed();
        // The first back only hides the open side menu, with no toast.
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertNull(toast());

        main.onBackPressed();
        assertEquals("برای خروج، بازگشت را دوباره بزنید", toast());
        // Waiting 1600 ms lets the first press expire, so the next press only starts a new window.
        // The press right after it finishes the activity.
        device.run(1600);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void startUpSyncsAreStoredAndTheLastAddressIsTheOrders() throws IOException {
        tell("SETADDRESS", "{'PhoneNumber':'" + PHONE + "','Address':'خیابان آزادی'}");
        tell("SETADDRESS", "{'PhoneNumber':'" + PHONE + "','Address':'خیابان انقلاب'}");
        tell("SETSALEBASKET", "{'PhoneNumber':'" + PHONE + "','AddressID':2,'PayInThePlace':true,'AppVersion':'1.0','Foods':[{'FoodID':3,'Count':1}]}");
        tell("SetRateAndComment", "{'PhoneNumber':'" + PHONE + "','FoodID':3,'SaleBasketID':1,'Rate':4,'Comment':''}");
        MainActivity main = openMain();
        // Baskets, rates and the delivery price of 15000 arrive in separate start-up replies, so
        // all three are polled together.
        assertTrue(device.runUntil(3000, () -> new RateAndCommentTableManager(context).getAllRates().size() == 1
                && new SaleBasketTableManager(context).getAllBaskets().size() == 1 && MainActivity.PeykPrice == 15000));
        assertEquals(2, new AddressTableManager(context).getAddresses().size());

        row(pager(main), SPECIAL).findViewById(R.id.ImgPluslusItmMain).performClick();
        MainActivity.fab.performClick();
        device.waitFor(Basket.class);
        // The basket takes the most recently added address as its delivery address.
        assertEquals("خیابان انقلاب", MainActivity.MainSBM.getAddressModel().getAddress());
    }

    @Test
    public void theTapTargetOverMessagesShowsOnTheFirstRunOnly() {
        assertTrue(hasTapTarget(openMain()));
        device = Device.launch();
        MainActivity again = device.waitFor(MainActivity.class);
        device.run(300);
        // The first-run flag is stored, so a second launch shows no tap target.
        assertFalse(hasTapTarget(again));
    }

    private static boolean hasTapTarget(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) if (decor.getChildAt(i) instanceof TapTargetView) return true;
        return false;
    }

    // ---- the rules ----

    @Test
    public void pricesTruncateThePercentPerItemAndOverTheCount() {
        // Price 999, count 3, discount 15. One item loses 149 (the 149.85 is truncated), giving
        // 850. The total takes the discount on 2997, 449 after truncation, giving 2548 rather than
        // 3 × 850 = 2550.
        FoodModel food = new FoodModel(1, "", "", 999, 3, "", null, 15, "", "", "", 0, 0);
        assertEquals(850, food.getOneItemRealPrice());
        assertEquals(2548, food.getTotalRealPrice());
        // BasketFood gives the same results from its own count, percent and price fields.
        BasketFood line = new BasketFood(food, 3, 15, 999);
        assertEquals(850, line.getOneItemRealPrice());
        assertEquals(2548, line.getTotalRealPrice());
    }

    @Test
    public void aCategoryKeepsOnlyItsOwnFoods() {
        // Only foods whose category id matches are kept, in their given order, so foods 1 and 3
        // remain.
        CategoryModel pizza = new CategoryModel(1, "پیتزا", "", Arrays.asList(food(1, 1), food(2, 2), food(3, 1)), 0);
        assertEquals(2, pizza.getFoods().size());
        assertEquals(3, pizza.getFoods().get(1).getTheID());
        // Setting null leaves the kept list as it was.
        pizza.setFoods(null);
        assertEquals(2, pizza.getFoods().size());
    }

    @Test
    public void theMenuListEndsWithAFooterAndKeepsOneEntryPerFood() {
        // A null list gives no rows at all, while an empty list still gives the footer row.
        assertEquals(0, new Main_Adapter(context, null).getItemCount());
        assertEquals(1, new Main_Adapter(context, new ArrayList<>()).getItemCount());
        Main_Adapter two = new Main_Adapter(context, Arrays.asList(food(1, 1), food(2, 1)));
        assertEquals(3, two.getItemCount());
        assertEquals(0, two.getItemViewType(1));
        // View type 0 marks a food row and type 1 the footer at the last position.
        assertEquals(1, two.getItemViewType(2));

        two.addFoodToChoosedList(new BasketFood(food(1, 1), 1, 0, 1));
        two.addFoodToChoosedList(new BasketFood(food(2, 1), 1, 0, 1));
        // Adding food 1 again replaces its entry: choosedFoods keeps two entries, and food 1, now
        // with count 3, moves to the end.
        two.addFoodToChoosedList(new BasketFood(food(1, 1), 3, 0, 1));
        assertEquals(2, MainActivity.choosedFoods.size());
        assertEquals(1, MainActivity.choosedFoods.get(1).getFoodModel().getTheID());
        assertEquals(3, MainActivity.choosedFoods.get(1).getCount());
    }

    @Test
    public void workTimeMatchesAWindowIncludingOnePastMidnight() {
        MainActivity main = new MainActivity();
        // workTimes is static, so windows added here stay for the rest of this test.
        MainActivity.workTimes.add(new RestaurantTimeWork(new TimeModel("10:00"), new TimeModel("15:00")));
        MainActivity.WEBUT = "20261217130000";
        // Inside the 10:00 to 15:00 window the restaurant is open at 13:00 and closed at 16:00.
        assertTrue(main.checkRestaurantWorkTime());
        MainActivity.WEBUT = "20261217160000";
        assertFalse(main.checkRestaurantWorkTime());
        MainActivity.workTimes.set(0, new RestaurantTimeWork(new TimeModel("08:00"), new TimeModel("15:00")));
        MainActivity.WEBUT = "20261217093000";
        assertTrue(main.checkRestaurantWorkTime());
        // An 18:00 to 02:00 window crosses midnight and matches both 23:00 and 01:30 the next
        // morning. At 03:00 no window matches.
        MainActivity.workTimes.add(new RestaurantTimeWork(new TimeModel("18:00"), new TimeModel("02:00")));
        MainActivity.WEBUT = "20261217230000";
        assertTrue(main.checkRestaurantWorkTime());
        MainActivity.WEBUT = "20261218013000";
        assertTrue(main.checkRestaurantWorkTime());
        MainActivity.WEBUT = "20261218030000";
        assertFalse(main.checkRestaurantWorkTime());
    }

    @Test
    public void eachFirstRunFlagIsTrueOnceAndStored() {
        // Fresh instances still return false after the first call, so each flag is stored, not
        // kept in memory.
        assertTrue(new CheckFirstModel(context).mainFirstTime(context));
        assertFalse(new CheckFirstModel(context).mainFirstTime(context));
        CheckFirstModel flags = new CheckFirstModel(context);
        assertTrue(flags.basketFirstTime(context));
        assertFalse(flags.basketFirstTime(context));
        assertTrue(new CheckFirstModel(context).setupFirstTime(context));
        assertFalse(new CheckFirstModel(context).setupFirstTime(context));
        // Each flag is separate, and the basket flag was already used above.
        assertFalse(new CheckFirstModel(context).basketFirstTime(context));
    }
}
