/*
 * Shows one booked service turn, passed in as a TurnHistory extra, and lets the user cancel it.
 * onCreate reads the turn, fills the tracking, client, vehicle, date and agent cards, and hides
 * the cancel button and rating card unless the turn's state is 1. Tapping cancel opens a
 * confirmation dialog whose action calls cancelTurn. cancelTurn posts the id to the server and
 * keeps the loading overlay up until the request completes; a true success flag shows a dialog
 * that finishes the screen. The agent card gets dial and navigation actions built from the agent
 * found in DataManager.
 */
package ir.landatix.isaco.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import shared.app.core.network.ApiRequest;
import shared.app.core.dialogs.MessageDialog;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.agent.Agent;
import ir.landatix.isaco.models.vehicle.TurnHistory;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TakenTurnActivity extends MasActivity {

    /**
     * Set once in onCreate from the intent extra and read again by the cancel button's listener to
     * get the id.
     */
    private TurnHistory turnHistory;
    private CardView trackingCard;
    private CardView profileCard;
    private CardView vehicleCard;
    private CardView dateCard;
    private CardView agentCard;

    @Override
    void afterResume() {

    }

    /**
     * Asks the server to cancel the given turn, sending the id as a string under "Id". The loading
     * overlay is shown as soon as the request is queued and hidden again in onComplete.
     */
    private void cancelTurn(int id) {
        JSONObject jsonBody = new JSONObject();
        try {
            // The id goes out as text, so turn 57 is sent as {"Id":"57"}.
            jsonBody.put("Id", String.valueOf(id));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiRequest("/CancelTurnV1", jsonBody, true) {
            @Override
            protected void onFailure(String errorMsg, String error) {
                super.onFailure(errorMsg, error);

                UiUtils.showDialog(TakenTurnActivity.this, new MessageDialog(TakenTurnActivity.this, errorMsg, null, 3, null));
            }

            @Override
            public void onError(String error, String MessageType) {
                UiUtils.showDialog(TakenTurnActivity.this, new MessageDialog(TakenTurnActivity.this, error, null, 3, null));
            }

            @Override
            public void onSuccess(JSONObject jsonResponse) {
                // A missing "Success" key counts as false, and with false no dialog is shown, so
                // the screen stays open and only the overlay is hidden in onComplete.
                boolean success = jsonResponse.optBoolean("Success", false);
                String message;
                if (success) {
                    message = "انصراف شما از این نوبت با موفقیت ثبت شد.";
                    // Finishing returns to the list screen, whose onResume reloads the turns so
                    // the cancelled one shows its new state.
                    UiUtils.showDialog(TakenTurnActivity.this, new MessageDialog(TakenTurnActivity.this, message, v -> finish(), 2, null));
                }
            }

            @Override
            protected void onComplete(JSONObject s) {
                super.onComplete(s);
                // onComplete runs after success, server error and failure alike, so the overlay is
                // always hidden.
                progressContainer.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The overlay is raised above the cards so it covers them while the request runs;
        // progressContainer must already be found in onCreate.
        progressContainer.bringToFront();
        progressContainer.invalidate();
        progressContainer.setVisibility(View.VISIBLE);
    }

    private void showAgent(final Agent agent) {
        // With no agent the method returns before attaching listeners or filling text, so the card
        // keeps whatever visibility the layout gives it.
        if (agent == null) return;

        agentCard.setVisibility(View.VISIBLE);
        TextView code = agentCard.findViewById(R.id.tv_agent_code);
        TextView score = agentCard.findViewById(R.id.tv_agent_score);
        TextView name = agentCard.findViewById(R.id.tv_agent_name);
        TextView address = agentCard.findViewById(R.id.tv_agent_address);
        final TextView telephone = agentCard.findViewById(R.id.tv_agent_tell_number);
        telephone.setOnClickListener(view -> {
            // Dashes are stripped before dialling, so "021-555-1234" becomes "tel:0215551234".
            String contact = telephone.getText().toString().replaceAll("-", "");
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + contact));
            // NEW_TASK is set on the dial intent even though it is started from this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        agentCard.findViewById(R.id.btn_direction).setOnClickListener(view -> {
            double lat = agent.getLat();
            double lon = agent.getLon();

            // The coordinates are concatenated as plain doubles, so lat 35.7 and lon 51.4 give
            // ll=35.7, 51.4 in this link.
            String uri = "https://waze.com/ul?ll=" + lat + ", " + lon + "&navigate=yes";
            Intent w = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            w.setPackage("com.waze");

            // For the same point the Maps intent becomes google.navigation:q=35.7,51.4, with no
            // space.
            uri = "google.navigation:q=" + lat + "," + lon;
            Intent g = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            g.setPackage("com.google.android.apps.maps");

            // The Maps intent is the chooser's target and Waze is added through
            // EXTRA_INITIAL_INTENTS, so both apps are offered; the title is formatted with the
            // English locale.
            Intent chooser = Intent.createChooser(g, String.format(Locale.ENGLISH, "مسیریابی به %s %s", "نمایندگی", agent.getAgentName()));
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{w});
            startActivity(chooser);
        });

        code.setText(agent.getAgentId());
        score.setText(agent.getServiceScore());
        name.setText(agent.getAgentName());
        address.setText(agent.getAddress());
        telephone.setText(agent.getTellNumber());

        UiUtils.log("AGENT", "agent.getAgentId() " + agent.getAgentId());
        UiUtils.log("AGENT", "agent.getServiceScore() " + agent.getServiceScore());
        UiUtils.log("AGENT", "agent.getAgentName() " + agent.getAgentName());
        UiUtils.log("AGENT", "agent.getAddress() " + agent.getAddress());
    }

    private void showTurnTime(String anyDate) {
        ((TextView) (dateCard.findViewById(R.id.tv_turn_time))).setText(anyDate);
    }

    private void showClientName(String name, String surname) {
        ((TextView) (profileCard.findViewById(R.id.tv_client_name))).setText(name + " " + surname);
    }

    private void showTrackingCode(String trackingCode) {
        ((TextView) (trackingCard.findViewById(R.id.tv_tracking_code))).setText(trackingCode);
    }

    private void showVehicleName(String vehicleName) {
        ((TextView) (vehicleCard.findViewById(R.id.tv_vehicle_name))).setText("خودروی " + vehicleName);
    }

    /**
     * The "turnHistory" key must match the one read in onCreate.
     */
    public static Intent createIntent(Context context, TurnHistory turnHistory) {
        Intent intent = new Intent(context, TakenTurnActivity.class);
        intent.putExtra("turnHistory", turnHistory);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The turn is read before any view is filled; everything below depends on this extra being
        // present.
        turnHistory = (TurnHistory) getIntent().getSerializableExtra("turnHistory");
        setContentView(R.layout.activity_taken_turn);

        // progressContainer is the overlay field from MasActivity that cancelTurn shows and hides.
        progressContainer = findViewById(R.id.loading_container);
        trackingCard = findViewById(R.id.cv_tracking);
        profileCard = findViewById(R.id.cv_profile);
        vehicleCard = findViewById(R.id.cv_vehicle);
        agentCard = findViewById(R.id.cv_agent);
        dateCard = findViewById(R.id.cv_date);
        CardView ratingCard = findViewById(R.id.cv_rating);

        String turnState = turnHistory.getTurnStateString();
        ((TextView) (findViewById(R.id.tv_turn_state))).setText(turnState);
        ImageView cancelation = findViewById(R.id.btn_cancelation);
        cancelation.setOnClickListener(view -> {
            // The id is read when the button is tapped, and the request is sent only if the user
            // confirms the dialog.
            final int id = turnHistory.getId();
            UiUtils.showDialog(this, new MessageDialog(this, "آیا از انصراف این نوبت اطمینان دارید؟", dialog -> cancelTurn(id), 1, null));
        });

        // Only state 1 keeps the cancel button and rating card; any other state hides both.
        if (turnHistory.getTurnState() != 1) {
            cancelation.setVisibility(View.GONE);
            ratingCard.setVisibility(View.GONE);
        }

        // The tracking code shown is just the turn id, so id 57 displays as "57".
        showTrackingCode(String.valueOf(turnHistory.getId()));
        showClientName(turnHistory.getClientName(), turnHistory.getClientFamily());
        showVehicleName(turnHistory.getCarName());
        // Date and time are joined with " - ", giving "<date> - <time>".
        showTurnTime(turnHistory.getTurnDate() + " - " + turnHistory.getTurnTime());
        // The agent code's int value becomes the lookup key, so code 125 looks up "125".
        showAgent(DataManager.getAgent("" + turnHistory.getAgentCode().intValue()));

        ((Button) findViewById(R.id.btn_save_score)).setOnClickListener(v ->
                UiUtils.showDialog(this, new MessageDialog(this, "امتیاز شما با موفقیت ثبت شد.", dialog -> finish(), 2, null))
        );
    }
}
