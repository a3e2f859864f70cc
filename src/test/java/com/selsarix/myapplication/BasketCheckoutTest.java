/*
 * Exercises the basket and checkout screens on a simulated device against the local backend. It
 * checks prices, counts and totals in the basket, the order of checks at checkout, timed slots,
 * discount codes, the one-time tutorials and each kind of order reply. Most tests reach the
 * checkout through checkout(), which uses toBasket to sign in and add an address through Adds. It
 * then uses plus to put two pepperoni and one pizza in the basket from MainActivity, opens
 * Setup_delivery and waits for its loading dialog to close. The first and last tests build the
 * basket directly or call the models and the adapter without screens. The backend's records and
 * the local tables hold what was sent and stored.
 */
package com.selsarix.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.selsarix.myapplication.Adapters.Basket_Adapter;
import com.selsarix.myapplication.Ativities.Adds;
import com.selsarix.myapplication.Ativities.Basket;
import com.selsarix.myapplication.Ativities.Setup_delivery;
import com.selsarix.myapplication.DataModels.BasketFood;
import com.selsarix.myapplication.DataModels.FoodModel;
import com.selsarix.myapplication.DataModels.SaleBasketModel;
import com.selsarix.myapplication.DataModels.TimeModel;
import com.selsarix.myapplication.DatabasePack.AddressTableManager;
import com.selsarix.myapplication.DatabasePack.SaleBasketTableManager;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.IntFunction;

import standin.Device;

public class BasketCheckoutTest extends AppHarness {
    /**
     * Ids of the checkout's payment, delivery and quick-cook options, the set button, the discount
     * field with its apply button, and the total text.
     */
    private static final int SET = R.id.sd_set_btn, CASH = R.id.tvCashPayNewSetup, ONLINE = R.id.tvOnlinePayNewSetup,
            COURIER = R.id.tvPeykDeliveryNewSetup, IN_PERSON = R.id.tvInpersonDeliveryNewSetup, QUICK = R.id.tvQuickCookNewSetup,
            CODE = R.id.sd_codtakhfif_edt, APPLY = R.id.sd_emalcod_btn, TOTAL = R.id.sd_totalprice_tv;
    /**
     * Text colour of an option that is not selected; a selected option turns white.
     */
    private static final int GREY = Color.parseColor("#333333");
    private Device device;

    /**
     * Looks up an id in an Activity or in a View, so the same helpers serve both screens and list
     * rows.
     */
    private static View at(Object screen, int id) {
        return screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
    }

    private static String text(Object screen, int id) {
        return ((TextView) at(screen, id)).getText().toString();
    }

    private static int color(Object screen, int id) {
        return ((TextView) at(screen, id)).getCurrentTextColor();
    }

    private static void press(Object screen, int... ids) {
        for (int id : ids) at(screen, id).performClick();
    }

    private static void answer(String button) {
        click(dialog().getWindow().getDecorView(), button);
    }

    private static View row(View list, int position) {
        return ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A basket line for this food id at this price and percent off; the percent goes into both the
     * food and the line.
     */
    private static BasketFood chosen(int id, long price, int off, int count) {
        return new BasketFood(new FoodModel(id, "", "", price, 0, "", null, off, "", "", "", 4, 0), count, off, price);
    }

    /** The tutorial overlay on the window, or null. */
    private static TapTargetView tutorial(Activity activity) {
        // Only the decor view's direct children are searched.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof TapTargetView) return (TapTargetView) decor.getChildAt(i);
        return null;
    }

    /**
     * Waits up to 5000 ms for the latest toast to be exactly this text, for messages that come
     * after a server reply.
     */
    private static boolean says(Device on, String toast) {
        return on.runUntil(5000, () -> toast.equals(toast()));
    }

    /** Signed in with an address added in Adds (SETADDRESS), from Splash to MainActivity, then {@link #plus}. */
    private Basket toBasket(int... rows) {
        signedIn("علی", "رضایی");
        Device adds = Device.launch(new Intent(context, Adds.class));
        press(adds.top(), R.id.adds_addbtn_btn);
        ((TextView) dialog().findViewById(R.id.dialogadd_edt)).setText("خیابان آزادی");
        answer("ثبت");
        // Waits until the address reply is stored locally, so the checkout later has an address to
        // show.
        assertTrue(adds.runUntil(5000, () -> new AddressTableManager(context).getAddresses().size() == 1));
        // A second device, launched from Splash with no intent, which every later step uses.
        device = Device.launch();
        return plus(rows);
    }

    /** On MainActivity once it takes orders: plus on these rows of the first tab (pepperoni 165000 -20%, pizza 185000), the fab. */
    private Basket plus(int... rows) {
        MainActivity main = device.waitFor(MainActivity.class);
        // Waits until the fab is shown and row 1 of the first tab's menu is bound, so both rows
        // can be pressed.
        assertTrue(device.runUntil(5000, () -> {
            RecyclerView menu = main.findViewById(R.id.itemvp_recycler);
            return MainActivity.fab.getVisibility() == View.VISIBLE && menu != null && menu.findViewHolderForAdapterPosition(1) != null;
        }));
        // Each press adds one of that row's food, so pressing row 0 twice gives a count of 2.
        for (int position : rows) press(row(main.findViewById(R.id.itemvp_recycler), position), R.id.ImgPluslusItmMain);
        MainActivity.fab.performClick();
        return device.waitFor(Basket.class);
    }

    /** Checkout through the app: 2 pepperoni and a pizza in the basket, then "set delivery". */
    private Setup_delivery checkout() {
        // Rows 0, 0 and 1 give pepperoni × 2 and pizza × 1.
        press(toBasket(0, 0, 1), R.id.basket_setdelivery_btn);
        Setup_delivery checkout = device.waitFor(Setup_delivery.class);
        assertTrue(device.runUntil(5000, () -> !dialog().isShowing())); // GetPeykStatus answered
        return checkout;
    }

    @Test
    public void aBasketRowsImageIsSavedThoughAGarbageCollectionComesDuringItsDownload() throws IOException {
        signedIn("علی", "رضایی");
        CompletableFuture<Void> image = new CompletableFuture<>();
        String base = holdImages(Collections.singletonMap("/1.png", image));
        File saved = new File(context.getFilesDir(), "held1.jpg");
        // The food's image URL points at the held server path, and its local image path at the
        // file checked below.
        MainActivity.choosedFoods.add(new BasketFood(new FoodModel(1, "", "", 1000, 0, "", null, 0, base + "1.png", saved.getPath(), "", 4, 0), 1, 0, 1000));
        device = Device.launch(new Intent(context, Basket.class));
        // Waits until the request has reached the server and is being held, so the collection
        // happens while the download is still in flight.
        assertTrue(device.runUntil(5000, () -> served.contains("/1.png")));
        System.gc(); // Picasso holds the targets of its downloads weakly
        // Completing the future lets the server answer; the file must still be written after the
        // collection.
        image.complete(null);
        assertTrue(device.runUntil(5000, saved::exists));
    }

    @Test
    public void basketListsTheChosenFoodsAndPlusMinusChangeCountsAndTotal() {
        Basket basket = toBasket(0, 0, 1);
        // The first basket visit shows the tutorial overlay.
        assertNotNull(tutorial(basket));
        View pepperoni = row(at(basket, R.id.basket_recycler), 0), pizza = row(at(basket, R.id.basket_recycler), 1);
        assertEquals("پیتزا پپرونی", text(pepperoni, R.id.itemmain_name_tv));
        assertEquals("165000 تومان", text(pepperoni, R.id.itemmain_price_tv));
        // 165000 less 20 percent is 132000 per pepperoni.
        assertEquals("132000 تومان", text(pepperoni, R.id.itemmain_offprice_tv));
        assertEquals("2", text(pepperoni, R.id.LblCountItmMain));
        assertEquals(View.GONE, at(pizza, R.id.itemmain_offprice_tv).getVisibility());
        // 2 × 132000 + 185000 = 449000, grouped with commas.
        assertEquals("449,000", text(basket, R.id.basket_totalprice_tv));

        press(pizza, R.id.ImgPluslusItmMain);
        assertEquals("2", text(pizza, R.id.LblCountItmMain));
        // A second pizza adds 185000: 449000 + 185000 = 634000.
        assertEquals("634,000", text(basket, R.id.basket_totalprice_tv));
        press(pepperoni, R.id.ImgMinusItmMain, R.id.ImgMinusItmMain);
        assertEquals("0", text(pepperoni, R.id.LblCountItmMain));
        // Two minus presses take the pepperoni to 0: 634000 − 264000 = 370000, while its row stays
        // listed with count 0.
        assertEquals("370,000", text(basket, R.id.basket_totalprice_tv));

        press(basket, R.id.basket_setdelivery_btn); // drops the pepperoni
        // The checkout shows the total without grouping and with a trailing space, and only the
        // line with a nonzero count is left in choosedFoods.
        assertEquals("370000 تومان ", text(device.waitFor(Setup_delivery.class), TOTAL));
        assertEquals(1, MainActivity.choosedFoods.size());
    }

    @Test
    public void basketDescriptionWarningsAndEmptyingTheBasket() {
        Basket basket = toBasket(1);
        press(basket, R.id.basket_fab);
        // Confirming an empty description only warns and leaves the description null.
        answer("ثبت");
        assertEquals("لطفا توضیحات خود را بنویسید", toast());
        assertNull(MainActivity.MainSBM.getDescription());
        press(basket, R.id.basket_fab);
        ((TextView) dialog().findViewById(R.id.dialogtozih_edt)).setText("بدون پیاز");
        answer("ثبت");
        assertEquals("توضیحات اضافه شد", toast());
        assertEquals("بدون پیاز", MainActivity.MainSBM.getDescription());
        press(basket, R.id.basket_fab);
        // Closing the dialog instead of confirming reports the description as not added.
        answer("بستن");
        assertEquals("توضیحات اضافه نشد", toast());

        // toBasket(1) put one pizza in the basket; one minus leaves no food with a count above
        // zero, so setting delivery is refused.
        press(row(at(basket, R.id.basket_recycler), 0), R.id.ImgMinusItmMain);
        press(basket, R.id.basket_setdelivery_btn);
        assertEquals("غذایی انتخاب نشده", toast());

        // Emptying asks for confirmation first, then returns to MainActivity with no chosen foods.
        click(basket.getWindow().getDecorView(), "خالی کردن");
        answer("بله");
        device.waitFor(MainActivity.class);
        assertTrue(MainActivity.choosedFoods.isEmpty());
        // plus reuses the same device to reach the basket a second time.
        assertNull(tutorial(plus(0))); // only the first visit has it
    }

    @Test
    public void checkoutTotalsHighlightsAndTheFirstMissingChoice() {
        Setup_delivery checkout = checkout();
        assertEquals("خیابان آزادی", text(checkout, R.id.sd_defultaddress_tv));
        assertEquals("449000 تومان ", text(checkout, TOTAL));
        // Each press on set reports only the first missing choice: payment, then delivery, then
        // preparation time.
        press(checkout, SET);
        assertEquals("لطفا نحوه پرداخت را انتخاب کنید.", toast());
        press(checkout, ONLINE, SET);
        assertEquals(Color.WHITE, color(checkout, ONLINE));
        assertEquals(GREY, color(checkout, CASH));
        assertEquals("لطفا نحوه تحویل را انتخاب کنید.", toast());
        press(checkout, COURIER, SET);
        assertEquals(Color.WHITE, color(checkout, COURIER));
        // Courier delivery appends the 15000 courier price to the total text; choosing in person
        // removes it again.
        assertEquals("449000 تومان  + 15000 تومان پیک ", text(checkout, TOTAL));
        assertEquals("لطفا زمان آماده‌سازی را انتخاب کنید.", toast());
        press(checkout, IN_PERSON);
        assertEquals(GREY, color(checkout, COURIER));
        assertEquals("449000 تومان ", text(checkout, TOTAL));
    }

    @Test
    public void checkoutOpensOnlyWithACourierPriceAndTheCourierStatus() {
        // The backend reports a courier price of 15000 with courier delivery unavailable.
        backend.setCourier(15000, false);
        Setup_delivery checkout = checkout();
        // With courier delivery unavailable, its option cannot be clicked, is drawn in #cccccc,
        // and a notice is shown.
        assertFalse(at(checkout, COURIER).isClickable());
        assertEquals(Color.parseColor("#cccccc"), color(checkout, COURIER));
        assertEquals(View.VISIBLE, at(checkout, R.id.tvSendPeykNPNewSetup).getVisibility());

        MainActivity.PeykPrice = 0;
        // A courier price of 0 makes the checkout finish as soon as it is launched.
        assertTrue(Device.launch(new Intent(context, Setup_delivery.class)).top().isFinishing());
        MainActivity.PeykPrice = 15000;
        // With the base URL at port 1 the status request fails, so a connection toast shows and
        // the screen finishes.
        MainActivity.BASEURL = "http://127.0.0.1:1/";
        Device failing = Device.launch(new Intent(context, Setup_delivery.class));
        Activity failed = failing.top();
        assertTrue(says(failing, "اتصال اینترنت را بررسی کنید."));
        assertTrue(failed.isFinishing());
    }

    @Test
    public void timedOrderTakesOnlyASlotAtLeastTwentyMinutesAhead() throws Exception {
        Setup_delivery checkout = checkout();
        press(checkout, R.id.tvTimeCookNewSetup);
        assertEquals(Color.WHITE, color(checkout, R.id.tvTimeCookNewSetup));
        assertEquals(View.VISIBLE, at(checkout, R.id.time_layout).getVisibility());
        // Selects a spinner position, lets 200 ms run for its listener, and returns the basket's
        // time string; ":" means no slot is held.
        IntFunction<String> pick = position -> {
            ((Spinner) at(checkout, R.id.sd_spiner)).setSelection(position);
            device.run(200);
            return MainActivity.MainSBM.getTimeModelString();
        };
        assertEquals(":", pick.apply(3)); // 12:30 at 13:00
        // The rejected slot raises a toast and leaves no time, so set then reports that no time
        // was chosen.
        assertEquals("امکان ثبت این ساعت وجود ندارد", toast());
        press(checkout, SET);
        assertEquals("ساعتی برای سفارش زماندار مشخص نشده", toast());
        // Position 6 is a valid slot; picking it between two checks makes the next pick a change
        // of selection, so the spinner's listener runs again.
        assertEquals("14:0", pick.apply(6));
        assertEquals(":", pick.apply(4)); // 13:00 at 13:00
        // WEBUT sets the current time the slot check uses; a slot must be at least 20 minutes
        // ahead, and 13:30 is only 15 minutes after 13:15.
        MainActivity.WEBUT = "20261217131500";
        assertEquals("14:0", pick.apply(6));
        assertEquals(":", pick.apply(5)); // 13:30 at 13:15
        // At 13:10 the same 13:30 slot is exactly 20 minutes ahead, which is enough.
        MainActivity.WEBUT = "20261217131000";
        assertEquals("14:0", pick.apply(6));
        assertEquals("13:30", pick.apply(5)); // 13:30 at 13:10

        press(checkout, CASH, IN_PERSON, SET);
        device.waitFor(MainActivity.class);
        // The accepted slot is sent as the order's Time.
        assertEquals("13:30", backend.records("orders").getJSONObject(0).getString("Time"));
    }

    @Test
    public void firstCheckoutVisitRunsTheFourStepTutorialOnce() {
        Setup_delivery checkout = checkout();
        // The four tutorial targets, in the order the steps point at them.
        int[] targets = {R.id.tahvilhhozori, R.id.tahvilfowri, R.id.ersalzamandar, R.id.gotoaddress};
        for (int i = 0; i < targets.length; i++) {
            TapTargetView step = tutorial(checkout);
            assertNotNull(step);
            // Gives the current step 500 ms before it is touched.
            device.run(500);
            View target = at(checkout, targets[i]);
            int[] xy = new int[2];
            target.getLocationOnScreen(xy);
            // A down event at the centre of the target, followed by a click, counts as tapping the
            // target and moves the tutorial on.
            step.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xy[0] + target.getWidth() / 2f, xy[1] + target.getHeight() / 2f, 0));
            step.performClick();
            boolean last = i == targets.length - 1;
            // After the last step no overlay remains; before it, a new overlay must replace this
            // one.
            assertTrue(device.runUntil(3000, () -> last ? tutorial(checkout) == null : tutorial(checkout) != null && tutorial(checkout) != step));
        }
        // A second visit shows no tutorial, so the four steps run only once.
        Device again = Device.launch(new Intent(context, Setup_delivery.class));
        again.run(300);
        assertNull(tutorial(again.top()));
    }

    @Test
    public void discountCodeIsCheckedAppliedAndSentWithTheOrder() throws Exception {
        Setup_delivery checkout = checkout();
        // Applying with the field empty only warns.
        press(checkout, APPLY);
        assertEquals("کد تخفیف وارد نشده", toast());
        // Each code paired with the toast it must bring: unknown, used up and accepted.
        String[][] codes = {{"NOPE", "کد اشتباه وارد کردید."}, {"FULL30", "ظرفیت استفاده از این کد تمام شده است."},
                {"OFF10", "کد تخفیف به درستی اعمال شد."}};
        // Each code is typed, applied and waited for, since the answer comes from the server;
        // 515000 below is the basket's list price, 2 × 165000 + 185000.
        for (String[] code : codes) {
            ((TextView) at(checkout, CODE)).setText(code[0]);
            press(checkout, APPLY);
            assertTrue(says(device, code[1]));
        }
        assertEquals("463500 تومان ", text(checkout, TOTAL)); // 10% of 515000 replaces the lines' own percents
        // An accepted code locks the field and hides the apply and code layouts.
        assertNull(((TextView) at(checkout, CODE)).getKeyListener());
        assertEquals(View.GONE, at(checkout, R.id.emalcod_layout).getVisibility());
        assertEquals(View.GONE, at(checkout, R.id.codtakhfif_layout).getVisibility());

        press(checkout, CASH, IN_PERSON, QUICK, SET);
        device.waitFor(MainActivity.class);
        // The order carries the code, and the stored basket keeps its 10 percent.
        assertEquals("OFF10", backend.records("orders").getJSONObject(0).getString("DiscountCode"));
        SaleBasketModel stored = new SaleBasketTableManager(context).getAllBaskets().get(0);
        assertEquals(10, stored.getOffPercent());

        // The order emptied the basket, so an address and a food are set again for a second
        // checkout.
        MainActivity.MainSBM.setAddressModel(stored.getAddressModel());
        MainActivity.choosedFoods.add(chosen(1, 185000, 0, 1));
        Device again = Device.launch(new Intent(context, Setup_delivery.class));
        ((TextView) at(again.top(), CODE)).setText("OFF10");
        press(again.top(), APPLY);
        // The same phone cannot use the code a second time.
        assertTrue(says(again, "این کد را قبلا استفاده کردید."));
    }

    @Test
    public void cashOrderIsStoredLocallyAndEmptiesTheBasket() throws Exception {
        // Cash, courier and quick cooking, with the basket from checkout().
        press(checkout(), CASH, COURIER, QUICK, SET);
        device.waitFor(MainActivity.class);
        assertEquals("خرید شما ثبت شد", toast());
        assertTrue(MainActivity.choosedFoods.isEmpty());
        JSONObject sent = backend.records("orders").getJSONObject(0);
        // TotalPrice is the list price before the lines' percents, 2 × 165000 + 185000 = 515000,
        // and the 15000 courier price is sent separately.
        assertEquals(515000, sent.getLong("TotalPrice"));
        assertEquals(15000, sent.getLong("PeykPrice"));
        assertTrue(sent.getBoolean("PayInThePlace") && sent.getBoolean("Delivery"));
        List<SaleBasketModel> stored = new SaleBasketTableManager(context).getAllBaskets();
        assertEquals(1, stored.size());
        // The stored basket takes its id and UT from the server's reply.
        assertEquals(sent.getLong("SaleID"), stored.get(0).getTheID());
        assertEquals(sent.getString("UT"), stored.get(0).getUT());
        assertEquals(15000, stored.get(0).getPeykPrice());
        assertEquals(2, stored.get(0).getFoodModels().size());
    }

    @Test
    public void orderRepliesOtherThanAnAcceptedCashOrder() throws Exception {
        Setup_delivery checkout = checkout();
        // An online payment opens the backend's pay page for sale 1 in an outside app and stores
        // nothing locally.
        press(checkout, ONLINE, IN_PERSON, QUICK, SET);
        assertTrue(device.runUntil(5000, () -> device.external.size() == 1));
        assertEquals(Intent.ACTION_VIEW, device.external.get(0).getAction());
        assertEquals(backend.baseUrl() + "pay/1", device.external.get(0).getDataString());
        assertTrue(new SaleBasketTableManager(context).getAllBaskets().isEmpty());

        // Opening hours of 20:00 to 23:00 exclude 13:00, so the order is refused and the basket
        // keeps both lines.
        backend.setHours("20:00", "23:00");
        press(checkout, CASH, SET);
        assertTrue(says(device, "رستوران بسته است."));
        assertEquals(2, MainActivity.choosedFoods.size());

        // Once the backend reports version 2.0, the order brings up the new-version dialog
        // instead.
        backend.setVersions("2.0", "2.0");
        press(checkout, SET);
        assertTrue(device.runUntil(5000, () -> find(dialog().getWindow().getDecorView(), "ورژن جدید") != null));

        // A server that answers every path with an empty JSON object makes the order fail.
        MainActivity.BASEURL = serve(path -> "{}");
        press(checkout, SET);
        assertTrue(says(device, "خرید شما ثبت نشد"));

        MainActivity.BASEURL = backend.baseUrl();
        backend.setVersions("1.0", "1.0");
        // Base URL, versions and hours are all restored before a food the backend no longer sells
        // is added.
        backend.setHours("10:00", "23:59");
        MainActivity.choosedFoods.add(chosen(6, 12000, 0, 1)); // sold out since it was chosen
        press(checkout, SET);
        device.waitFor(MainActivity.class);
        // An unavailable food sends the user back to MainActivity and empties the whole basket.
        assertEquals("یکی از محصولات ناموجود شده، سفادش خود را از اول ثبت کنید.", toast());
        assertTrue(MainActivity.choosedFoods.isEmpty());
    }

    @Test
    public void basketPricesAndTotalsFollowTheirRules() {
        // Two pepperoni at 165000 with 20 percent off, and one pizza at 185000.
        SaleBasketModel basket = new SaleBasketModel(0, Arrays.asList(chosen(2, 165000, 20, 2), chosen(1, 185000, 0, 1)),
                new TimeModel("00:00"), "", null, false, true, 0, 0, "");
        // Without any percents: 2 × 165000 + 185000 = 515000.
        assertEquals(515000, basket.calTotalPriceKhali());
        // With the lines' percents: 2 × 132000 + 185000 = 449000.
        assertEquals(449000, basket.calTotalPriceWithoutPeyk());
        basket.setOffPercent(10);
        // A basket percent replaces the lines' percents: 515000 less 10 percent is 463500.
        assertEquals(463500, basket.calTotalPriceWithoutPeyk());
        // "00:00" is shown as the quick-delivery label; any other time is returned as written.
        assertEquals("تحویل فوری", basket.getTimeModelString());
        basket.setTimeModel(new TimeModel("14:0"));
        assertEquals("14:0", basket.getTimeModelString());
        // getIntTime reads "9:30" as 9 × 100 + 30.
        assertEquals(930, new TimeModel("9:30").getIntTime());

        TextView total = new TextView(context);
        // The adapter writes its total into the given TextView with a comma every three digits
        // from the right, and none below 1000.
        String[][] cases = {{"999", "999"}, {"1000", "1,000"}, {"123456", "123,456"}, {"1234567", "1,234,567"}};
        for (String[] c : cases) {
            // Each case uses a fresh adapter with a single line of count 1, so the total equals
            // the price.
            new Basket_Adapter(context, Arrays.asList(chosen(1, Long.parseLong(c[0]), 0, 1)), total).getTotalPriceOfChoosed();
            assertEquals(c[1], total.getText().toString());
        }
    }
}
