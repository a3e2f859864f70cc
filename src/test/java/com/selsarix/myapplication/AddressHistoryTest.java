/*
 * Drives the address book, the checkout's address choice, the order history and the rating dialog
 * on a simulated device against the local backend, then compares what the screens show with what
 * the backend recorded and what the app's own tables hold. Most tests start from addAddress, which
 * signs in and adds addresses through the Adds dialog, or from history, which posts two orders
 * straight to the backend and opens History from the main menu. The list helper has to run before
 * row, because a RecyclerView row has no view holder until it is bound. The last two tests call
 * the table managers and UTManager directly, with no screen.
 */
package com.selsarix.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selsarix.myapplication.Ativities.Adds;
import com.selsarix.myapplication.Ativities.History;
import com.selsarix.myapplication.Ativities.Setup_delivery;
import com.selsarix.myapplication.DataModels.AddressModel;
import com.selsarix.myapplication.DataModels.BasketFood;
import com.selsarix.myapplication.DataModels.CategoryModel;
import com.selsarix.myapplication.DataModels.FoodModel;
import com.selsarix.myapplication.DataModels.RateAndCommentModel;
import com.selsarix.myapplication.DataModels.SaleBasketModel;
import com.selsarix.myapplication.DataModels.TimeModel;
import com.selsarix.myapplication.DatabasePack.AddressTableManager;
import com.selsarix.myapplication.DatabasePack.FoodTableManager;
import com.selsarix.myapplication.DatabasePack.RateAndCommentTableManager;
import com.selsarix.myapplication.DatabasePack.SaleBasketTableManager;
import com.selsarix.myapplication.HelperPackage.UTManager;

import org.json.JSONObject;
import org.junit.Test;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

import standin.Device;

public class AddressHistoryTest extends AppHarness {
    /**
     * The device whose top activity the helpers read; each Device.launch in a test replaces it, so
     * the helpers act on the most recent launch.
     */
    private Device device;

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not bound yet, and that
     * would throw here; callers get the list through list(), which waits for the binding.
     */
    private static View row(View list, int position) {
        return ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Presses the button showing this text in the most recent dialog, so that dialog must already
     * be open.
     */
    private static void answer(String button) {
        click(dialog().getWindow().getDecorView(), button);
    }

    /**
     * Depth-first search that returns root itself when it matches, otherwise the first match among
     * its descendants in child order, or null when none matches.
     */
    private static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        // The instanceof test in the loop condition ends the loop at once for a leaf view.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The list on the top screen once it shows this many rows. */
    private View list(int id, int rows) {
        RecyclerView list = device.top().findViewById(id);
        // Waits up to 5000 ms until the adapter reports exactly rows items and the last one is
        // bound, so row can read every position from 0 to rows - 1; one item too many or too few
        // fails the assertion.
        assertTrue(device.runUntil(5000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                && list.findViewHolderForAdapterPosition(rows - 1) != null));
        return list;
    }

    /**
     * Waits for MainActivity to be on top before looking up the menu entry by its text, since the
     * entry is searched for only in that window's view tree.
     */
    private void menu(String item) {
        device.waitFor(MainActivity.class);
        click(device.top().getWindow().getDecorView(), item);
    }

    /** Signed in, Adds launched and these addresses added through its dialog (SETADDRESS). */
    private void addAddress(String... addresses) {
        // Registers PHONE's user with the backend and saves the matching profile row locally.
        signedIn("علی", "رضایی");
        device = Device.launch(new Intent(context, Adds.class));
        for (String address : addresses) addOn(address);
    }

    /**
     * Adds one address through the dialog and returns only once the local table has grown, that
     * is, once the reply to the address request has been stored.
     */
    private void addOn(String address) {
        device.top().findViewById(R.id.adds_addbtn_btn).performClick();
        ((EditText) dialog().findViewById(R.id.dialogadd_edt)).setText(address);
        answer("ثبت");
        // Counted after the confirm press; the wait below ends only when the table holds more rows
        // than this count.
        int before = new AddressTableManager(context).getAddresses().size();
        assertTrue(device.runUntil(5000, () -> new AddressTableManager(context).getAddresses().size() > before));
        // The toast is read after the row appears, so it is the one shown for this address.
        assertEquals("آدرس شما با موفقیت ثبت شد", toast());
    }

    @Test
    public void addsListsTheAddressesSyncedFromTheServerAndAddsNewOnes() throws Exception {
        addAddress("خیابان آزادی");
        new AddressTableManager(context).deleteAddress(1); // now only the stand-in has it
        // The fresh launch can list this address only by fetching it from the server, which is
        // what the assertion below checks.
        device = Device.launch(new Intent(context, Adds.class));
        assertEquals("خیابان آزادی", text(row(list(R.id.adds_recycler, 1), 0), R.id.itemadds_address_tv));

        device.top().findViewById(R.id.adds_addbtn_btn).performClick();
        // Confirming the dialog with its field left empty only raises a warning toast.
        answer("ثبت");
        assertEquals("لطفا آدرس خود را وارد کنید", toast());
        addOn("میدان انقلاب");
        // The second address the backend recorded must carry the same id and UT as the second
        // local row, so the local row takes both from the server's record.
        JSONObject sent = backend.records("addresses").getJSONObject(1);
        AddressModel stored = new AddressTableManager(context).getAddresses().get(1);
        assertEquals(sent.getInt("AddressID"), stored.getTheID());
        assertEquals(sent.getString("UT"), stored.getUT());
        // The new address is listed as the second of two rows, after the one fetched from the
        // server.
        assertEquals("میدان انقلاب", text(row(list(R.id.adds_recycler, 2), 1), R.id.itemadds_address_tv));
    }

    @Test
    public void choosingAnAddressInAddsMakesItTheCheckoutAddress() {
        addAddress("خیابان آزادی", "میدان انقلاب");
        new AddressTableManager(context).deleteAddress(2); // saved on another phone: only the stand-in has it
        MainActivity.MainSBM.setAddressModel(new AddressTableManager(context).getAddresses().get(0)); // as Basket leaves it
        // A single pizza line at 185000, so the checkout has something to order.
        MainActivity.choosedFoods.add(new BasketFood(new FoodModel(1, "", "", 185000, 0, "", null, 0, "", "", "", 4, 0), 1, 0, 185000));
        // Setup_delivery finishes at once when PeykPrice is 0 (see BasketCheckoutTest), so a
        // courier price is set before the launch.
        MainActivity.PeykPrice = 15000;
        MainActivity.WEBUT = "20261217130000";
        device = Device.launch(new Intent(context, Setup_delivery.class));
        // The decor view is kept so the address text can be read again after returning from Adds.
        View checkout = device.top().getWindow().getDecorView();
        assertEquals("خیابان آزادی", text(checkout, R.id.sd_defultaddress_tv));

        click(checkout, "انتخاب آدرس");
        // Adds is kept so its finishing state can still be checked after control has gone back to
        // the checkout.
        Activity adds = device.waitFor(Adds.class);
        View chosen = row(list(R.id.adds_recycler, 2), 1); // listed once GETADDRESS answered
        // Row 1 is the address deleted locally above, so choosing it shows that Adds hands back an
        // address known only from the server.
        chosen.findViewById(R.id.itemadds_address_tv).performClick();
        device.waitFor(Setup_delivery.class);
        // The row's view is read after Adds has finished; its check image must come from the
        // checked_icon drawable resource.
        assertEquals(R.drawable.checked_icon, shadowOf(((ImageView) chosen.findViewById(R.id.itemadds_check_imgv)).getDrawable()).getCreatedFromResId());
        assertTrue(adds.isFinishing());
        assertEquals("آدرس انتخاب شد", toast());
        assertEquals("میدان انقلاب", text(checkout, R.id.sd_defultaddress_tv));
        // The shared basket now points at address 2, and the text above changed on the same view
        // tree captured before Adds opened.
        assertEquals(2, MainActivity.MainSBM.getAddressModel().getTheID());
    }

    @Test
    public void deletingAnAddressAsksThenRemovesItOrSaysItWasNotDeleted() throws Exception {
        addAddress("خیابان آزادی");
        new AddressTableManager(context).insert(new AddressModel(99, "", "کوچه قدیمی", "20200101000000")); // unknown to the stand-in
        // Device.launch() with no intent starts from Splash, so the menu is reached the way a user
        // reaches it.
        device = Device.launch();
        menu("آدرس‌ها");
        Activity adds = device.waitFor(Adds.class);

        // Row 1 is address 99, saved after address 1; the backend does not know it, so confirming
        // brings up the failure toast and the list keeps two rows.
        row(list(R.id.adds_recycler, 2), 1).findViewById(R.id.itemadds_delete_imgv).performClick();
        answer("بله");
        assertTrue(device.runUntil(5000, () -> "آدرس حذف نشد".equals(toast())));
        row(list(R.id.adds_recycler, 2), 0).findViewById(R.id.itemadds_delete_imgv).performClick();
        // Declining must leave the backend's first address untouched; run(300) gives any request
        // time to arrive before the check.
        answer("خیر");
        device.run(300);
        assertFalse(backend.records("addresses").getJSONObject(0).getBoolean("IsDelete"));

        row(list(R.id.adds_recycler, 2), 0).findViewById(R.id.itemadds_delete_imgv).performClick();
        answer("بله");
        // A successful delete closes Adds and returns to MainActivity.
        device.waitFor(MainActivity.class);
        assertTrue(adds.isFinishing());
        assertEquals("آدرس با موفقیت حذف شد", toast());
        // The backend keeps the record at index 0 and flags it IsDelete instead of dropping it.
        assertTrue(backend.records("addresses").getJSONObject(0).getBoolean("IsDelete"));
        List<AddressModel> left = new AddressTableManager(context).getAddresses();
        assertEquals(1, left.size());
        // Only address 99 is left, so the deleted address was also removed from the local table.
        assertEquals(99, left.get(0).getTheID());
    }

    /** An order this phone placed elsewhere: SETSALEBASKET straight to the stand-in. */
    private void placedElsewhere(boolean courier, String foods) throws Exception {
        assertTrue(post("API/SETSALEBASKET", "{\"PhoneNumber\":\"" + PHONE + "\",\"PayInThePlace\":true,\"AppVersion\":\"1.0\",\"AddressID\":1,\"Delivery\":" + courier
                + ",\"PeykPrice\":" + (courier ? 15000 : 0) + ",\"Foods\":[" + foods + "]}").contains("SaleID"));
    }

    /** A courier order at 13:00 and an in-person one at 13:05 placed elsewhere; History opened from the menu. */
    private View history() throws Exception {
        addAddress("خیابان آزادی");
        device = Device.launch();
        device.waitFor(MainActivity.class);
        // Waits for the fab, which MainActivity shows once it takes orders, before any order is
        // placed.
        assertTrue(device.runUntil(5000, () -> MainActivity.fab.getVisibility() == View.VISIBLE));
        placedElsewhere(true, "{\"FoodID\":1,\"Count\":2,\"OffPercent\":0,\"Price\":185000}");
        // The backend clock moves from 13:00 to 13:05 between the two orders, so the second order
        // is the newer one and gets the later time.
        backend.setNow(LocalDateTime.of(2026, 12, 17, 13, 5));
        // Food 2 at 165000 with 20 percent off and food 3 at 95000, one of each, collected in
        // person.
        placedElsewhere(false, "{\"FoodID\":2,\"Count\":1,\"OffPercent\":20,\"Price\":165000},{\"FoodID\":3,\"Count\":1,\"OffPercent\":0,\"Price\":95000}");
        menu("سفارش‌های من");
        device.waitFor(History.class);
        return list(R.id.history_recycler, 2);
    }

    @Test
    public void historyStoresAndListsTheOrdersNewestFirst() throws Exception {
        View orders = history();
        // Opening History stored both orders in the local sale-basket table.
        assertEquals(2, new SaleBasketTableManager(context).getAllBaskets().size());
        View newest = row(orders, 0), older = row(orders, 1);
        assertEquals("2026/12/17", text(newest, R.id.item_history_date_tv));
        assertEquals("13:05", text(newest, R.id.item_history_time_tv));
        // 165000 less 20 percent is 132000; adding 95000 gives 227000, with no courier price.
        assertEquals("227000 تومان", text(newest, R.id.item_history_totalprice_tv));
        assertEquals("حضوری - نقدی", text(newest, R.id.item_history_peykandpaystatus_tv));
        assertEquals("13:00", text(older, R.id.item_history_time_tv));
        // 2 × 185000 = 370000, plus the 15000 courier price, gives 385000, so the listed total
        // includes the courier.
        assertEquals("385000 تومان", text(older, R.id.item_history_totalprice_tv));
        assertEquals("پیک - نقدی", text(older, R.id.item_history_peykandpaystatus_tv));

        View pepperoni = row(newest.findViewById(R.id.item_history_recycler), 0);
        // A food line shows the name, three spaces and the count; its price is the discounted
        // 132000 for one item.
        assertEquals("پیتزا پپرونی   1", text(pepperoni, R.id.itemofitem_foodname));
        assertEquals("132000", text(pepperoni, R.id.itemofitem_foodprice));
        // The food is not rated yet, so its rate button is visible.
        assertEquals(View.VISIBLE, pepperoni.findViewById(R.id.itemofitem_comnt_btn).getVisibility());
        assertEquals("پیتزا مخصوص   2", text(row(older.findViewById(R.id.item_history_recycler), 0), R.id.itemofitem_foodname));
    }

    @Test
    public void ratingAFoodSendsItsOrderAndHidesItsRateButton() throws Exception {
        View newest = row(history(), 0); // order 2, listed above order 1
        // Opens the rate dialog of food 2, the first line of order 2.
        row(newest.findViewById(R.id.item_history_recycler), 0).findViewById(R.id.itemofitem_comnt_btn).performClick();
        View rating = dialog().getWindow().getDecorView();
        // Four stars and a comment, then the confirm text is pressed in the same dialog.
        first(rating, RatingBar.class).setRating(4);
        first(rating, EditText.class).setText("خوشمزه بود");
        click(rating, "ثبت");
        device.waitFor(MainActivity.class);
        assertEquals("نظر شما با موفقیت ثبت شد", toast());
        // The backend's first rating record ties food 2 to sale basket 2, with rate 4 and the
        // comment typed above.
        JSONObject sent = backend.records("ratings").getJSONObject(0);
        assertEquals(2, sent.getInt("FoodID"));
        assertEquals(2, sent.getLong("SaleBasketID"));
        assertEquals(4, sent.getDouble("Rate"), 0);
        assertEquals("خوشمزه بود", sent.getString("Comment"));
        // The rating is also stored locally under basket 2.
        assertEquals(2, new RateAndCommentTableManager(context).getRatesOfBasket(2).get(0).getFoodID());

        menu("سفارش‌های من");
        device.waitFor(History.class);
        View foods = row(list(R.id.history_recycler, 2), 0).findViewById(R.id.item_history_recycler);
        // Only the rated food loses its rate button; the other line of the same order keeps it.
        assertEquals(View.GONE, row(foods, 0).findViewById(R.id.itemofitem_comnt_btn).getVisibility());
        assertEquals(View.VISIBLE, row(foods, 1).findViewById(R.id.itemofitem_comnt_btn).getVisibility());
    }

    @Test
    public void savedBasketsKeepTheirFirstFoodLinesAndNeedAStoredAddress() {
        CategoryModel pizzas = new CategoryModel(1, "", "", null, 0);
        FoodModel pizza = new FoodModel(1, "", "", 185000, 0, "", pizzas, 0, "", "", "", 4, 0);
        FoodModel pepperoni = new FoodModel(2, "", "", 165000, 0, "", pizzas, 20, "", "", "", 4, 0);
        new FoodTableManager(context).insertAll(Arrays.asList(pizza, pepperoni));
        AddressModel home = new AddressModel(1, "", "خیابان آزادی", "20261217130000");
        new AddressTableManager(context).insert(home);
        SaleBasketTableManager baskets = new SaleBasketTableManager(context);
        // "00:00" is the time the model shows as quick delivery (see
        // basketPricesAndTotalsFollowTheirRules in BasketCheckoutTest).
        TimeModel quick = new TimeModel("00:00");
        // The first basket 7 has three lines: pizza × 2, pepperoni × 0 and pizza × 5.
        baskets.insertSaleBasket(new SaleBasketModel(7, Arrays.asList(new BasketFood(pizza, 2, 0, 185000), new BasketFood(pepperoni, 0, 20, 165000),
                new BasketFood(pizza, 5, 0, 185000)), quick, "", home, false, true, 0, 0, "20261217130001"));
        // A second insert with id 7, this time by courier and with pepperoni × 3.
        baskets.insertSaleBasket(new SaleBasketModel(7, Arrays.asList(new BasketFood(pepperoni, 3, 20, 165000)), quick, "", home, true, true, 15000, 0, "20261217130002"));
        baskets.insertSaleBasket(new SaleBasketModel(8, Arrays.asList(new BasketFood(pizza, 1, 0, 185000)), quick, "", new AddressModel(2, "", "", ""), false, true, 0, 0, "20261217130003"));

        // After the three inserts one basket comes back; it has delivery true, as in the second
        // insert, and one line with count 2, the first line of the first insert.
        List<SaleBasketModel> stored = baskets.getAllBaskets();
        assertEquals(1, stored.size()); // basket 8's address is not stored
        assertTrue(stored.get(0).isDelivery());
        assertEquals("خیابان آزادی", stored.get(0).getAddressModel().getAddress());
        assertEquals(1, stored.get(0).getFoodModels().size());
        assertEquals(2, stored.get(0).getFoodModels().get(0).getCount());
    }

    @Test
    public void ratesOfABasketAndUtSlices() {
        RateAndCommentTableManager rates = new RateAndCommentTableManager(context);
        // The second argument is the food and the third the basket, as the lookups below show: the
        // rows go to baskets 1, 2 and 1.
        rates.insertAll(Arrays.asList(new RateAndCommentModel(0, 1, 1, 5, "", "1"), new RateAndCommentModel(0, 2, 2, 4, "", "2"),
                new RateAndCommentModel(0, 3, 1, 3, "", "3")));
        List<RateAndCommentModel> ofOne = rates.getRatesOfBasket(1);
        // Basket 1's two rates come back in insertion order, so the second one is food 3.
        assertEquals(2, ofOne.size());
        assertEquals(3, ofOne.get(1).getFoodID());
        // A basket with no rates gives an empty list, not null.
        assertTrue(rates.getRatesOfBasket(5).isEmpty());

        // From one UT the helpers read the date with slashes, the time as HH:mm, and the time as
        // hours × 100 + minutes, so 13:05 gives 1305.
        assertEquals("2026/12/17", UTManager.getDateFromUT("20261217130502"));
        assertEquals("13:05", UTManager.getHourWithMinuteFromUT("20261217130502"));
        assertEquals(1305, UTManager.getIntTime("20261217130502"));
        // getMounth returns the month of the current UT as two digits, zero-padded as %02d would
        // pad it.
        assertEquals(String.format("%02d", LocalDateTime.now().getMonthValue()), UTManager.getMounth(UTManager.getCurrentUT()));
    }
}
