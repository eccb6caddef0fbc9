/*
 * Shows stored notification messages in a list. A row can be swiped away to delete it, tapped to
 * show its body in AnnounceActivity, or opened through the adapter's click listener as a dialog
 * whose button depends on the message's cPacType. Opening a message that way also reports it as
 * seen to the server and stores the returned view date on the item. The list lives in a static
 * field that onResume reloads from DataManager each time, rebuilding the adapter around the new
 * list. A launch intent carrying a CpntPnt extra opens that stored message shortly after creation.
 */
package ir.landatix.isaco.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.hudomju.swipe.SwipeToDismissTouchListener;
import com.hudomju.swipe.adapter.ListViewAdapter;

import shared.app.core.network.ApiRequest;
import shared.app.core.ui.MarketHelper;
import shared.app.core.dialogs.MessageDialog;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.adapters.MessageAdapter;
import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.NotificationMessageItem;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.services.VoteJobService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListActivity extends MasActivity {
    private static final String TAG = MessageListActivity.class.getSimpleName();

    /**
     * Static, so every instance shares it. onResume swaps in a freshly loaded list, and
     * deleteMessage edits the same list object the current adapter was built over.
     */
    private static List<NotificationMessageItem> messageItems = new ArrayList<>();
    private MessageAdapter adapter;
    private ListView listView;
    MessageAdapter.ItemClickListener messageClickListener = (view, item) -> openMessage(item);

    /**
     * Called from the swipe callback with the dismissed row's position. The stored record is
     * deleted first, then the in-memory row is removed and the adapter redrawn.
     */
    private void deleteMessage(final int position) {
        if (messageItems.size() > 0) {
            messageItems.get(position).delete();
            messageItems.remove(position);
            adapter.notifyDataSetChanged();
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, MessageListActivity.class);
    }

    /**
     * Chooses the dialog by cPacType. Type 1 shows text and image only; 2 adds a button opening
     * cPacAddr in UrlActivity; 3 adds an update button leading to the app's store page; 4 adds a
     * button launching an activity in this package named by cPacAddr. Any other type shows no
     * dialog, yet every call still reports the message as seen.
     */
    private void openMessage(final NotificationMessageItem item) {
        String title = item.getTitle();
        String message = item.getBody();
        String imageUrl = item.getImageUrl();

        int cPacType = item.getCpacType();
        String cPacAddr = item.getCpacAddr();

        Log.d("cPacType", ":cPacType  " + cPacType);
        if (cPacType == 1) {
            UiUtils.showDialog(this, new MessageDialog(this, title, message, null, 6, null, imageUrl));

        } else if (cPacType == 2) {
            UiUtils.showDialog(this, new MessageDialog(this, title, message, v -> UrlActivity.start(MessageListActivity.this, cPacAddr, title), 7, null, imageUrl, R.string.open_in_browser));

        } else if (cPacType == 3) {

            final MessageListActivity tmp = this;
            UiUtils.showDialog(this, new MessageDialog(this, title, message, v -> {

                try {
                    // If a store is installed, the market helper opens it, with a market URI as
                    // fallback when no activity handles that, and the screen then finishes. An
                    // exception anywhere in this block sends the user to the store's web page with
                    // a toast instead. When no store is installed, the button does nothing.
                    if (VoteJobService.isStoreInstalled(tmp)) {
                        try {
                            MarketHelper.openMarket(tmp);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            tmp.startActivity(
                                    new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=ir.landatix.isaco")));
                        }
                        finish();
                    }

                } catch (Exception e) {
                    tmp.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=ir.landatix.isaco")));
                    Toast.makeText(tmp, tmp.getString(R.string.market_not_found), Toast.LENGTH_SHORT).show();

                }


            }, 7, null, imageUrl, R.string.update));
        } else if (cPacType == 4) {
            // cPacAddr is a bare class name, e.g. "MessageListActivity" gives
            // "ir.landatix.isaco.activities.MessageListActivity".
            final String tmpNewActivityName = "ir.landatix.isaco.activities." + cPacAddr;

            final MessageListActivity tmp = this;

            UiUtils.showDialog(this, new MessageDialog(this, title, message, v -> {
                Class<?> newActivity = null;
                try {
                    // The activity class is resolved by reflection from its name; if the class is
                    // missing, a second dialog naming it is shown.
                    newActivity = Class.forName(tmpNewActivityName);
                    Intent intent = new Intent(this, newActivity);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    UiUtils.showDialog(tmp, new MessageDialog(tmp, title, getString(R.string.page_not_found, tmpNewActivityName), null, 3, null, imageUrl));


                }
            }, 7, null, imageUrl));

        }
        // The seen report is sent as soon as the dialog is shown, not when its button is pressed.
        markMessageSeen(item);
    }

    /**
     * Sends the message id (CpntPnt) with the application id to the seen endpoint. A JSON error
     * while building the body is only printed, and the request still goes out with whatever was
     * already put.
     */
    private void markMessageSeen(final NotificationMessageItem item) {

        JSONObject argsObject = new JSONObject();
        try {
            argsObject.put("CpntPnt", item.getCpntPnt());
            argsObject.put("Clm", Statics.getApplicationId());


        } catch (JSONException e) {
            e.printStackTrace();

        }

        // Runs on the shared thread pool executor rather than the serial one, so several seen
        // reports can be in flight at once.
        final ApiRequest receiveRIDWS = new ApiRequest("/WS/Lgn/SeenMessageV1", argsObject, true) {
            @Override
            public void onError(String errorDetail, String errorCode) {
                // Server-side errors here and transport failures below both show their detail text
                // in the same kind of dialog.
                UiUtils.showDialog(MessageListActivity.this, new MessageDialog(MessageListActivity.this, errorDetail, null, 3, null));
            }

            @Override
            public void onFailure(String errorDetail, String errorCode) {
                UiUtils.showDialog(MessageListActivity.this, new MessageDialog(MessageListActivity.this, errorDetail, null, 3, null));
            }

            @Override
            public void onSuccess(JSONObject response) {
                GsonBuilder gson = new GsonBuilder();
                // The modifier bits are the java.lang.reflect.Modifier values for final (16),
                // transient (128) and static (8).
                gson.excludeFieldsWithModifiers(16, 128, 8);
                gson.serializeNulls();
                JsonObject resultAsJsonObject = gson.create().fromJson(response.toString(), JsonObject.class);
                // Expects Data.SeenMessageV1 to be an array whose first object holds a ViewDte
                // array, and keeps only the first date. A missing Data or SeenMessageV1 key throws
                // here, while empty arrays leave the item unchanged.
                JsonObject dataObject = resultAsJsonObject.get("Data").getAsJsonObject();
                JsonArray arrayData = dataObject.get("SeenMessageV1").getAsJsonArray();
                if (arrayData.size() > 0) {
                    JsonObject jsonObject = arrayData.get(0).getAsJsonObject();
                    JsonArray viewdate = jsonObject.get("ViewDte").getAsJsonArray();

                    if (viewdate.size() > 0) {
                        item.setViewDte(viewdate.get(0).getAsString());
                        item.save();
                    }
                }
                // Redraws the list so the new view date shows; the date is kept in the table too.
                adapter.notifyDataSetChanged();
            }


            @Override
            public void onComplete(JSONObject response) {
                // Hides the loading overlay that onCreate looked up.
                progressContainer.setVisibility(View.GONE);

            }
        };
        receiveRIDWS.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Statics.setRunningActivity(this);
        setContentView(R.layout.activity_list);
        progressBar = findViewById(R.id.loading_progressbar);
        progressContainer = findViewById(R.id.loading_container);
        adapter = new MessageAdapter(this, messageItems);
        listView = findViewById(R.id.lv_list);
        // Every row may be swiped away, and a completed swipe deletes the message both in storage
        // and in the list.
        SwipeToDismissTouchListener<ListViewAdapter> touchListener =
                new SwipeToDismissTouchListener<>(
                        new ListViewAdapter(listView),
                        new SwipeToDismissTouchListener.DismissCallbacks<ListViewAdapter>() {
                            @Override
                            public boolean canDismiss(int position) {
                                return true;
                            }

                            @Override
                            public void onDismiss(ListViewAdapter view, int position) {
                                deleteMessage(position);
                            }
                        });

        listView.setOnTouchListener(touchListener);

        // The swipe listener also needs the list's scroll events, so it supplies the scroll
        // listener itself.
        listView.setOnScrollListener((AbsListView.OnScrollListener) touchListener.makeScrollListener());
        listView.setAdapter(adapter);
        adapter.setItemClickListener(messageClickListener);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // A tap while a swipe dismissal is still pending undoes that dismissal instead of
            // opening the row; otherwise the row's body is passed to AnnounceActivity under the
            // key body.
            if (touchListener.existPendingDismisses()) {
                touchListener.undoPendingDismiss();
            } else {
                if (messageItems.size() > 0) {

                    Intent intent = new Intent(MessageListActivity.this, AnnounceActivity.class);
                    intent.putExtra("body",
                            messageItems.get(position)
                                    .getBody());
                    startActivity(intent);
                }
            }
        });
        FloatingActionButton addNewBtn = findViewById(R.id.btn_add_new);
        addNewBtn.setVisibility(View.GONE);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);

                Log.e(TAG, "MyFirebaseMessagingService " + key + " : " + (value != null ? value : "NULL"));
            }

            if (getIntent().hasExtra("CpntPnt")) {

                // CpntPnt must be a String extra made of decimal digits: any other type throws
                // ClassCastException, and non-numeric text throws NumberFormatException. An id
                // with no stored message is ignored.
                final NotificationMessageItem notificationMessageItem =
                        DataManager.getNotificationMessageItem(Integer.parseInt((String) Objects.requireNonNull(getIntent().getExtras().get("CpntPnt"))));
                Log.d(TAG, "hasExtra_hasExtra: " + (notificationMessageItem == null));
                // The dialog is posted on the list view with a 500 ms delay, so it opens after
                // onCreate has returned rather than during it.
                if (notificationMessageItem != null)
                    listView.postDelayed(() -> openMessage(notificationMessageItem), 500);
            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // super.onResume runs first, so this screen is already registered as current. The list is
        // reloaded from storage on every resume so deletions and newly received messages show, and
        // a new adapter is built because the old one was created over the previous list object.
        messageItems = DataManager.getAllNotificationMessageItem();
        Log.e(TAG, "onResumemessages : " + messageItems.size());
        adapter = new MessageAdapter(this, messageItems);
        listView.setAdapter(adapter);
        adapter.setItemClickListener(messageClickListener);
        adapter.notifyDataSetChanged();


    }

    @Override
    void afterResume() {

    }
}
