/*
 * Drives the app's home screen: nine service tiles, a news banner that pages itself, a right-side
 * navigation drawer with an unread-message badge, and one-time guided tours over these views.
 * onCreate wires every listener, builds the drawer rows from resource arrays and starts a Timer
 * that pages the banner. Each onResume registers the activity with MyApplication, refreshes the
 * badge, and one second later starts a chain of ApiRequest calls. The chain runs news, then score,
 * then the plate list with the support phone, then the profile when DataManager holds none. Each
 * step is started from the previous request's onComplete, so the order is fixed. Drawer row 2 and
 * the later agent choice meet in onActivityResult, which keeps the chosen vehicle between the two
 * results.
 */
package ir.landatix.isaco.activities;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import shared.app.core.dialogs.InfoDialog;
import shared.app.core.dialogs.MessageDialog;
import shared.app.core.network.ApiRequest;
import shared.app.core.network.UnreadCountRequest;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.adapters.BannerPagerAdapter;
import ir.landatix.isaco.adapters.DrawerListAdapter;
import ir.landatix.isaco.app.MyApplication;
import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.PlateItem;
import ir.landatix.isaco.models.RowItem;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.models.agent.Agent;
import ir.landatix.isaco.models.home.News;
import ir.landatix.isaco.models.profile.Profile;
import ir.landatix.isaco.models.vehicle.Vehicle;
import ir.landatix.isaco.services.ReminderService;
import ir.landatix.isaco.services.ShareAppReceiver;
import ir.landatix.isaco.views.ViewThrottle;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends MasActivity {


    /**
     * The nine home tiles in layout order: ids rl_container_item_1 to _9 go to indexes 0 to 8.
     * onCreate fills every slot before attaching listeners, so the size must match the number of
     * tile ids.
     */
    private LinearLayout[] itemContainers = new LinearLayout[9];

    private TextView scoreText;
    private ViewPager bannerPager;

    /**
     * Backing list for the banner. fetchNews clears and refills this same object, then notifies
     * bannerAdapter, which was built from it, and the paging runnable reads its size. For that
     * reason the field is never reassigned.
     */
    private ArrayList<News> news = new ArrayList<>();

    private BannerPagerAdapter bannerAdapter;
    private LinearLayout menuItemsContainer;
    private FloatingActionButton chatFab;

    private ListView drawerList;
    private DrawerLayout drawerLayout;
    private View menuDot;

    private Profile profile;
    /**
     * Default dial number, kept until loadPlateList replaces it with the first entry of the
     * server's Phone array. The support label's click listener reads it at click time, so a later
     * update applies without rebinding.
     */
    private String supportPhone = "02100000000";

    /**
     * Holds the vehicle picked under request code 4 until the agent result under request code 107
     * arrives. Both are then passed to WageListActivity. It is not kept in saved instance state,
     * so it starts null in a recreated activity.
     */
    private Vehicle selectedVehicle;

    /**
     * Set from MyApplication.getInstance in onCreate. onResume uses it to register this activity
     * as current, and onDestroy uses it to unregister.
     */
    protected MyApplication app2;

    /**
     * Counter for the banner runnable that only grows. Taking it modulo the current news count
     * gives the page, so it needs no reset when the list size changes.
     */
    private int bannerIndex = 0;

    /**
     * Created in onCreate and cancelled in onDestroy. Its thread only posts work to a main-thread
     * handler and never touches views itself.
     */
    private Timer swipeTimer;

    /**
     * Clears the application's current activity only while it still points here. If another
     * activity has already registered itself in its own resume, destroying this one leaves that
     * registration in place.
     */
    private void clearCurrentActivity() {
        if (this.equals(app2.getCurrentActivity()))
            app2.setCurrentActivity(null);
    }

    /**
     * Third step of the resume chain, started from fetchScore's onComplete. It reads the support
     * contacts and the plate alphabet list, and its own onComplete may start fetchProfile.
     */
    private void loadPlateList() {
        new ApiRequest("/V1/AlphList", new JSONObject(), true) {

                    @Override
                    public void onSuccess(JSONObject result) {
                        // Unless the body has Success true, everything below is skipped, including
                        // the support number and the chat button. optBoolean with a false default
                        // also treats a missing key as failure.
                        if(result.optBoolean("Success", false)){
                            // Only the first Phone entry is used, both for the label text and for
                            // supportPhone. optString(0) gives an empty string when the array is
                            // empty.
                            JSONArray contacts = result.optJSONArray("Phone");
                            if(contacts != null) {
                                TextView txtSupportPhone = (TextView) findViewById(R.id.txt_phone_support);
                                txtSupportPhone.setText(getString(R.string.call_app_support, contacts.optString(0)));
                                supportPhone = contacts.optString(0);
                            }
                            if(MyApplication.chatEnabled){
                                // The chat button hidden in onCreate appears only here: after a
                                // successful reply while MyApplication.chatEnabled is true.
                                chatFab.show();
                            }
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            // 16, 128 and 8 are the java.lang.reflect.Modifier values for final,
                            // transient and static. This Gson therefore skips fields with any of
                            // those modifiers, and the same setup is repeated in each parser
                            // below.
                            gsonBuilder.excludeFieldsWithModifiers(16, 128, 8);
                            gsonBuilder.serializeNulls();
                            Gson gson = gsonBuilder.create();
                            ArrayList<PlateItem> alphas = new ArrayList<PlateItem>();
                            JSONArray data = result.optJSONArray("Data");
                            if(data != null) {
                                for (int i = 0; i < data.length(); i++) {
                                    // Each Data element is turned back into JSON text and mapped
                                    // to a PlateItem by Gson.
                                    PlateItem alpha = gson.fromJson(data.optJSONObject(i).toString(), PlateItem.class);
                                    alphas.add(alpha);
                                }

                                // The list goes to DataManager one second later, through a Handler
                                // on the current thread's Looper. The runnable captures alphas,
                                // which the loop has finished filling by then.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            List<PlateItem> defaultAlpha = alphas;
                                            DataManager.setPlates(defaultAlpha);
                                        } catch (Exception e) {
                                            // On failure the exception is printed and DataManager
                                            // keeps whatever plates it held before.
                                            e.printStackTrace();
                                        }
                                    }
                                }, 1000);
                            }
                        }
                    }





                    @Override
                    public void onFailure(String text, String textStatus) {
                        // The server's Message is shown (empty when it sends none).
                        UiUtils.showDialog(HomeActivity.this, new MessageDialog(HomeActivity.this, text, null, 3, null));
                    }

                    @Override
                    public void onComplete(JSONObject result) {
                        // Ends the chain. The profile is fetched only when DataManager has none,
                        // so a cached profile skips the request on later resumes.
                        profile = DataManager.getProfile();
                        if (profile == null)
                            fetchProfile();
                    }

                    // Errors reported through this callback show nothing, unlike onFailure above.
                    @Override
                    public void onError(String text, String textStatus) {
                    }
                }
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Second step of the resume chain, started by fetchNews's onComplete. It posts the application
     * id as Clm, writes the score into scoreText and then hands over to loadPlateList.
     */
    private void fetchScore() {
        UiUtils.logDebug(HomeActivity.class.getSimpleName(), "Fetching IkcoScore ...");

        JSONObject param = new JSONObject();
        try {
            // JSONObject.put with a long value throws only for a null key, so with this fixed key
            // Clm is always sent.
            param.put("Clm", Statics.getApplicationId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        new ApiRequest("/Lng/LScore", param, true) {

                    @Override
                    public void onError(String text, String textStatus) {
                        UiUtils.showDialog(HomeActivity.this, new MessageDialog(HomeActivity.this, text, null, 3, null));
                    }

                    @Override
                    public void onFailure(String text, String textStatus) {
                        UiUtils.showDialog(HomeActivity.this, new MessageDialog(HomeActivity.this, text, null, 3, null));
                    }

                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onSuccess(JSONObject result) {
                        JSONObject data = null;
                        try {
                            data = UiUtils.extractData(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // If extractData throws or returns null, the label keeps its previous
                        // text.
                        if (data != null) {
                            // optInt returns 0 when DCLM_CREDIT_P is missing or not numeric. Such
                            // a reply shows a score of 0 rather than leaving the label unchanged.
                            // A numeric string such as "250" is converted and shows as 250.
                            int score = data.optInt("DCLM_CREDIT_P");
                            // A fixed label prefix followed by the integer. SetTextI18n is
                            // suppressed because the text is built by concatenation rather than
                            // from a resource.
                            scoreText.setText("\u0627\u0645\u062a\u06cc\u0627\u0632: " + score);
                        }
                    }

                    @Override
                    public void onComplete(JSONObject result) {
                        // The next step is started from onComplete rather than onSuccess. This
                        // lets the chain continue whenever ApiRequest calls onComplete, without
                        // depending on which result callback ran.
                        loadPlateList();
                    }

                }
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * First step of the resume chain, scheduled by onResume one second after resuming. It fills
     * the banner list, and its onComplete starts fetchScore.
     */
    private void fetchNews() {
        UiUtils.logDebug(HomeActivity.class.getSimpleName(), "Fetching News ...");

        JSONObject param = new JSONObject();
        try {
            // The request body is a fixed flag and carries no user data.
            param.put("test", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiRequest("/home/GetNews", param, false) {


                    @Override
                    public void onFailure(String message, String text) {
                        UiUtils.showDialog(HomeActivity.this, new MessageDialog(HomeActivity.this, text, null, 3, null));
                    }

                    @Override
                    public void onError(String textStatus, String errorCode) {
                        UiUtils.showDialog(HomeActivity.this, new MessageDialog(HomeActivity.this, textStatus, null, 3, null));
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        JSONArray dataArray = result.optJSONArray("Data");
                        News newsItem;
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.excludeFieldsWithModifiers(16, 128, 8);
                        gsonBuilder.serializeNulls();
                        Gson gson = gsonBuilder.create();
                        // The list is cleared before refilling. A reply without Data therefore
                        // empties the banner, and the paging runnable then sees size 0 and does
                        // nothing.
                        news.clear();
                        if (dataArray != null) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                newsItem = gson.fromJson(dataArray.optJSONObject(i).toString(), News.class);
                                news.add(newsItem);
                            }
                        }
                        // Called even when nothing was added, so the pager drops the old pages
                        // after an empty reply.
                        bannerAdapter.notifyDataSetChanged();
                    }


                    @Override
                    public void onComplete(JSONObject result) {
                        fetchScore();
                    }
                }
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Runs as soon as the request is queued, not after it finishes. CLM is stored as the
        // decimal string of the application id on every call, for example id 12345 becomes
        // "12345".
        MyApplication.preferences.putString("CLM", String.valueOf(Statics.getApplicationId()));
    }

    /**
     * Loads the user's profile and saves it, keeping it in the profile field as well. It runs on
     * SERIAL_EXECUTOR, unlike the other requests here, so it waits behind other tasks queued on
     * that shared executor. Its error, failure and completion callbacks do nothing.
     */
    private void fetchProfile() {
        UiUtils.logDebug(HomeActivity.class.getSimpleName(), "Fetching Profile ...");
        String clm = Long.toString(Statics.getApplicationId());
        JSONObject params = new JSONObject();
        try {
            params.put("Clm", clm);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiRequest("/Lng/EditProfile", params, true) {
                    @Override
                    protected void onError(String text, String textStatus) {

                    }

                    @Override
                    protected void onFailure(String text, String textStatus) {

                    }

                    @Override
                    protected void onSuccess(JSONObject result) {
                        try {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.excludeFieldsWithModifiers(16, 128, 8);
                            gsonBuilder.serializeNulls();
                            Gson gson = gsonBuilder.create();

                            // Takes the first element of Data. A missing Data throws
                            // NullPointerException from requireNonNull, an empty array throws
                            // JSONException from get(0), and a non-object element fails the cast.
                            // The catch below takes all three, and the profile field stays as it
                            // was.
                            JSONObject data = (JSONObject) Objects.requireNonNull(result.optJSONArray("Data")).get(0);
                            UiUtils.logDebug(HomeActivity.class.getSimpleName(), "Fetching result ..." + data);
                            if (data != null) {
                                // Rewrites IsDeaf from text to a JSON boolean before mapping. "1"
                                // becomes true, and anything else, including a missing key,
                                // becomes false.
                                data.put("IsDeaf", data.optString("IsDeaf").equals("1"));
                                profile = gson.fromJson(data.toString(), Profile.class);
                                // Saves the mapped profile; the field keeps it for later reads in
                                // this activity.
                                profile.save();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onComplete(JSONObject result) {
                    }

                }
                .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * A plain explicit intent; the home screen needs no extras.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, HomeActivity.class);
    }

    /**
     * Asks the server for a subscription page URL tied to the mobile number. When Success is true,
     * Data is opened as the URL in UrlActivity under the buy_subscription title. Only onSuccess is
     * overridden, and the super call afterwards keeps ApiRequest's own handling of the result.
     */
    private void openSubscriptionUrl(String mobileNumber) {
        JSONObject param = new JSONObject();
        try {
            param.put("MobileNumber", mobileNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        new ApiRequest("/Emd/EncryptionZaldatoSubscriptionUrl", param, true) {
                    @Override
                    protected void onSuccess(JSONObject result) {
                        UiUtils.logDebug("EncryptionZaldatoUrl", result.toString());
                        if (result.optBoolean("Success")) {
                            String url = result.optString("Data");
                            UrlActivity.start(HomeActivity.this,
                                    url,
                                    getString(R.string.buy_subscription));
                        }
                        super.onSuccess(result);
                    }
                }
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The same flow as openSubscriptionUrl, with a different endpoint and the auto_click title for
     * the opened page.
     */
    private void openZaldatoUrl(String mobileNumber) {
        JSONObject param = new JSONObject();
        try {
            param.put("MobileNumber", mobileNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        new ApiRequest("/Emd/EncryptionZaldatoUrl", param, true) {
                    @Override
                    protected void onSuccess(JSONObject result) {
                        UiUtils.logDebug("EncryptionZaldatoUrl", result.toString());
                        if (result.optBoolean("Success")) {
                            String url = result.optString("Data");
                            UrlActivity.start(HomeActivity.this,
                                    url,
                                    getString(R.string.auto_click));
                        }
                        super.onSuccess(result);
                    }
                }
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // shows the unread message count on the drawer's messages row
    @SuppressLint("StaticFieldLeak")
    private void loadUnreadBadge() {
        // The try covers building and starting the request.
        try {
            new UnreadCountRequest() {
                        @Override
                        protected void onSuccess(JSONObject result) {
                            super.onSuccess(result);
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.excludeFieldsWithModifiers(16, 128, 8);
                            gsonBuilder.serializeNulls();
                            Gson gson = gsonBuilder.create();
                            JsonObject jsonObject = gson.fromJson(result.toString(), JsonObject.class);
                            // Expects the body shape Data.messageStCnt[0].unRead and reads only
                            // the first counts entry.
                            JsonArray messageCounts = jsonObject.get("Data").getAsJsonObject().get("messageStCnt").getAsJsonArray();
                            JsonElement unreadObj = messageCounts.get(0).getAsJsonObject().get("unRead");
                            int unread = 0;
                            // JsonNull's toString is "null", so a JSON null leaves the count at 0
                            // instead of calling getAsInt on it, which would throw.
                            if (!unreadObj.toString().equals("null")) {
                                unread = unreadObj.getAsInt();
                            }
                            UiUtils.logDebug("unread unRead:", String.valueOf(unread));

                            DrawerListAdapter adapter = (DrawerListAdapter) drawerList.getAdapter();

                            List<RowItem> rowItems = adapter.getItems();
                            // Index 1 is the messages row, the position that opens
                            // MessageListActivity in the drawer click switch. The titles array
                            // must therefore keep messages second.
                            rowItems.get(1).setBadge(unread);
                            // A new adapter over the same row list is set instead of notifying the
                            // old one, which redraws every row with the new badge.
                            DrawerListAdapter into2Adapter = new DrawerListAdapter(getApplicationContext(), rowItems);
                            drawerList.setAdapter(into2Adapter);
                            // menuDot comes from the action-bar layout and is null-checked before
                            // use. The dot shows only for a positive count.
                            if (menuDot != null) {
                                menuDot.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
                            }
                        }
                    }
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a one-step tour over the tile grid one second after being called. showOnce key "1"
     * limits it to one showing until the help icon resets the marks. Keys "1" to "6" are shared
     * with the drawer tour, so reusing a key would suppress the other step.
     */
    @Override
    public void afterResume() {
        new Handler().postDelayed(() -> {
            // 49 is Gravity.TOP (48) combined with Gravity.CENTER_HORIZONTAL (1), which places the
            // title at the top centre.
            final int titleGravity = 49;
            // Black at alpha 0xCC (204 of 255, about 80 percent), so the screen behind stays
            // faintly visible.
            int overlayColor = Color.parseColor("#CC000000");
            FancyShowCaseView menu = new FancyShowCaseView.Builder(HomeActivity.this)
                    .focusOn(menuItemsContainer)
                    .title("\n\n" +
                            "\n" +
                            "\u0628\u0647 \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u062c\u062f\u06cc\u062f \u0622\u0648\u0627 \u062e\u0648\u0634 \u0622\u0645\u062f\u06cc\u062f.\n" +
                            "\u0627\u0632 \u0637\u0631\u06cc\u0642 \u06af\u0632\u06cc\u0646\u0647 \u0647\u0627\u06cc \u0632\u06cc\u0631 \u0645\u06cc\u062a\u0648\u0627\u0646\u06cc\u062f \u0628\u0647 \u0639\u0645\u0644\u06a9\u0631\u062f \u0647\u0627\u06cc \u0627\u0635\u0644\u06cc \u0627\u06cc\u0646 \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u062f\u0633\u062a\u0631\u0633\u06cc \u062f\u0627\u0634\u062a\u0647 \u0628\u0627\u0634\u06cc\u062f.")
                    .titleGravity(titleGravity)
                    .focusShape(FocusShape.ROUNDED_RECTANGLE)
                    .backgroundColor(overlayColor)
                    .focusBorderColor(-256)
                    .focusBorderColor(-256)
                    .focusBorderSize(5)
                    .roundRectRadius(50)
                    .showOnce("1").build();

            // The queue holds only this one step.
            new FancyShowCaseQueue().add(menu).show();
        }, 1000);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 is started by drawer row 2, and 107 carries the agent choice that
        // completes the wage-list flow.
        switch (requestCode) {
            // vehicle chosen for the wage list
            case 4:
                if (resultCode == RESULT_OK) {
                    // requireNonNull makes an OK result without a data intent throw
                    // NullPointerException here.
                    selectedVehicle = (Vehicle) Objects.requireNonNull(data).getSerializableExtra("selectedVehicle");
                    // Opens the map in agent mode with a fixed prompt. The Agent read under code
                    // 107 below completes the pair with this vehicle.
                    MapActivity.startAgentMode(this, "\u0644\u06cc\u0633\u062a \u0642\u06cc\u0645\u062a \u0627\u062c\u0631\u062a \u06a9\u062f\u0627\u0645 \u06cc\u06a9 \u0627\u0632 \u0646\u0645\u0627\u06cc\u0646\u062f\u06af\u06cc \u0647\u0627 \u0631\u0627 \u0645\u06cc\u200c\u062e\u0648\u0627\u0647\u06cc\u062f \u0645\u0634\u0627\u0647\u062f\u0647 \u0646\u0645\u0627\u06cc\u06cc\u062f\u061f");
                }
                break;
            // agent chosen for the wage list
            case 107:
                if (resultCode == RESULT_OK) {
                    Agent agent = (Agent) Objects.requireNonNull(data).getSerializableExtra("agent");
                    // Uses whatever vehicle the last code-4 result stored in this activity
                    // instance.
                    startActivity(WageListActivity.createIntent(this, selectedVehicle, agent));
                }
                break;
        }
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onBackPressed() {
        // The drawer sits at the right edge, hence the RtlHardcoded suppression, so back closes it
        // first. Otherwise a confirm dialog appears, and finishAffinity on confirm closes this
        // activity and the ones below it in the task.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
            drawerLayout.closeDrawer(Gravity.RIGHT);
        else {
            UiUtils.showDialog(this, new MessageDialog(this, getString(R.string.exit_text), view -> finishAffinity(), 1, null));

        }
    }

    @SuppressLint({"RtlHardcoded", "SetTextI18n"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets AppCompat resolve vector drawables referenced from resources on older platform
        // releases.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_home);
        app2 = MyApplication.getInstance();
        View customNav;
        ImageView help;
        ImageButton btnSlide;
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        // Inflated without a parent; setCustomView then attaches it to the action bar.
        customNav = getLayoutInflater().inflate(R.layout.main_actionbar, null);
        actionBar.setCustomView(customNav);

        // The custom view's parent is the support Toolbar. Zeroing its padding and content insets
        // lets the custom bar span the full width.
        Toolbar parent = (Toolbar) customNav.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);

        // btn_slide, help_icon and include_menu_dot belong to the action-bar layout, so they are
        // looked up from the window's decor view rather than the content view.
        View customView = getWindow().getDecorView();
        btnSlide = customView.findViewById(R.id.btn_slide);
        help = customView.findViewById(R.id.help_icon);
        menuDot = customView.findViewById(R.id.include_menu_dot);

        chatFab = findViewById(R.id.fab_chat);
        // Hidden at start; loadPlateList shows it only when chat is enabled.
        chatFab.setVisibility(View.GONE);

        chatFab.setOnClickListener(v -> {
        });

        //some content exist in intent
        Uri data = getIntent().getData();
        // Only logs a hierarchical data URI; the handling of a view intent follows below.
        if (data != null && data.isHierarchical()) {
            String uri = this.getIntent().getDataString();
            Log.i("MyApp", "Deep link clicked " + uri);
        }

        Intent intent = getIntent();
        String action2 = intent.getAction();
        // Builds a result message from the Success, Desc and Code query parameters, with
        // underscores in Desc turned into spaces. For example, Desc=Paid_ok&Code=77 gives the
        // tracking_code text, then "77", a newline and "Paid ok".
        if (Intent.ACTION_VIEW.equals(action2)) {
            Uri deepLinkUri = intent.getData();

            if (deepLinkUri != null) {

                boolean success = deepLinkUri.getBooleanQueryParameter("Success", false);
                String type = deepLinkUri.getQueryParameter("Type");
                String desc = deepLinkUri.getQueryParameter("Desc");
                if (desc != null) desc = desc.replace("_", " ");
                String code = deepLinkUri.getQueryParameter("Code");
                @SuppressLint("StringFormatInvalid")
                String msg = getString(R.string.tracking_code) + code + "\n" + desc;

                // Posted 500 ms later on chatFab so the dialog opens after the layout is attached.
                // A true Success picks dialog kind 2, otherwise kind 3.
                chatFab.postDelayed(() -> {
                    MessageDialog d;
                    if (success) {
                        d = new MessageDialog(this, msg, null, 2, null);
                    } else {
                        d = new MessageDialog(this, msg, null, 3, null);
                    }
                    UiUtils.showDialog(this, d);
                }, 500);

            }
        }

        menuItemsContainer = findViewById(R.id.ll_menu_items_container);

        // Adding array data
        ArrayList<RowItem> items = new ArrayList<>();

        String[] titles = getResources().getStringArray(R.array.titles);
        // titles and menu_icons are parallel arrays read by the same index. getResourceId returns
        // -1 for an index the icon array lacks, and the TypedArray is recycled once read.
        TypedArray icons = getResources().obtainTypedArray(R.array.menu_icons);

        for (int i = 0; i < titles.length; i++) {
            items.add(new RowItem(titles[i], icons.getResourceId(i, -1), 0));
        }

        icons.recycle();

        drawerLayout = findViewById(R.id.drawer_layout);

        drawerList = findViewById(R.id.drawer);
        scoreText = findViewById(R.id.tv_score_text);

        TextView versionText = (TextView) findViewById(R.id.tv_app_version);

        // ACTION_DIAL only fills in the dialer and places no call. supportPhone is read at click
        // time, so a number loaded later is used.
        findViewById(R.id.txt_phone_support).setOnClickListener(v -> {
            Intent intentCall = new Intent(Intent.ACTION_DIAL);
            intentCall.setData(Uri.parse("tel:" + supportPhone));
            intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentCall);
            ViewThrottle.throttle(v, 1000);
            ReminderService.getInstance().logSupportCall();

        });


        // Tries the named app package first. When it is not installed, ActivityNotFoundException
        // falls back to any handler for the same URL. The aparat listener below follows the same
        // pattern.
        findViewById(R.id.img_instagram).setOnClickListener(v1 -> {
            ViewThrottle.throttle(v1, 500);
            Uri uri = Uri.parse("https://www.instagram.com/sample.page/");
            Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
            ReminderService.getInstance().logSocialVisit();
            likeIng.setPackage("com.instagram.android");

            try {
                startActivity(likeIng);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.instagram.com/sample.page/")));
            }
        });


        findViewById(R.id.img_aparat).setOnClickListener(v1 -> {
            ViewThrottle.throttle(v1, 500);
            Uri uri = Uri.parse("https://www.aparat.com/sample.page");
            Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
            ReminderService.getInstance().logSocialVisit();
            likeIng.setPackage("com.aparat");

            try {
                startActivity(likeIng);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.aparat.com/sample.page")));
            }
        });

        String version = "Ver " + UiUtils.getVersionName(this);
        versionText.setText(version);


        // The language picks which edge is checked for an open drawer, and closeDrawers closes any
        // open one. Otherwise the right drawer opens, and the drawer tour is built half a second
        // later.
        btnSlide.setOnClickListener(v -> {
            String language = Statics.getLanguage();
            final int direction = (language.equals("fa")) ? Gravity.END : Gravity.START;
            if (drawerLayout.isDrawerOpen(direction))
                drawerLayout.closeDrawers();
            else {
                drawerLayout.openDrawer(Gravity.RIGHT);

                // The 500 ms wait gives the ListView time to lay out its rows, so getChildAt can
                // return row views. getChildAt counts only visible children, so the indexes match
                // adapter positions while the list is scrolled to the top.
                new Handler().postDelayed(() -> {
                    final int scoreOverlay = Color.parseColor("#CC000000");
                    FancyShowCaseView.Builder score = new FancyShowCaseView.Builder(HomeActivity.this);
                    score.backgroundColor(scoreOverlay);
                    score = score.focusBorderColor(-256);
                    score = score.focusOn(scoreText);
                    score = score.title("\u062f\u0631 \u0627\u06cc\u0646 \u0642\u0633\u0645\u062a \u0627\u0645\u062a\u06cc\u0627\u0632 \u0633\u067e\u0647\u0631 \u062e\u0648\u062f \u0631\u0627 \u0645\u0634\u0627\u0647\u062f\u0647 \u0645\u06cc\u200c\u06a9\u0646\u06cc\u062f. \u062c\u0647\u062a \u0645\u0634\u0627\u0647\u062f\u0647 \u062c\u0632\u0626\u06cc\u0627\u062a \u0627\u0645\u062a\u06cc\u0627\u0632\u0627\u062a \u06a9\u0633\u0628 \u0634\u062f\u0647 \u0645\u06cc\u062a\u0648\u0627\u0646\u06cc\u062f \u0622\u0646 \u0631\u0627 \u0644\u0645\u0633 \u0646\u0645\u0627\u06cc\u06cc\u062f.");
                    score = score.focusShape(FocusShape.ROUNDED_RECTANGLE);
                    score = score.focusBorderColor(-256);
                    // 81 is Gravity.BOTTOM (80) combined with CENTER_HORIZONTAL (1), which places
                    // the title at the bottom centre.
                    score = score.titleGravity(81);
                    score = score.focusBorderSize(5);
                    score = score.roundRectRadius(50);
                    FancyShowCaseView list2 = score.showOnce("2").build();
                    final int profileOverlay = Color.parseColor("#CC000000");
                    FancyShowCaseView.Builder list1 = new FancyShowCaseView.Builder(HomeActivity.this);
                    list1.backgroundColor(profileOverlay);
                    list1 = list1.focusBorderColor(-256);
                    list1 = list1.focusOn(drawerList.getChildAt(0));
                    list1 = list1.focusBorderColor(-256);
                    list1 = list1.focusBorderSize(5);
                    list1 = list1.title("\u062c\u0647\u062a \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0628\u0647\u06cc\u0646\u0647 \u0627\u0632 \u0627\u0645\u06a9\u0627\u0646\u0627\u062a \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u0622\u0648\u0627 \u0644\u0637\u0641\u0627\u064b \u067e\u0631\u0648\u0641\u0627\u06cc\u0644 \u062e\u0648\u062f \u0631\u0627 \u062a\u06a9\u0645\u06cc\u0644 \u0646\u0645\u0627\u06cc\u06cc\u062f.");
                    list1 = list1.focusShape(FocusShape.ROUNDED_RECTANGLE);
                    list1 = list1.roundRectRadius(50);
                    FancyShowCaseView profile = list1.showOnce("3").build();
                    final int wageOverlay = Color.parseColor("#CC000000");
                    FancyShowCaseView.Builder toolong = new FancyShowCaseView.Builder(HomeActivity.this);
                    toolong.backgroundColor(wageOverlay);
                    toolong = toolong.focusBorderColor(-256);
                    toolong = toolong.focusBorderColor(-256);
                    toolong = toolong.focusOn(drawerList.getChildAt(2));
                    toolong = toolong.focusBorderColor(-256);
                    toolong = toolong.focusBorderSize(5);
                    toolong = toolong.title("\u062f\u0631 \u0627\u06cc\u0646 \u0642\u0633\u0645\u062a \u0644\u06cc\u0633\u062a \u0648 \u0642\u06cc\u0645\u062a \u0627\u062c\u0631\u062a \u062e\u062f\u0645\u0627\u062a \u062f\u0631 \u0646\u0645\u0627\u06cc\u0646\u062f\u06af\u06cc \u0647\u0627\u0648 \u0644\u06cc\u0633\u062a \u0648 \u0642\u06cc\u0645\u062a \u0642\u0637\u0639\u0627\u062a \u0631\u0627 \u0645\u06cc\u200c\u062a\u0648\u0627\u0646\u06cc\u062f \u0628\u0647 \u0631\u0627\u062d\u062a\u06cc \u0627\u0633\u062a\u0639\u0644\u0627\u0645 \u0646\u0645\u0627\u06cc\u06cc\u062f.");
                    toolong = toolong.focusShape(FocusShape.ROUNDED_RECTANGLE);
                    toolong = toolong.roundRectRadius(50);
                    FancyShowCaseView prv = toolong.showOnce("4").build();
                    final int historyOverlay = Color.parseColor("#CC000000");
                    FancyShowCaseView.Builder weird = new FancyShowCaseView.Builder(HomeActivity.this);
                    weird.backgroundColor(historyOverlay);
                    weird = weird.focusBorderColor(-256);
                    weird = weird.focusOn(drawerList.getChildAt(3));
                    weird = weird.focusBorderColor(-256);
                    weird = weird.focusBorderSize(5);
                    weird = weird.title("\n\n\u062f\u0631 \u0627\u06cc\u0646 \u0642\u0633\u0645\u062a \u0645\u06cc\u200c\u062a\u0648\u0627\u0646\u06cc\u062f \u0633\u0648\u0627\u0628\u0642 \u0646\u0648\u0628\u062a\u060c \u0633\u0648\u0627\u0628\u0642 \u0627\u0645\u062f\u0627\u062f\u060c \u0635\u0648\u0631\u062a\u062d\u0633\u0627\u0628 \u0647\u0627\u06cc \u062e\u0648\u062f\u060c \u0633\u0648\u0627\u0628\u0642 \u0633\u067e\u0647\u0631\u06a9\u0627\u0631\u062a\u060c \u0633\u0648\u0627\u0628\u0642 \u0633\u0631\u0648\u06cc\u0633 \u062f\u0631\u200c\u0645\u062d\u0644 \u0648 \u0647\u0645\u0686\u0646\u06cc\u0646 \u0633\u0648\u0627\u0628\u0642 \u0627\u0645\u062a\u06cc\u0627\u0632\u0627\u062a \u062a\u0627\u0646 \u0631\u0627 \u0645\u0634\u0627\u0647\u062f\u0647 \u0646\u0645\u0627\u06cc\u06cc\u062f.");
                    weird = weird.focusShape(FocusShape.ROUNDED_RECTANGLE);
                    weird = weird.roundRectRadius(50);
                    weird = weird.titleGravity(81);
                    FancyShowCaseView hocon = weird.showOnce("5").build();
                    final int shareOverlay = Color.parseColor("#CC000000");
                    FancyShowCaseView.Builder overflow = new FancyShowCaseView.Builder(HomeActivity.this);
                    overflow.backgroundColor(shareOverlay);
                    overflow = overflow.focusBorderColor(-256);
                    overflow = overflow.focusOn(drawerList.getChildAt(6));
                    overflow = overflow.title("\u0628\u0627 \u0645\u0639\u0631\u0641\u06cc \u0627\u067e \u0628\u0647 \u062f\u06cc\u06af\u0631\u0627\u0646 \u0647\u0645 \u0645\u06cc\u200c\u062a\u0648\u0627\u0646\u06cc\u062f \u062f\u06cc\u06af\u0631\u0627\u0646 \u0631\u0627 \u0627\u0632 \u062e\u062f\u0645\u0627\u062a \u0622\u0646 \u0645\u0637\u0644\u0639 \u0646\u0645\u0627\u06cc\u06cc\u062f \u0648 \u0647\u0645 \u0627\u0645\u062a\u06cc\u0627\u0632 \u0633\u067e\u0647\u0631 \u0628\u06af\u06cc\u0631\u06cc\u062f. \u0641\u0642\u0637 \u06a9\u0627\u0641\u06cc \u0627\u0633\u062a \u06a9\u0627\u0631\u0628\u0631\u06cc \u06a9\u062f \u0645\u0639\u0631\u0641 \u0634\u0645\u0627 \u0631\u0627 \u0647\u0646\u06af\u0627\u0645 \u0627\u0648\u0644\u06cc\u0646 \u0641\u0639\u0627\u0644\u0633\u0627\u0632\u06cc \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u06cc\u062f.");
                    overflow = overflow.focusShape(FocusShape.ROUNDED_RECTANGLE);
                    overflow = overflow.roundRectRadius(50);
                    overflow = overflow.titleGravity(81);
                    overflow = overflow.focusBorderColor(-256);
                    overflow = overflow.focusBorderSize(5);
                    FancyShowCaseView appShare = overflow.showOnce("6").build();
                    // Step order: score label, profile row 0, wage row 2, history row 3, share row
                    // 6, with showOnce keys "2" to "6". A step whose key is already marked shown
                    // is not shown again.
                    FancyShowCaseQueue sequence = new FancyShowCaseQueue();

                    sequence.add(list2);
                    sequence.add(profile);
                    sequence.add(prv);
                    sequence.add(hocon);
                    sequence.add(appShare);
                    sequence.show();
                }, 500);


            }
        });


        // Asks before replaying the tours. The dialog's confirm handler does the reset and replay.
        help.setOnClickListener(v -> {
            UiUtils.showDialog(this, new MessageDialog(this, "\u0622\u06cc\u0627 \u0645\u0627\u06cc\u0644 \u0628\u0647 \u0641\u0639\u0627\u0644\u0633\u0627\u0632\u06cc \u0645\u062c\u062f\u062f \u0631\u0627\u0647\u0646\u0645\u0627\u06cc \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u0647\u0633\u062a\u06cc\u062f\u061f", confirmView -> {
                // Confirming clears the shown-once marks of every tour step and then replays the
                // home tour through afterResume.
                FancyShowCaseView.resetAllShowOnce(HomeActivity.this);
                afterResume();
            }, 1, null));

        });


        // The adapter is built on the application context, and loadUnreadBadge later swaps in a
        // new one over the same row list.
        DrawerListAdapter into2Adapter = new DrawerListAdapter(getApplicationContext(), items);

        // setting the drawer adapter in the listView
        drawerList.setAdapter(into2Adapter);

        // Positions follow the order of the titles array, and every click closes the drawer before
        // acting.
        drawerList.setOnItemClickListener((adapterView, view, position, id) -> {
            drawerLayout.closeDrawers();

            switch (position) {
                case 0:
                    Intent profileIntent = ProfileActivity.createIntent(this);
                    startActivity(profileIntent);
                    break;
                case 1:
                    Intent messageIntent = MessageListActivity.createIntent(this);
                    startActivity(messageIntent);
                    break;
                case 2:
                    Intent vehicle = VehicleListActivity.createIntent(this,
                            "\u0627\u062c\u0631\u062a \u062e\u062f\u0645\u0627\u062a \u0628\u0631\u0627\u06cc \u06a9\u062f\u0627\u0645 \u06cc\u06a9 \u0627\u0632 \u062e\u0648\u062f\u0631\u0648\u0647\u0627\u06cc \u062e\u0648\u062f \u0631\u0627 \u0645\u06cc\u200c\u062e\u0648\u0627\u0647\u06cc\u062f \u0645\u0634\u0627\u0647\u062f\u0647 \u0646\u0645\u0627\u06cc\u06cc\u062f\u061f",
                            true,
                            "GetOjrat");
                    // The chosen vehicle comes back through onActivityResult case 4.
                    startActivityForResult(vehicle, 4);
                    break;
                case 3:
                    startActivity(HistoryItemsActivity.newIntent(this));
                    break;
                case 4:
                    // An InfoDialog with empty text and code 1000.
                    UiUtils.showDialog(this, new InfoDialog(this, "", null, 1000, null));
                    break;
                case 5:
                    Intent intentCall = new Intent(Intent.ACTION_DIAL);
                    // Fills the dialer with a fixed number rather than supportPhone, then logs the
                    // call.
                    intentCall.setData(Uri.parse("tel:" + "090000"));
                    intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentCall);
                    ViewThrottle.throttle(view, 1000);
                    ReminderService.getInstance().logZaldatoCall();
                    break;
                case 6:
                    // The share text ends with the application id in quotes as the referral code,
                    // for example id 12345 ends the text with "12345" in quotes.
                    String shareBody = "\u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u0622\u0648\u0627 \u062f\u0631\u06af\u0627\u0647 \u0646\u0648\u06cc\u0646 \u0627\u0631\u062a\u0628\u0627\u0637 \u0645\u0634\u062a\u0631\u06cc\u0627\u0646 \u0633\u067e\u0647\u0631\u060c \u0628\u0631\u0627\u06cc \u062f\u0631\u06cc\u0627\u0641\u062a \u062e\u062f\u0645\u0627\u062a \u067e\u0633 \u0627\u0632 \u0641\u0631\u0648\u0634 \u0645\u06cc \u0628\u0627\u0634\u062f." +
                            "\n" +
                            "\u0644\u06cc\u0646\u06a9 \u062f\u0627\u0646\u0644\u0648\u062f \u0648 \u0646\u0635\u0628 \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u0622\u0648\u0627:\n" + "http://bit.ly/share_app"
                            + "\n" +
                            "\u0628\u0627 \u0645\u0639\u0631\u0641\u06cc \u0627\u067e \u062f\u06cc\u06af\u0631\u0627\u0646 \u0631\u0627 \u0627\u0632 \u062e\u062f\u0645\u0627\u062a \u0622\u0646 \u0645\u0637\u0644\u0639 \u0646\u0645\u0627\u06cc\u06cc\u062f \u0648 \u0647\u0631 \u062f\u0648 \u0627\u0645\u062a\u06cc\u0627\u0632 \u0633\u067e\u0647\u0631 \u0628\u06af\u06cc\u0631\u06cc\u062f. " + "\n\n" + " \u06a9\u062f \u0645\u0639\u0631\u0641:  " + "\"" + Statics.getApplicationId() + "\"";
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    // The createChooser overload that takes an IntentSender exists from API 22,
                    // LOLLIPOP_MR1, so that target's callback can go through ShareAppReceiver.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent
                        // for every share. It is mutable so the chooser can add the chosen target
                        // (from API 31 one of the two mutability flags is required).
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                                new Intent(this, ShareAppReceiver.class),
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_with), pendingIntent.getIntentSender()));
                    } else {
                        // On older releases the chooser cannot report the chosen app, so the share
                        // is logged right away with fixed source and app labels.
                        startActivity(Intent.createChooser(sendIntent, "\u0627\u0631\u0633\u0627\u0644 \u0628\u0648\u0633\u06cc\u0644\u0647..."));

                        ReminderService.getInstance().logShare(Statics.getMobileNumber(), "googlePlay", "Unknown App");
                    }
                    break;
                case 7:
                    Intent aboutIntent = AboutIsacoActivity.createIntent(this);
                    startActivity(aboutIntent);
                    break;
            }
        });


        // Each id must exist in activity_home, since the listeners below dereference every slot.
        itemContainers[0] = findViewById(R.id.rl_container_item_1);
        itemContainers[1] = findViewById(R.id.rl_container_item_2);
        itemContainers[2] = findViewById(R.id.rl_container_item_3);
        itemContainers[3] = findViewById(R.id.rl_container_item_4);
        itemContainers[4] = findViewById(R.id.rl_container_item_5);
        itemContainers[5] = findViewById(R.id.rl_container_item_6);
        itemContainers[6] = findViewById(R.id.rl_container_item_7);
        itemContainers[7] = findViewById(R.id.rl_container_item_8);
        itemContainers[8] = findViewById(R.id.rl_container_item_9);

        // Tile 0 opens ZaldatoActivity, 1 part inquiry, 2 the map, 3 and 4 server-issued URLs, 5
        // turns, 6 parking mode, 7 the part list and 8 GhabziNoKhalafiActivity.
        itemContainers[0].setOnClickListener(view -> {
            Intent zaldato = ZaldatoActivity.createIntent(HomeActivity.this);
            startActivity(zaldato);
            ViewThrottle.throttle(itemContainers[0], 1000);
        });

        itemContainers[1].setOnClickListener(view -> {
            Intent partInquiry = PartInquiryActivity.createPartInquiryIntent(HomeActivity.this);
            startActivity(partInquiry);
            ViewThrottle.throttle(itemContainers[1], 1000);
        });
        itemContainers[2].setOnClickListener(view -> {
            MapActivity.startMap(HomeActivity.this);
            ViewThrottle.throttle(itemContainers[2], 1000);
        });
        itemContainers[3].setOnClickListener(view -> {
            // Tiles 3 and 4 open nothing directly. They first request a URL for the stored mobile
            // number, and the page opens only after a successful reply.
            openZaldatoUrl(Statics.getMobileNumber());
            ViewThrottle.throttle(itemContainers[3], 1000);
        });
        itemContainers[4].setOnClickListener(view -> openSubscriptionUrl(Statics.getMobileNumber()));
        itemContainers[5].setOnClickListener(view -> {
            Intent turn = TurnActivity.createIntent(HomeActivity.this);
            startActivity(turn);
            ViewThrottle.throttle(itemContainers[5], 1000);
        });

        itemContainers[6].setOnClickListener(view -> MapActivity.startParkingMode(HomeActivity.this));
        itemContainers[7].setOnClickListener(view -> {
            startActivity(PartListActivity.createIntent(HomeActivity.this));
            ViewThrottle.throttle(view, 1000);
        });
        itemContainers[8].setOnClickListener(view -> {
            GhabziNoKhalafiActivity.start(HomeActivity.this);
            ViewThrottle.throttle(view, 1000);
        });

        // The score label, filled by fetchScore, opens the score list.
        scoreText.setOnClickListener(view -> {
            startActivity(ScoreListActivity.getStartIntent(this));
            ViewThrottle.throttle(view, 1000);
        });

        bannerPager = findViewById(R.id.banner_pager);
        // The adapter is given the news field itself, which fetchNews refills in place.
        bannerAdapter = new BannerPagerAdapter(getSupportFragmentManager(), news);
        bannerPager.setAdapter(bannerAdapter);

        //banner scroll effect automatic
        final Handler handler = new Handler();
        // Pages wrap through the current list. With three items, bannerIndex 0, 1, 2, 3 selects
        // pages 0, 1, 2, 0. The counter advances only while the list is non-empty.
        final Runnable Update = () -> {
            int numPages = news.size();
            if (numPages > 0) bannerPager.setCurrentItem(bannerIndex++ % numPages, true);
        };
        swipeTimer = new Timer();
        // TimerTask runs on the Timer's own thread, so it only posts Update to a handler created
        // on the main thread, where the pager may be changed. The first tick comes after 500 ms,
        // then one every 3000 ms.
        swipeTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.post(Update);
            }
        }, 500, 3000);


        // Subscribes this device to the "googlePlay" messaging topic each time the activity is
        // created.
        FirebaseMessaging.getInstance().subscribeToTopic("googlePlay");
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks so no new page changes are posted after destruction.
        if (swipeTimer != null) swipeTimer.cancel();
        // Done before super.onDestroy, while this activity can still be matched against the
        // registered current one.
        clearCurrentActivity();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity so clearCurrentActivity can later tell whether it is still the
        // current one.
        app2.setCurrentActivity(this);

        // An app that is not yet activated closes the home screen.
        if (!Statics.isAppActivated()) {
            finish();
        }

        // super.onResume has already run afterResume (the tour) for this resume.
        loadUnreadBadge();
        // The one-second delay before starting the news, score, plates and profile chain.
        new Handler().postDelayed(this::fetchNews, 1000);
    }


}
