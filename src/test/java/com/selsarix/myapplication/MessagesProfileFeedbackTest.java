/*
 * Robolectric tests for the messages list, the profile editor and the feedback form, driven
 * through a Device that launches activities and runs them until a condition holds or a screen is
 * on top. Screen tests start either through main(), which signs in and waits on MainActivity for
 * the message badge, or through signedInOn(), which opens one screen directly. Network failures
 * come from pointing the static MainActivity.BASEURL at a closed port, at a socket that never
 * replies, or at a served reply, set before the click it should affect. The table tests call
 * MessageTableManager directly on the shared context, with no activity.
 */
package com.selsarix.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selsarix.myapplication.Ativities.FeedbackActivity;
import com.selsarix.myapplication.Ativities.Messages;
import com.selsarix.myapplication.Ativities.Profile;
import com.selsarix.myapplication.DataModels.MessageModel;
import com.selsarix.myapplication.DataModels.ProfileModel;
import com.selsarix.myapplication.DatabasePack.MessageTableManager;
import com.selsarix.myapplication.DatabasePack.ProfileTableManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Device;

public class MessagesProfileFeedbackTest extends AppHarness {
    /**
     * Nothing is expected to listen on loopback port 1, so a request here fails at once with a
     * connection error rather than a timeout.
     */
    private static final String CLOSED = "http://127.0.0.1:1/";
    /**
     * Text of the toast the tests expect when a request cannot connect.
     */
    private static final String CHECK_CONNECTION = "اتصال اینترنت خود را بررسی کنید";

    /** Signed in, launched from Splash, on MainActivity once GETMESSAGES has set the badge. */
    private Device main() {
        signedIn("علی", "رضایی");
        Device device = Device.launch();
        device.waitFor(MainActivity.class);
        // The badge is filled asynchronously after MainActivity opens, so the test polls for up to
        // 5000 ms; two unread messages are the count the signed-in state is expected to produce.
        assertTrue(device.runUntil(5000, () -> MainActivity.message.getBadgeValue() == 2));
        return device;
    }

    private static View root(Device device) {
        // Lookups go through the decor view of whichever activity is on top, so after a screen
        // change the caller must call this again instead of reusing an older root.
        return device.top().getWindow().getDecorView();
    }

    private static String text(View root, int id) {
        // The cast means the id must name a TextView or a subclass such as EditText, otherwise a
        // ClassCastException is thrown.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(View screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    // ---- Messages ----

    @Test
    public void messagesMarksAllReadListsThemNewestFirstAndBackCloses() {
        Device device = main();
        MainActivity.message.performClick();
        Messages messages = device.waitFor(Messages.class);
        // Opening the list alone must mark every message read, before any other interaction.
        assertEquals(0, new MessageTableManager(context).newPM());
        RecyclerView list = messages.findViewById(R.id.message_recycler);
        // Child order is display order: the 2024/01/02 item comes before the 2024/01/01 one,
        // newest first.
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("تخفیف ویژه", text(first, R.id.mesitem_titel_tv));
        assertEquals("با کد OFF10 ده درصد تخفیف بگیرید.", text(first, R.id.mesitem_tozih_tv));
        assertEquals("2024/01/02", text(first, R.id.mesitem_date_tv));
        assertEquals("خوش آمدید", text(second, R.id.mesitem_titel_tv));
        assertEquals("2024/01/01", text(second, R.id.mesitem_date_tv));

        click(root(device), "بازگشت");
        device.waitFor(MainActivity.class);
        // The badge reads 0 after returning, so MainActivity recounts unread messages when it
        // comes back to the front.
        assertEquals(0, MainActivity.message.getBadgeValue());
    }

    private static MessageModel msg(int id, String ut, boolean read, boolean deleted) {
        // Header and content are derived from the id, so id 3 gives "h3" and "c3"; only id, UT and
        // the two flags vary between test rows.
        return new MessageModel(id, "h" + id, "c" + id, "f", "img/msg1.png", ut, read, deleted);
    }

    private static List<Integer> ids(List<MessageModel> list) {
        List<Integer> ids = new ArrayList<>();
        for (MessageModel m : list) ids.add(m.getTheID());
        return ids;
    }

    @Test
    public void messageTableUpsertsByIdAndListsUndeletedOnesNewestFirst() {
        MessageTableManager table = new MessageTableManager(context);
        table.insertAll(Arrays.asList(msg(1, "20240101000000", false, false), msg(2, "20240301000000", false, true),
                msg(3, "20240201000000", false, false)));
        MessageModel changed = msg(1, "20240401000000", true, false);
        changed.setHeader("new");
        // Re-inserting id 1 with a later UT, the read flag and a new header must replace the row
        // rather than add a second one.
        table.insertAll(Arrays.asList(changed, msg(4, "20231201000000", false, false)));

        List<MessageModel> all = table.getAllMessages();
        // Trace: id 2 is dropped as deleted; id 1 now has UT 20240401 and leads, then 3
        // (20240201), then 4 (20231201), so the order follows UT and not insertion order.
        assertEquals(Arrays.asList(1, 3, 4), ids(all));
        assertEquals("new", all.get(0).getHeader());
        assertTrue(all.get(0).isRead());
    }

    @Test
    public void newPmCountsUnreadRowsWithDeletedOnesUntilAllAreRead() {
        MessageTableManager table = new MessageTableManager(context);
        table.insertAll(Arrays.asList(msg(1, "20240101000000", true, false), msg(2, "20240102000000", false, true),
                msg(3, "20240103000000", false, false)));
        // Row 1 is read, row 2 is unread but deleted, row 3 is unread, so 2 shows that deleted
        // rows still count when unread.
        assertEquals(2, table.newPM());

        table.setReadForAll();
        assertEquals(0, table.newPM());
        assertTrue(table.getAllMessages().get(0).isRead());

        table.insertAll(Arrays.asList(msg(3, "20240103000000", false, false)));
        // Re-inserting id 3 as unread overwrites the read flag set by setReadForAll, bringing the
        // count back to 1.
        assertEquals(1, table.newPM());
    }

    // ---- Profile ----

    @Test
    public void profileShowsTheStoredProfileAndSavesEditedNames() throws IOException {
        Device device = main();
        // The user is added to the backend after sign-in, so the later GETUSER check can show
        // whether the saved edit kept this email.
        backend.addUser(PHONE, "علی", "رضایی", "ali@mail.test");
        click(root(device), "پروفایل");
        Profile profile = device.waitFor(Profile.class);
        View screen = root(device);
        assertEquals("علی", text(screen, R.id.profile_firstname_edt));
        assertEquals("رضایی", text(screen, R.id.profile_lastname_edt));
        assertEquals(PHONE, text(screen, R.id.profile_phonenum_edt));

        type(screen, R.id.profile_firstname_edt, "محمد");
        type(screen, R.id.profile_lastname_edt, "کریمی");
        profile.findViewById(R.id.profile_editinfo_btn).performClick();
        device.waitFor(MainActivity.class);
        // Saving returns to MainActivity, and the success toast is read after that switch.
        assertEquals("اطلاعات ثبت شد", toast());
        ProfileModel stored = new ProfileTableManager(context).getProfile();
        assertEquals("محمد", stored.getName());
        assertEquals("کریمی", stored.getLastName());
        assertEquals(PHONE, stored.getPhoneNum());
        // The backend record still carries the email, so saving new names does not clear the
        // fields the screen does not edit.
        assertTrue(post("API/GETUSER", "{\"PhoneNumber\":\"" + PHONE + "\"}").contains("\"Email\":\"ali@mail.test\""));
    }

    /** A signed-in user on this screen, opened as the side menu opens it. */
    private Device signedInOn(Class<? extends Activity> screen) {
        signedIn("علی", "رضایی");
        // Launching with an explicit Intent skips Splash and MainActivity, so the badge wait in
        // main() does not apply here.
        Device device = Device.launch(new Intent(context, screen));
        device.waitFor(screen);
        return device;
    }

    @Test
    public void profileRefusesABlankFirstOrLastName() {
        Device device = signedInOn(Profile.class);
        View screen = root(device);
        // Whitespace-only input counts as blank, so the name is trimmed before the check.
        type(screen, R.id.profile_firstname_edt, "  ");
        screen.findViewById(R.id.profile_editinfo_btn).performClick();
        assertEquals("اطلاعات خود را به صورت کامل وارد کنید", toast());

        // Clearing recorded toasts makes the next assertion see the second refusal, not the first.
        ShadowToast.reset();
        type(screen, R.id.profile_firstname_edt, "محمد");
        type(screen, R.id.profile_lastname_edt, "");
        screen.findViewById(R.id.profile_editinfo_btn).performClick();
        assertEquals("اطلاعات خود را به صورت کامل وارد کنید", toast());
        assertTrue(device.top() instanceof Profile);
        // Neither refusal reaches the local table, which still holds the signed-in name.
        assertEquals("علی", new ProfileTableManager(context).getProfile().getName());
    }

    @Test
    public void profileWarnsOnNetworkErrorAndTimeout() throws Exception {
        Device device = signedInOn(Profile.class);
        View button = device.top().findViewById(R.id.profile_editinfo_btn);
        MainActivity.BASEURL = CLOSED;
        button.performClick();
        assertTrue(device.runUntil(5000, () -> CHECK_CONNECTION.equals(toast())));

        try (ServerSocket silent = new ServerSocket(0)) { // accepts the connection, never answers
            MainActivity.BASEURL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            button.performClick();
            // A timeout takes far longer than a refused connection, so this wait allows 10000 ms
            // against 5000 above; the socket closes when the try block ends.
            assertTrue(device.runUntil(10000, () -> "لطفا چند دقیقه دیگر امتحان کنید".equals(toast())));
        }
        assertTrue(device.top() instanceof Profile);
        // Neither failure leaves the screen or changes the stored profile.
        assertEquals("علی", new ProfileTableManager(context).getProfile().getName());
    }

    // ---- Feedback ----

    @Test
    public void feedbackSendsSubjectAndMessageWithThePhoneThenThanksAndCloses() throws Exception {
        Device device = main();
        click(root(device), "انتقادات و پیشنهادات");
        FeedbackActivity feedback = device.waitFor(FeedbackActivity.class);
        // The padding spaces test that subject and message are trimmed before sending, as asserted
        // below.
        type(root(device), R.id.edtTitleFeedback, " تاخیر ");
        type(root(device), R.id.edtContentFeedback, "غذا دیر رسید ");
        Button send = feedback.findViewById(R.id.btnRegFeedback);
        send.performClick();
        // The button is disabled straight after the click, before any reply, which keeps a second
        // press from sending twice.
        assertFalse(send.isEnabled());

        device.waitFor(MainActivity.class);
        assertEquals("پیشنهاد شما با موفقیت ثبت شد.", toast());
        // Exactly one record is read back from the backend's feedback list, with the signed-in
        // phone attached.
        JSONObject sent = backend.records("feedback").getJSONObject(0);
        assertEquals(PHONE, sent.getString("PhoneNumber"));
        assertEquals("تاخیر", sent.getString("Subject"));
        assertEquals("غذا دیر رسید", sent.getString("Message"));
    }

    @Test
    public void feedbackRefusesABlankSubjectOrMessage() {
        Device device = signedInOn(FeedbackActivity.class);
        View screen = root(device);
        type(screen, R.id.edtTitleFeedback, " ");
        type(screen, R.id.edtContentFeedback, "متن");
        screen.findViewById(R.id.btnRegFeedback).performClick();
        assertEquals("موضوع و متن پیام خود را بنویسید.", toast());

        ShadowToast.reset();
        type(screen, R.id.edtTitleFeedback, "موضوع");
        type(screen, R.id.edtContentFeedback, "");
        screen.findViewById(R.id.btnRegFeedback).performClick();
        assertEquals("موضوع و متن پیام خود را بنویسید.", toast());
        // A refused form never disables the button and sends nothing to the backend.
        assertTrue(screen.findViewById(R.id.btnRegFeedback).isEnabled());
        assertEquals(0, backend.records("feedback").length());
    }

    @Test
    public void feedbackReEnablesTheButtonOnAReplyWithoutUtOrANetworkError() throws Exception {
        Device device = signedInOn(FeedbackActivity.class);
        View screen = root(device);
        type(screen, R.id.edtTitleFeedback, "موضوع");
        type(screen, R.id.edtContentFeedback, "متن");
        View send = screen.findViewById(R.id.btnRegFeedback);
        // An empty JSON object lacks the UT field, which the screen treats as a failed submission.
        MainActivity.BASEURL = serve(path -> "{}");
        send.performClick();
        // The button comes back only once the reply is handled, so the test polls instead of
        // checking right away.
        assertTrue(device.runUntil(5000, send::isEnabled));
        assertEquals("پیام شما ثبت نشد.", toast());

        MainActivity.BASEURL = CLOSED;
        send.performClick();
        // It is disabled again during the second attempt, then re-enabled by the connection error;
        // the screen stays open after both failures.
        assertFalse(send.isEnabled());
        assertTrue(device.runUntil(5000, send::isEnabled));
        assertEquals(CHECK_CONNECTION, toast());
        assertTrue(device.top() instanceof FeedbackActivity);
    }
}
