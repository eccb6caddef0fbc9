/*
 * Robolectric tests of stored messages, announcements, push handling, token refresh and the job
 * service, run against the stub server held by ServerTest after signIn before each test. send
 * posts a message through AccountRoutes, and readOnServer checks the server's _readBy list for it.
 * openRow, push, localBroadcasts and appInBackground drive the list screen, the messaging service,
 * in-app broadcasts and the foreground check. Each test then asserts on dialog text, the next
 * started activity, posted notifications, server state and DataManager rows.
 */
package ir.landatix.isaco;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.firebase.jobdispatcher.JobService;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ir.landatix.isaco.activities.AnnounceActivity;
import ir.landatix.isaco.activities.HomeActivity;
import ir.landatix.isaco.activities.ListsAndAmountsActivity;
import ir.landatix.isaco.activities.MessageListActivity;
import ir.landatix.isaco.activities.SplashScreen;
import ir.landatix.isaco.activities.UrlActivity;
import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.push.FCMJobService;
import ir.landatix.isaco.push.MyFirebaseMessagingService;
import stubserver.AccountRoutes;
import stubserver.HomeRoutes;

import static ir.landatix.isaco.AfterSalesSupport.CLM;
import static ir.landatix.isaco.AfterSalesSupport.MOBILE;
import static ir.landatix.isaco.AfterSalesSupport.clickDialog;
import static ir.landatix.isaco.AfterSalesSupport.dialogText;
import static ir.landatix.isaco.AfterSalesSupport.fetchMessages;
import static ir.landatix.isaco.AfterSalesSupport.next;
import static ir.landatix.isaco.AfterSalesSupport.settleUntil;
import static ir.landatix.isaco.AfterSalesSupport.start;
import static ir.landatix.isaco.AfterSalesSupport.swipeAway;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J05, J78-J83: messages, announcements and pushes. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends ServerTest {

    @Before
    public void signIn() {
        // Every test starts signed in through the shared AfterSalesSupport sign-in against this
        // test's server.
        AfterSalesSupport.signIn(server);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A message the server sends the user; returns its CpntPnt. */
    private int send(String title, String body, int type, String address) throws Exception {
        // Builds the server message addressed to CLM. CpacType picks what opening it does, as the
        // tests show: 1 shows it only, 2 opens CpacAddr as a page, 3 offers the store update, and
        // 4 opens the screen named by CpacAddr.
        return AccountRoutes.of(server).send(new JSONObject().put("Clm", CLM).put("Title", title)
                .put("Body", body).put("CpacType", type).put("CpacAddr", address));
    }

    private boolean readOnServer(int id) throws Exception {
        // Scans the server's message list for the matching CpntPnt. Returns false when no message
        // has that id.
        JSONArray messages = HomeRoutes.of(server).messages();
        for (int i = 0; i < messages.length(); i++)
            if (messages.getJSONObject(i).getInt("CpntPnt") == id)
                return messages.getJSONObject(i).getJSONArray("_readBy").toString().contains(String.valueOf(CLM));
        return false;
    }

    private static MessageListActivity messageList() {
        return start(MessageListActivity.class, MessageListActivity.createIntent(app()));
    }

    /** Taps the open button of the row showing this message. */
    private static void openRow(MessageListActivity list, int id) {
        ListView rows = list.findViewById(R.id.lv_list);
        // Index i of the adapter is matched against index i of DataManager's list, so this assumes
        // the list shows rows in the stored order.
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (DataManager.getAllNotificationMessageItem().get(i).getCpntPnt().equals(String.valueOf(id)))
                rows.getAdapter().getView(i, null, rows).findViewById(R.id.btn_open_message).performClick();
        // Gives time for the dialog to open and the mark-as-read request to reach the server,
        // which readOnServer checks right after.
        ServerTest.settle(600);
    }

    /** The host hands the messaging service a push (notification part and data). */
    private static void push(String title, String body, String... data) {
        Bundle message = new Bundle();
        // The gcm.n.* keys make up the notification part of the message, while the varargs below
        // become its data entries.
        message.putString("from", "/topics/isaco_user");
        message.putString("gcm.n.title", title);
        message.putString("gcm.n.body", body);
        // data holds key/value pairs in turn. For example ("CpntPnt","7","TimeStamp",t) gives two
        // entries, and an odd count would throw on data[i + 1].
        for (int i = 0; i < data.length; i += 2)
            message.putString(data[i], data[i + 1]);
        Intent event = new Intent(FirebaseMessagingService.MESSAGING_EVENT).setPackage(app().getPackageName());
        // The event is resolved through the manifest first, so if the service's registration for
        // MESSAGING_EVENT breaks, the assertion fails here rather than quietly skipping the push.
        ResolveInfo service = app().getPackageManager().resolveService(event, 0);
        assertEquals(MyFirebaseMessagingService.class.getName(), service.serviceInfo.name);
        // create() and then startCommand deliver the event intent the way the host would, with
        // flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, event.putExtras(message)).create().startCommand(0, 1);
        ServerTest.settle(300);
    }

    private static List<Intent> localBroadcasts(String action) {
        // The list is synchronized because the receiver adds to it while the test reads it. It is
        // returned live and filled as broadcasts arrive, so it must be registered before the push.
        List<Intent> received = Collections.synchronizedList(new ArrayList<>());
        // The receiver is never unregistered. It listens only to this action on the local
        // broadcast manager.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }

    private static void appInBackground() {
        // Replaces the running processes with a single entry for this package.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app().getPackageName(), 1, new String[]{app().getPackageName()});
        // IMPORTANCE_CACHED marks the app as not in the foreground. The background tests show the
        // service then posts a tray notification instead of broadcasting.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void j05_aTappedNotificationOpensItsMessageThroughTheSplash() throws Exception {
        // A notification tap arrives as a SplashScreen intent carrying CpntPnt, title and body.
        // The splash must pass it on to the message list, which shows the message and marks it
        // read.
        int id = send("قیمت‌های جدید", "لیست قیمت قطعات به‌روز شد.", 1, "");
        Intent tap = new Intent(app(), SplashScreen.class).putExtra("CpntPnt", String.valueOf(id))
                .putExtra("title", "قیمت‌های جدید").putExtra("body", "لیست قیمت قطعات به‌روز شد.");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, tap).setup().get();
        // Waits until the splash has started its next screen, which next then takes as the list's
        // intent.
        settleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MessageListActivity list = start(MessageListActivity.class, next(splash, MessageListActivity.class));
        ServerTest.advance(600);
        // The dialog text is the title, a blank line, then the body.
        assertEquals("قیمت‌های جدید\n\nلیست قیمت قطعات به‌روز شد.", dialogText());
        assertTrue(readOnServer(id));
        // Read status is checked both on the server and in the local DataManager row.
        assertTrue(DataManager.getNotificationMessageItem(String.valueOf(id)).isReadStatus());
        ServerTest.advance(3600);
        // next has already taken the list intent, so null here means the splash started no second
        // screen during the later wait.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(list.isFinishing());
    }

    @Test
    public void j78_storedMessagesAreListedAndASwipeDeletesOne() {
        fetchMessages();
        MessageListActivity list = messageList();
        ListView rows = list.findViewById(R.id.lv_list);
        assertEquals(2, rows.getAdapter().getCount());
        TextView firstTitle = rows.getChildAt(0).findViewById(R.id.tv_message_title);
        assertEquals("یادآوری سرویس", firstTitle.getText().toString());
        swipeAway(rows, 0);
        // The deletion shows in the adapter asynchronously, so the test waits for the count to
        // drop to 1 before checking storage.
        settleUntil(() -> rows.getAdapter().getCount() == 1);
        assertEquals(1, DataManager.getAllNotificationMessageItem().size());
        assertEquals("1", DataManager.getAllNotificationMessageItem().get(0).getCpntPnt());
    }

    @Test
    public void j79_aLinkMessageOpensItsPageAndIsMarkedSeen() throws Exception {
        // Type 2 with a server URL as the address makes a link message.
        int id = send("نظرسنجی", "در نظرسنجی خدمات شرکت کنید.", 2, server.url() + "/survey");
        fetchMessages();
        MessageListActivity list = messageList();
        openRow(list, id);
        assertEquals("نظرسنجی\n\nدر نظرسنجی خدمات شرکت کنید.", dialogText());
        assertTrue(readOnServer(id));
        // Confirming the dialog starts UrlActivity, whose extras must carry the message address.
        clickDialog(R.id.ok_button);
        Intent page = next(list, UrlActivity.class);
        assertTrue(page.getExtras().toString(), page.getExtras().toString().contains(server.url() + "/survey"));
        // A fresh list is started to read the row as stored after opening. Its date text now
        // begins with the read prefix.
        list = messageList();
        TextView date = ((ListView) list.findViewById(R.id.lv_list)).getChildAt(0).findViewById(R.id.tv_message_date);
        assertTrue(date.getText().toString(), date.getText().toString().startsWith("خوانده شده: "));
    }

    @Test
    public void j79_anUpdateMessageOpensTheStoreWhenItIsInstalled() throws Exception {
        // An update message with no store installed: the first confirm starts nothing.
        int id = send("نسخه جدید", "نسخه جدید برنامه منتشر شد.", 3, "");
        fetchMessages();
        MessageListActivity list = messageList();
        openRow(list, id);
        clickDialog(R.id.ok_button);
        assertNull(shadowOf(list).getNextStartedActivity());

        // Installing a package named com.android.vending through the shadow package manager makes
        // the store available. After that, the dialog's OK button reads R.string.update.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app().getPackageManager()).installPackage(store);
        openRow(list, id);
        assertEquals(list.getString(R.string.update), ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(R.id.ok_button)).getText().toString());
        clickDialog(R.id.ok_button);
        Intent market = shadowOf(list).getNextStartedActivity();
        assertEquals("market://details?id=ir.landatix.isaco", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
        assertTrue(list.isFinishing());
    }

    @Test
    public void j79_aScreenMessageOpensTheNamedScreenOrSaysItIsMissing() throws Exception {
        // Type 4 addresses are simple class names. One names an existing screen and the other does
        // not.
        int lists = send("لیست قیمت‌ها", "قیمت قطعات و اجرت‌ها را ببینید.", 4, "ListsAndAmountsActivity");
        int missing = send("صفحه قدیمی", "این صفحه دیگر نیست.", 4, "OldOffersActivity");
        fetchMessages();
        MessageListActivity list = messageList();
        openRow(list, lists);
        clickDialog(R.id.ok_button);
        // The started intent must open ListsAndAmountsActivity. The test starts it to make sure
        // that screen sets up.
        start(ListsAndAmountsActivity.class, next(list, ListsAndAmountsActivity.class));
        openRow(list, missing);
        clickDialog(R.id.ok_button);
        // For the missing screen the dialog text becomes the title, a blank line, and
        // page_not_found with the full name under ir.landatix.isaco.activities.
        assertEquals("صفحه قدیمی\n\n" + list.getString(R.string.page_not_found, "ir.landatix.isaco.activities.OldOffersActivity"), dialogText());
    }

    @Test
    public void j80_aRowOpensItsAnnouncementWhichOpensTheApp() {
        // Clicking the row item, not its open button, opens the announcement. Its confirm button
        // then either just closes or opens HomeActivity, depending on whether the list is still
        // alive.
        fetchMessages();
        ActivityController<MessageListActivity> controller = Robolectric.buildActivity(MessageListActivity.class,
                MessageListActivity.createIntent(app())).setup();
        ListView rows = controller.get().findViewById(R.id.lv_list);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent announce = next(controller.get(), AnnounceActivity.class);
        AnnounceActivity shown = start(AnnounceActivity.class, announce);
        assertEquals("زمان سرویس دوره‌ای خودروی شما فرا رسیده است.",
                ((TextView) shown.findViewById(R.id.body_txt)).getText().toString());
        // With the list still in front, confirm finishes the announcement and starts no screen.
        shown.findViewById(R.id.dialog_confirm_button).performClick();
        assertTrue(shown.isFinishing());
        assertNull(shadowOf(shown).getNextStartedActivity());

        // back on the list from another screen, the announcement over it: the app is in front
        controller.pause();
        // A second list instance is created, paused and destroyed while the first is resumed. This
        // checks that destroying another instance does not count as the app leaving.
        ActivityController<MessageListActivity> other = Robolectric.buildActivity(MessageListActivity.class,
                MessageListActivity.createIntent(app())).setup();
        other.pause();
        controller.resume();
        other.stop().destroy();
        controller.pause();
        // The first list is paused but not destroyed, so confirm still starts nothing.
        AnnounceActivity over = start(AnnounceActivity.class, announce);
        over.findViewById(R.id.dialog_confirm_button).performClick();
        assertNull(shadowOf(over).getNextStartedActivity());
        controller.resume();

        controller.pause().stop().destroy(); // the app left the screen: the button opens it
        AnnounceActivity again = start(AnnounceActivity.class, announce);
        again.findViewById(R.id.dialog_confirm_button).performClick();
        // Once the list is destroyed, confirm starts HomeActivity.
        next(again, HomeActivity.class);
    }

    @Test
    public void j81_aPushInTheForegroundIsBroadcastInTheApp() {
        // With no process list set, the push takes the in-app path: exactly one PUSH_NOTIFICATION
        // broadcast carrying the body as "message", and nothing in the tray.
        List<Intent> received = localBroadcasts(Statics.PUSH_NOTIFICATION);
        push("تخفیف ویژه", "۱۰٪ تخفیف خرید قطعه تا پایان هفته", "CpntPnt", "7");
        assertEquals(1, received.size());
        for (Intent broadcast : received)
            assertEquals("۱۰٪ تخفیف خرید قطعه تا پایان هفته", broadcast.getStringExtra("message"));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void j81_aPushInTheBackgroundIsShownInTheTrayAndOpensTheMessages() {
        // Background push: no in-app broadcast, and a tray notification under NOTIFICATION_ID
        // whose tap intent opens MessageListActivity with the body as "message".
        appInBackground();
        List<Intent> received = localBroadcasts(Statics.PUSH_NOTIFICATION);
        push("تخفیف ویژه", "۱۰٪ تخفیف خرید قطعه", "CpntPnt", "7", "TimeStamp", "2024-03-25 14:30:00");
        assertTrue(received.isEmpty());
        Notification shown = shadowOf(notifications()).getNotification(Statics.NOTIFICATION_ID);
        assertEquals("تخفیف ویژه", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("۱۰٪ تخفیف خرید قطعه", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The shadow PendingIntent exposes the intent it wraps, so its target and extras can be
        // checked without sending it.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MessageListActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("۱۰٪ تخفیف خرید قطعه", opens.getStringExtra("message"));
    }

    @Test
    public void j81_aPushWithAnImageShowsTheImage() {
        appInBackground();
        // An img_url data entry pointing at the stub server's image makes the service post under
        // NOTIFICATION_ID_BIG_IMAGE with a picture. No notification is posted under
        // NOTIFICATION_ID, so for one push the two IDs do not both appear.
        push("محصول جدید", "باتری جدید ۶۰ آمپر", "img_url", server.url() + "/Images/Messages/1.png");
        Notification shown = shadowOf(notifications()).getNotification(Statics.NOTIFICATION_ID_BIG_IMAGE);
        assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE));
        assertNull(shadowOf(notifications()).getNotification(Statics.NOTIFICATION_ID));
    }

    @Test
    public void j82_aRefreshedTokenIsKeptAndUploadedOnceActivated() {
        List<Intent> received = localBroadcasts(Statics.REGISTRATION_COMPLETE);
        // A NEW_TOKEN intent with a "token" extra goes to the same service as pushes. The new
        // token must be stored in Statics, uploaded for MOBILE and broadcast on
        // REGISTRATION_COMPLETE.
        Intent newToken = new Intent(FirebaseMessagingService.NEW_TOKEN).putExtra("token", "token-2");
        Robolectric.buildService(MyFirebaseMessagingService.class, newToken).create().startCommand(0, 1);
        // The upload happens asynchronously, so the test waits until the server holds the token
        // for MOBILE.
        settleUntil(() -> "token-2".equals(server.deviceToken(MOBILE)));
        assertEquals("token-2", server.deviceToken(MOBILE));
        assertEquals("token-2", Statics.getGcmRegisterId());
        assertEquals("token-2", received.get(0).getStringExtra("token"));

        Statics.setApplicationId(0); // not activated: kept, not sent
        // Start id 2 is used for the second delivery. The same intent is reused with its token
        // extra overwritten.
        Robolectric.buildService(MyFirebaseMessagingService.class, newToken.putExtra("token", "token-3")).create().startCommand(0, 2);
        ServerTest.settle(500);
        assertEquals("token-3", Statics.getGcmRegisterId());
        // The server still holds the earlier token, so with application id 0 only the local copy
        // changed.
        assertEquals("token-2", server.deviceToken(MOBILE));
    }

    @Test
    public void j83_theJobServiceHasNoWorkAndStops() {
        // The manifest must route the job dispatcher's execute action to FCMJobService. Once
        // started, the service stops itself.
        Intent execute = new Intent(JobService.ACTION_EXECUTE).setPackage(app().getPackageName());
        assertEquals(FCMJobService.class.getName(), app().getPackageManager().resolveService(execute, 0).serviceInfo.name);
        ServiceController<FCMJobService> job = Robolectric.buildService(FCMJobService.class, execute).create().startCommand(0, 1);
        assertTrue(shadowOf(job.get()).isStoppedBySelf());
    }
}
