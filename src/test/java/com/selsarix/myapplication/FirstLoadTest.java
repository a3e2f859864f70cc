/*
 * Checks the first menu load that GetFoodsAndCatsFT runs, and the database table managers it
 * writes to. The first two tests launch the app against the test backend or a custom server and
 * wait on asynchronous loads by polling. MainActivity.BASEURL is static, so changing it between
 * steps redirects every later request the activity makes. The other tests call
 * CategoryTableManager, FoodTableManager, AddressTableManager and DBManager directly to pin down
 * three things: upsert by id, the largest-UT query, and the join that keeps only foods whose
 * category is stored.
 */
package com.selsarix.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selsarix.myapplication.Ativities.GetFoodsAndCatsFT;
import com.selsarix.myapplication.DataModels.AddressModel;
import com.selsarix.myapplication.DataModels.CategoryModel;
import com.selsarix.myapplication.DataModels.FoodModel;
import com.selsarix.myapplication.DatabasePack.AddressTableManager;
import com.selsarix.myapplication.DatabasePack.CategoryTableManager;
import com.selsarix.myapplication.DatabasePack.DBManager;
import com.selsarix.myapplication.DatabasePack.FoodTableManager;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import standin.Device;

/** GetFoodsAndCatsFT's first load against the backend stand-in, and the tables it fills. */
public class FirstLoadTest extends AppHarness {
    /**
     * One address record with id 7, served by the custom server in the retry test; the address
     * table must hold that id after the partial load.
     */
    private static final String ADDRESS = "{\"AddressID\":7,\"AddressName\":\"\",\"Address\":\"خیابان آزادی\",\"UT\":\"20261217130000\"}";

    @Test
    public void splashWithAProfileAndNoFoodsLoadsThemThroughGetFoodsAndCatsFTAndOpensMainActivity() throws IOException {
        signedIn("علی", "رضایی");
        // The address goes to the backend before launch, so the first load has exactly one address
        // to fetch and store.
        post("API/SETADDRESS", "{\"PhoneNumber\":\"" + PHONE + "\",\"AddressName\":\"\",\"Address\":\"خیابان آزادی\"}");
        // Starting from the launcher, the app finds a stored profile but an empty food table, so
        // it loads through GetFoodsAndCatsFT before MainActivity appears.
        Device device = Device.launch();
        MainActivity main = device.waitFor(MainActivity.class); // GetFoodsAndCatsFT opens it once its load ends

        // The backend's default menu has three categories and six foods; both counts must survive
        // the load unchanged.
        assertEquals(3, new CategoryTableManager(context).getAllCats(null).size());
        assertEquals(6, new FoodTableManager(context).getAllFoods().size());
        ViewPager pager = main.findViewById(R.id.vhl_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("پیتزا", pager.getAdapter().getPageTitle(0));
        // Food pages and the address sync finish asynchronously after MainActivity opens, so the
        // test polls for up to 3000 ms instead of asserting at once.
        device.runUntil(3000, () -> find(pager, "پیتزا مخصوص") != null && new AddressTableManager(context).getAddresses().size() == 1);
        assertNotNull(find(pager, "پیتزا پپرونی"));
        assertEquals("خیابان آزادی", new AddressTableManager(context).getAddresses().get(0).getAddress());
    }

    @Test
    public void getFoodsAndCatsFTShowsItsRetryPanelWhenALoadFails() throws IOException {
        signedIn("علی", "رضایی");
        // Nothing listens on port 1 of the loopback address, so every request fails fast and the
        // retry panel must appear.
        MainActivity.BASEURL = "http://127.0.0.1:1/";
        Device device = Device.launch(new Intent(context, GetFoodsAndCatsFT.class));
        Activity loading = device.top();
        View panel = device.top().findViewById(R.id.ll);
        // The panel only becomes visible after the failing requests return, so the test polls
        // before asserting.
        device.runUntil(3000, () -> panel.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("اتصال اینترنت خود را بررسی کنید", toast());

        // Categories and the address come, foods fail.
        MainActivity.BASEURL = serve(path -> path.endsWith("GETADDRESS") ? "[" + ADDRESS + "]" : path.endsWith("GETFOODS") ? "{}" : "[]");
        // Tapping retry hides the panel right away, before any reply arrives; the assertion on the
        // next line depends on that order.
        device.top().findViewById(R.id.btnTryAgainFFF).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // The test waits for both the second failure and the stored address. The address write is
        // kept even though the foods reply, an object where a list comes back elsewhere, makes the
        // load fail.
        device.runUntil(3000, () -> panel.getVisibility() == View.VISIBLE && new AddressTableManager(context).getAddresses().size() == 1);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Id 7 matches ADDRESS, which shows the address came from this server's reply.
        assertEquals(7, new AddressTableManager(context).getAddresses().get(0).getTheID());

        // Pointing back at the full backend lets the third attempt succeed and open MainActivity.
        MainActivity.BASEURL = backend.baseUrl();
        device.top().findViewById(R.id.btnTryAgainFFF).performClick();
        device.waitFor(MainActivity.class);
        assertEquals(6, new FoodTableManager(context).getAllFoods().size());
        assertTrue(loading.isDestroyed()); // back does not return to it
    }

    @Test
    public void categoryAndFoodTablesUpsertByIdAndJoin() {
        CategoryTableManager cats = new CategoryTableManager(context);
        FoodTableManager foods = new FoodTableManager(context);
        // An empty table reports the string "0" as its largest UT, for categories and foods alike.
        assertEquals("0", cats.getBiggestUT());
        assertEquals("0", foods.getBiggestUT());
        cats.insertAllCats(Arrays.asList(category(1, "پیتزا", "20240101100000", 0), category(2, "دسر", "20240101100300", 0)));
        // Category 2 comes again with a later UT and deleted set to 1, so row 2 is replaced
        // instead of a third row being added.
        cats.insert(category(2, "دسر", "20240101100500", 1));
        cats.insert(category(3, "نوشیدنی", "20240101100400", 0));
        // Food 3 points at category 9, which is never stored, so the join drops it from the menu.
        foods.insertAll(Arrays.asList(food(1, 1, 185000, "20240101110000"), food(2, 3, 15000, "20240101110100"), food(3, 9, 1000, "20240101110200")));
        // Food 1 is replaced and moves from category 1 to category 3, at 12000.
        foods.insert(food(1, 3, 12000, "20240101110300"));

        // The largest UT belongs to category 2's replacement, even though category 3 was inserted
        // after it with a smaller UT. The result is a maximum over the column, not the last write.
        assertEquals("20240101100500", cats.getBiggestUT());
        assertEquals("20240101110300", foods.getBiggestUT());
        // getAllFoods joins each food to its stored category and orders by price. Here that gives
        // 12000 (food 1), then 15000 (food 2), both in category 3.
        List<FoodModel> menu = foods.getAllFoods();
        assertEquals(2, menu.size()); // food 3's category is unknown
        assertEquals(12000, menu.get(0).getPrice());
        assertEquals("نوشیدنی", menu.get(0).getCategoryModel().getNAME());
        assertEquals(15000, menu.get(1).getPrice());
        // Passing the menu groups it by category. Deleted category 2 drops out, category 1 stays
        // with no foods, and category 3 gets both foods.
        List<CategoryModel> shown = cats.getAllCats(menu);
        assertEquals(2, shown.size());
        assertEquals("پیتزا", shown.get(0).getNAME());
        assertEquals(0, shown.get(0).getFoods().size());
        assertEquals(2, shown.get(1).getFoods().size());
    }

    @Test
    public void addressTableUpsertsById() {
        AddressTableManager table = new AddressTableManager(context);
        assertEquals("0", table.getBiggestUT());
        table.insertAll(Arrays.asList(new AddressModel(1, "", "خیابان آزادی", "20261217130000"), new AddressModel(2, "", "میدان ونک", "20261217130100")));
        // Id 1 is replaced with a new name, address and later UT; row 2 is untouched.
        table.insert(new AddressModel(1, "خانه", "خیابان انقلاب", "20261217130200"));
        List<AddressModel> all = table.getAddresses();
        assertEquals(2, all.size());
        assertEquals("خیابان انقلاب", all.get(0).getAddress());
        assertEquals("20261217130200", table.getBiggestUT());
    }

    @Test
    public void dbManagerUpgradesVersion1ByAddingMsisdelete() {
        // The database is built at version 1 with the message table lacking msisdelete, before
        // DBManager opens it.
        File file = context.getDatabasePath("resturantDB");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE message_table(msg_id INTEGER PRIMARY KEY, msgheader TEXT, msgcontent TEXT, msgfooter TEXT, msgurl TEXT, msgut TEXT, msgisread INTEGER)");
        old.execSQL("INSERT INTO message_table(msg_id, msgheader) VALUES (1, 'سلام')");
        old.setVersion(1);
        old.close();

        // Opening through DBManager runs its upgrade from version 1 to version 2.
        SQLiteDatabase db = new DBManager(context).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT msisdelete FROM message_table", null);
        assertTrue(cursor.moveToFirst());
        // The row written before the upgrade reads 0 in the added column.
        assertEquals(0, cursor.getInt(0));
        assertEquals(2, db.getVersion());
        cursor.close();
        db.close();
    }

    private static CategoryModel category(int id, String name, String ut, int deleted) {
        // The food list is null; these tests set foods separately.
        return new CategoryModel(id, name, ut, null, deleted);
    }

    private static FoodModel food(int id, int categoryId, long price, String ut) {
        // Only the id, category id, price and UT vary. The nested category carries just the id the
        // table join needs.
        return new FoodModel(id, "غذا " + id, "", price, 0, "", category(categoryId, "", "", 0), 0, "", "", ut, 4, 0);
    }
}
