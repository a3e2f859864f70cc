/*
 * Robolectric tests for the sign-in path: Splash routing, phone entry in Get_Number, pin checking
 * and resend timers in Conf_Number, and the details form in Get_Info, plus the profile table they
 * write to. Most tests launch one screen by Intent and drive its views through Device, then check
 * the next activity, the toasts, the requests the backend received and the rows stored in the
 * local tables. Failures are produced by changing the static MainActivity.BASEURL to a closed
 * port, a socket that never replies, or a served reply whose requested paths are recorded in
 * served. idle() advances the main looper clock so countdown timers fire without real waiting.
 */
package com.selsarix.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selsarix.myapplication.Ativities.Conf_Number;
import com.selsarix.myapplication.Ativities.GetFoodsAndCatsFT;
import com.selsarix.myapplication.Ativities.Get_Info;
import com.selsarix.myapplication.Ativities.Get_Number;
import com.selsarix.myapplication.DataModels.AddressModel;
import com.selsarix.myapplication.DataModels.CategoryModel;
import com.selsarix.myapplication.DataModels.FoodModel;
import com.selsarix.myapplication.DataModels.ProfileModel;
import com.selsarix.myapplication.DatabasePack.AddressTableManager;
import com.selsarix.myapplication.DatabasePack.DBManager;
import com.selsarix.myapplication.DatabasePack.FoodTableManager;
import com.selsarix.myapplication.DatabasePack.ProfileTableManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;

import standin.Device;

/** Splash, Get_Number, Conf_Number and Get_Info against the backend stand-in. */
public class SignInTest extends AppHarness {
    /**
     * Text of the toast shown when a request cannot connect.
     */
    private static final String NETWORK = "اتصال اینترنت خود را بررسی کنید";
    private static void idle(int seconds) {
        // Moves the Robolectric main looper clock forward and runs every task that falls due, so a
        // 61-second countdown finishes instantly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private Device getNumber(String phone) {
        // Opening Get_Number by Intent skips Splash, so no stored profile is needed.
        Device device = Device.launch(new Intent(context, Get_Number.class));
        send(device, phone);
        return device;
    }

    /** Types into the number field and presses send, with no view holding the focus. */
    private static void send(Device device, String phone) {
        TextView field = device.top().findViewById(R.id.getnum_phonenum_tv);
        // The field is looked up on the current top activity each time, so this only works while
        // Get_Number is in front.
        field.setText(phone);
        device.top().findViewById(R.id.getnum_send_btn).performClick();
    }

    private static void typePin(Device device, String pin) {
        ((TextView) device.top().findViewById(R.id.confnum_cod)).setText(pin);
    }

    @Test
    public void splashWithANamelessProfileOpensGetNumber() {
        // A stored profile with an empty name is not treated as signed in, so Splash sends the
        // user back to phone entry.
        new ProfileModel(1, "", "", "", PHONE, "1234", "0").insertIntoDatabse(context);
        Device.launch().waitFor(Get_Number.class);
    }

    @Test
    public void splashWithAProfileAndStoredFoodsOpensMainActivity() {
        signedIn("علی", "رضایی");
        // A stored food row lets Splash skip the menu download and go straight to MainActivity.
        new FoodTableManager(context).insert(new FoodModel(1, "کباب", "", 100000, 0, "", new CategoryModel(1, "", "", null, 0), 0, "", "", "20260101000000", 4.5, 0));
        MainActivity.BASEURL = "http://127.0.0.1:1/"; // so GetFoodsAndCatsFT could never open it
        Device.launch().waitFor(MainActivity.class);
    }

    @Test
    public void getNumberSendsTheNumberAndOpensConfNumberWithIt() {
        Conf_Number conf = getNumber(PHONE).waitFor(Conf_Number.class);
        assertEquals(PHONE, conf.getIntent().getStringExtra("phone"));
        assertTrue(backend.pinOf(PHONE) != null);
    }

    @Test
    public void getNumberRefusesAShortNumberAndResetsItsButton() {
        // A ten-digit number is refused locally, before any request.
        Device device = getNumber("0912123456");
        TextView button = device.top().findViewById(R.id.getnum_send_btn);
        assertEquals("شماره اشتباه است", toast());
        assertEquals("✗", button.getText().toString());
        // The cross mark is temporary; the label returns within about 2000 ms, and the next
        // assertion checks that it did.
        device.runUntil(2000, () -> button.getText().toString().equals("ارسال کد"));
        assertEquals("ارسال کد", button.getText().toString());
        // No pin was generated for the short number, so the backend never received it.
        assertNull(backend.pinOf("0912123456"));
    }

    @Test
    public void getNumberShowsItsErrors() throws IOException {
        // A reply without the expected fields produces the contact-support toast and resets the
        // button.
        MainActivity.BASEURL = serve(path -> "{}");
        Device device = getNumber(PHONE);
        TextView button = device.top().findViewById(R.id.getnum_send_btn);
        device.runUntil(3000, () -> "با پشتیبانی تماس بگیرید".equals(toast()) && button.getText().toString().equals("ارسال کد"));
        assertEquals("با پشتیبانی تماس بگیرید", toast());
        assertEquals("ارسال کد", button.getText().toString());

        MainActivity.BASEURL = "http://127.0.0.1:1/";
        send(device, PHONE);
        device.runUntil(3000, () -> NETWORK.equals(toast()));
        assertEquals(NETWORK, toast());

        // Backlog 5 on the loopback address lets the client connect while nothing reads or
        // replies, so only the client's timeout ends the request.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            MainActivity.BASEURL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            // Waits for the button label to reset from the previous attempt before sending again.
            device.runUntil(1000, () -> button.getText().toString().equals("ارسال کد"));
            send(device, PHONE);
            // Up to 12000 ms are allowed because this failure only arrives after a timeout.
            device.runUntil(12000, () -> "لطفا چند دقیقه دیگر امتحان کنید".equals(toast()));
            assertEquals("لطفا چند دقیقه دیگر امتحان کنید", toast());
        }
        assertTrue(device.top() instanceof Get_Number);
    }

    @Test
    public void confNumberWithTheRightPinForANewPhoneSavesANamelessProfileAndOpensGetInfo() {
        Device device = getNumber(PHONE);
        device.waitFor(Conf_Number.class);
        // Typing the backend's real pin moves straight to Get_Info for a phone with no registered
        // user.
        typePin(device, backend.pinOf(PHONE));
        device.waitFor(Get_Info.class);
        ProfileModel profile = new ProfileTableManager(context).getProfile();
        assertEquals(PHONE, profile.getPhoneNum());
        assertEquals("", profile.getName());
        // The profile is saved before the name is known, keeping the pin as its auth code.
        assertEquals(backend.pinOf(PHONE), profile.getAuthCode());
    }

    @Test
    public void confNumberRefusesAWrongPinAndSignsARegisteredUserIn() {
        backend.addUser(PHONE, "علی", "رضایی", "");
        Device device = getNumber(PHONE);
        Conf_Number conf = device.waitFor(Conf_Number.class);
        // Chooses whichever of 1111 and 2222 differs from the real pin, so the code is always
        // wrong.
        String wrong = backend.pinOf(PHONE).equals("1111") ? "2222" : "1111";
        typePin(device, wrong);
        device.runUntil(3000, () -> toast() != null);
        assertEquals("کد وارد شده اشتباه میباشد", toast());
        ShadowToast.reset();
        // Pressing confirm with the same wrong pin checks it again and repeats the refusal.
        conf.findViewById(R.id.confnum_vorood_btn).performClick();
        device.runUntil(3000, () -> toast() != null);
        assertEquals("کد وارد شده اشتباه میباشد", toast());

        typePin(device, backend.pinOf(PHONE));
        device.waitFor(MainActivity.class); // through GetFoodsAndCatsFT, which may open it before it is seen on top
        ProfileModel profile = new ProfileTableManager(context).getProfile();
        assertEquals("علی", profile.getName());
        assertEquals(PHONE, profile.getPhoneNum());
    }

    @Test
    public void confNumberChecksAFullPinOnceThoughConfirmIsPressedToo() throws IOException {
        // Every request gets an Ok reply whose Name is the string "null", which the screen treats
        // as a new user and so opens Get_Info.
        MainActivity.BASEURL = serve(path -> "{\"Response\":\"Ok\",\"Name\":\"null\"}");
        Device device = Device.launch(new Intent(context, Conf_Number.class).putExtra("phone", PHONE));
        View confirm = device.top().findViewById(R.id.confnum_vorood_btn);
        typePin(device, "1234");
        confirm.performClick();
        device.waitFor(Get_Info.class);
        confirm.performClick();
        device.run(300);
        // One verify request in all: typing the pin sent it, and neither confirm press, before or
        // after Get_Info opened, added another.
        assertEquals(Collections.singletonList("/API/VERIFYPINCODE"), served);
    }

    @Test
    public void confNumberOffersResendAndVoiceAfterItsCountdown() throws IOException {
        // Any request answered with a UT counts as a successful resend.
        MainActivity.BASEURL = serve(path -> "{\"UT\":\"20261217130000\"}");
        Device device = Device.launch(new Intent(context, Conf_Number.class).putExtra("phone", PHONE));
        View resend = device.top().findViewById(R.id.confnum_tryagain_btn);
        View voice = device.top().findViewById(R.id.confnum_tryagainvoice_btn);
        assertEquals(View.GONE, resend.getVisibility());
        // The resend buttons stay hidden for the first countdown and show after 61 seconds of
        // looper time.
        idle(61);
        assertEquals(View.VISIBLE, resend.getVisibility());
        assertEquals(View.VISIBLE, voice.getVisibility());

        resend.performClick();
        // The resend reply hides both buttons as INVISIBLE, and exactly one SENDPINCODE request
        // was made.
        device.runUntil(3000, () -> voice.getVisibility() == View.INVISIBLE);
        assertEquals(Collections.singletonList("/API/SENDPINCODE"), served);
        assertEquals(View.INVISIBLE, resend.getVisibility());
        idle(6);
        // Six seconds later both are GONE, so a new countdown has begun.
        assertEquals(View.GONE, resend.getVisibility());
        assertEquals(View.GONE, voice.getVisibility());
        assertEquals(1, served.size());

        idle(61);
        assertEquals(View.VISIBLE, voice.getVisibility());
        voice.performClick();
        device.run(300);
        // The voice request is not sent right away: nothing arrives within 300 ms, and a few
        // seconds of looper time must pass first.
        assertEquals(served.toString(), 1, served.size());
        idle(4);
        device.runUntil(3000, () -> served.size() == 2);
        // The reply hides the buttons; it must be in before the next countdown runs.
        device.runUntil(3000, () -> voice.getVisibility() == View.INVISIBLE);
        assertEquals("/API/SENDVOIPPINCODE", served.get(1));
        idle(2);
        // After the reply the voice button stays hidden while a new countdown starts, and no third
        // request is sent.
        assertNotEquals(View.VISIBLE, voice.getVisibility());
        assertEquals(2, served.size());
        idle(61);
        // A further 61 seconds shows it again, so each resend restarts a full countdown.
        assertEquals(View.VISIBLE, voice.getVisibility());
    }

    @Test
    public void getInfoStoresTheAddressAndTheUserThenOpensGetFoodsAndCatsFT() {
        // The user exists on the backend with empty names, as after pin confirmation for a new
        // phone.
        backend.addUser(PHONE, "", "", "");
        new ProfileModel(1, "", "", "", PHONE, "1234", "0").insertIntoDatabse(context);
        Device device = Device.launch(new Intent(context, Get_Info.class));
        fill(device, "علی رضایی", "ali@example.com", "خیابان آزادی");
        device.top().findViewById(R.id.getinfo_sabt_btn).performClick();
        device.waitFor(MainActivity.class); // through GetFoodsAndCatsFT, which may open it before it is seen on top

        JSONObject sent = backend.records("addresses").optJSONObject(0);
        AddressModel stored = new AddressTableManager(context).getAddresses().get(0);
        assertEquals("خیابان آزادی", sent.optString("Address"));
        // The address ID and UT from the backend reply are stored with the local address row.
        assertEquals(sent.optInt("AddressID"), stored.getTheID());
        assertEquals(sent.optString("UT"), stored.getUT());
        ProfileModel profile = new ProfileTableManager(context).getProfile();
        assertEquals("علی رضایی", profile.getName());
        // The full name goes unsplit into the first-name field, leaving the last name empty.
        assertEquals("", profile.getLastName());
        assertEquals("ali@example.com", profile.getEmail());
        // The auth code saved at pin confirmation stays unchanged.
        assertEquals("1234", profile.getAuthCode());
    }

    @Test
    public void getInfoIsLeftBehindOnceRegistered() throws IOException {
        new ProfileModel(1, "", "", "", PHONE, "1234", "0").insertIntoDatabse(context);
        // Only SETADDRESS and REGISTER succeed; every other path gets "{}", so the menu download
        // fails and GetFoodsAndCatsFT stays on top for the check.
        MainActivity.BASEURL = serve(path -> path.endsWith("SETADDRESS") ? "{\"UT\":\"20261217130000\",\"AddressID\":1}"
                : path.endsWith("REGISTER") ? "{\"UT\":20261217130000}" : "{}"); // the menu fails, so GetFoodsAndCatsFT stays
        Device device = Device.launch(new Intent(context, Get_Info.class));
        Activity info = device.top();
        fill(device, "علی رضایی", "ali@example.com", "خیابان آزادی");
        info.findViewById(R.id.getinfo_sabt_btn).performClick();
        device.waitFor(GetFoodsAndCatsFT.class);
        // Get_Info is destroyed rather than left in the back stack once registration succeeds.
        assertTrue(info.isDestroyed());
    }

    @Test
    public void getInfoRefusesABlankField() {
        new ProfileModel(1, "", "", "", PHONE, "1234", "0").insertIntoDatabse(context);
        Device device = Device.launch(new Intent(context, Get_Info.class));
        // Each form leaves exactly one field blank, whitespace-only or empty, to show every field
        // is checked after trimming.
        String[][] forms = {{" ", "ali@example.com", "خیابان آزادی"}, {"علی", "", "خیابان آزادی"}, {"علی", "ali@example.com", "  "}};
        for (String[] form : forms) {
            ShadowToast.reset();
            fill(device, form[0], form[1], form[2]);
            device.top().findViewById(R.id.getinfo_sabt_btn).performClick();
            device.run(300);
            assertEquals("اطلاعات خود را به صورت کامل وارد کنید", toast());
        }
        // No refused form sends an address, and the screen stays on Get_Info.
        assertEquals(0, backend.records("addresses").length());
        assertTrue(device.top() instanceof Get_Info);
    }

    private static void fill(Device device, String name, String email, String address) {
        ((TextView) device.top().findViewById(R.id.getinfo_fullname_edt)).setText(name);
        ((TextView) device.top().findViewById(R.id.getinfo_email_edt)).setText(email);
        ((TextView) device.top().findViewById(R.id.getinfo_address_edt)).setText(address);
    }

    @Test
    public void profileTableUpdatesTheRowWithTheSamePhone() {
        ProfileTableManager table = new ProfileTableManager(context);
        assertNull(table.getProfile());
        // Inserting the same phone again updates its row, so every field below comes from the
        // second insert.
        table.insert(new ProfileModel(1, "", "", "", PHONE, "1234", "0"));
        table.insert(new ProfileModel(1, "علی", "رضایی", "a@b.c", PHONE, "5678", "1"));
        ProfileModel profile = table.getProfile();
        assertEquals("علی", profile.getName());
        assertEquals("رضایی", profile.getLastName());
        assertEquals("a@b.c", profile.getEmail());
        assertEquals("5678", profile.getAuthCode());
        // A different phone adds a second row, but getProfile still returns the one for PHONE, as
        // the row count of 2 shows.
        table.insert(new ProfileModel(1, "رضا", "", "", "09350000000", "1111", "0"));
        assertEquals(PHONE, table.getProfile().getPhoneNum());
        assertEquals(2, new DBManager(context).getReadableDatabase().rawQuery("SELECT * FROM profile_table", null).getCount());
    }
}
