/*
 * Static helpers that read and write the app's local ActiveAndroid tables (agents, stations,
 * places, vehicles, parkings, plates, profile, request history and notifications) through Select
 * and Delete queries and Model.save(). Lookups that call get(0) turn an empty result or any query
 * error into null. Lookups that use executeSingle return null when no row matches. The bulk
 * setters for places, plates and vehicles empty their table before saving the new list, whereas
 * the agent and station loaders save item by item. Agent rows tagged I, U or D are applied either
 * inline by updateAgents or off the UI thread by the UpdateAgents task behind a progress dialog.
 */
package ir.landatix.isaco.models;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.mapbox.mapboxsdk.geometry.LatLng;

import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.app.MyApplication;
import ir.landatix.isaco.models.agent.Agent;
import ir.landatix.isaco.models.agent.Station;
import ir.landatix.isaco.models.profile.Parking;
import ir.landatix.isaco.models.profile.Place;
import ir.landatix.isaco.models.profile.Profile;
import ir.landatix.isaco.models.vehicle.ZaldatoHistory;
import ir.landatix.isaco.models.vehicle.Vehicle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DataManager {

    /**
     * Tag for the debug lines written by getActiveMarkers and getAgentFeatureArrayList; the agent
     * update code logs under its own "updateAgents" tag.
     */
    private static final String LOG_TAG = "DataManager";

    /**
     * Upserts keyed on CpntPnt: when a stored item has the same CpntPnt, updateMe copies the
     * incoming values onto it and the existing row is saved, keeping its row id; otherwise the
     * incoming object is inserted, so a repeated CpntPnt updates a row instead of adding one.
     */
    public static void addNotification(NotificationMessageItem notificationMessageItem) {
        NotificationMessageItem dummy = getNotificationMessageItem(notificationMessageItem.getCpntPnt());
        if (dummy != null) {
            dummy.updateMe(notificationMessageItem);
            dummy.save();
        } else {
            notificationMessageItem.save();
        }
    }


    /**
     * Saves each station on its own, so a failing save is printed and skipped while the remaining
     * stations are still stored; existing rows are not removed first.
     */
    public static void addStations(List<Station> stationList) {
        for (Station station : stationList) {
            try {
                station.save();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Truncates seven tables, removes every SharedPreferences key and clears ActiveAndroid's
     * in-memory model cache so previously loaded instances are not handed out again; Parking and
     * PlateItem rows are not touched here.
     */
    public static void clearAllDatabase(SharedPreferences preferences) {
        truncate(Profile.class);
        truncate(Agent.class);
        truncate(Vehicle.class);
        truncate(Place.class);
        truncate(Station.class);
        truncate(ZaldatoHistory.class);
        truncate(NotificationMessageItem.class);
        // apply() changes the in-memory preferences at once and writes them to disk in the
        // background.
        preferences.edit().clear().apply();
        Cache.clear();
    }

    /**
     * Removes every agent whose agentId equals id; no error is raised when nothing matches.
     */
    public static void deleteAgent(int id) {
        new Delete().from(Agent.class).where("agentId=?", id).execute();
    }


    public static void deleteZaldatoHistory(String requestID) {
        new Delete().from(ZaldatoHistory.class).where("requestId=?", requestID).execute();
    }

    public static void deleteNotificationMessageItem(long id) {
        new Delete().from(NotificationMessageItem.class).where("id = ?", id).execute();
    }

    /**
     * Deletes by primary key, then queries the same id again; the result is true when no such row
     * remains, which also holds when none existed to begin with.
     */
    public static boolean deleteParking(Long id) {
        new Delete().from(Parking.class).where("Id=?", id).execute();
        Parking parking = new Select().from(Parking.class).where("Id=?", id).executeSingle();
        return (parking == null);
    }

    /**
     * Matches on the desc column, not on the title field, then reports whether no parking with
     * that desc is left.
     */
    public static boolean deleteParkingByTitle(String title) {
        new Delete().from(Parking.class).where("desc=?", title).execute();
        List<Parking> parking = new Select().from(Parking.class).where("desc=?", title).execute();
        return parking.isEmpty();
    }

    public static void deletePlaces(int placeID) {
        new Delete().from(Place.class).where("placeId=?", placeID).execute();
    }

    public static void deleteStation(int id) {
        new Delete().from(Station.class).where("id =?", id).execute();
    }

    /**
     * Errors are printed and not rethrown, so the caller cannot tell whether the delete ran.
     */
    public static void deleteVehicle(String vehicleId) {
        try {
            new Delete().from(Vehicle.class).where("vehicleId=?", vehicleId).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every notification in the order the query yields, with no sorting;
     * getAllNotificationMessageItem is the sorted variant.
     */
    public static List<NotificationMessageItem> geNotificationMessageItems() {
        return new Select().from(NotificationMessageItem.class).execute();
    }

    public static List<Agent> getActiveAgents(int type) {
        return new Select().from(Agent.class).where("agentType=?", type).execute();
    }

    /**
     * Builds one mixed list of all stations followed by all agents, so callers must check each
     * element's concrete type before casting.
     */
    public static List<Model> getActiveMarkers() {
        List<Model> activeMarkers = new ArrayList<>();

        List<Agent> agentList = new Select().from(Agent.class).execute();
        List<Station> stationList = new Select().from(Station.class).execute();

        activeMarkers.addAll(stationList);
        activeMarkers.addAll(agentList);

        UiUtils.logDebug(LOG_TAG, "getActiveMarkers agentList " + agentList.size());
        UiUtils.logDebug(LOG_TAG, "getActiveMarkers stationList " + stationList.size());
        return activeMarkers;
    }

    /**
     * The first agent with this agentId is returned; an empty result makes get(0) throw
     * IndexOutOfBoundsException, which is caught together with any query error and turned into
     * null.
     */
    public static Agent getAgent(String agentCode) {
        try {
            return (Agent) new Select().from(Agent.class).where("agentId = ?", agentCode).execute().get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Coordinates are bound as String.valueOf texts, e.g. latitude 35.7 becomes "35.7"; the first
     * matching agent is returned, and no match or a null position ends in null through the catch.
     */
    public static Agent getAgentByLatLng(LatLng position) {
        Agent agent = null;
        try {
            int i = 0;
            return (Agent) new Select().from(Agent.class).where("lat = ?", String.valueOf(position.getLatitude())).and("lon = ?", String.valueOf(position.getLongitude())).execute().get(i);
        } catch (Exception e) {
            return agent;
        }
    }

    /**
     * Same as getActiveMarkers but with agents only, widened to Model; its log line keeps the
     * getActiveMarkers label.
     */
    public static List<Model> getAgentFeatureArrayList() {
        List<Model> activeMarkers = new ArrayList<>();

        List<Agent> agentList = new Select().from(Agent.class).execute();

        activeMarkers.addAll(agentList);

        UiUtils.logDebug(LOG_TAG, "getActiveMarkers agentList " + agentList.size());
        return activeMarkers;
    }

    public static List<NotificationMessageItem> getAllNotificationMessageItem() {
        // Sorted on CpntPnt with the highest value first.
        return new Select().from(NotificationMessageItem.class).orderBy("CpntPnt DESC").execute();
    }

    public static List<ZaldatoHistory> getZaldatoHistories() {
        return new Select().from(ZaldatoHistory.class).execute();
    }

    /**
     * As with getAgent, a missing row or a query error yields null.
     */
    public static ZaldatoHistory getZaldatoHistory(String requestId) {
        try {
            return (ZaldatoHistory) new Select().from(ZaldatoHistory.class).where("requestId = ?", requestId).execute().get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the registerId of the first history row with this requestId, or null when none
     * exists; unlike getZaldatoHistory, query errors are not caught here.
     */
    public static String getZaldatoRegisterIdByRequestId(String requestId) {
        ZaldatoHistory zaldatoHistory = new Select().from(ZaldatoHistory.class).where("requestId = ?", requestId).executeSingle();
        if (zaldatoHistory != null)
            return zaldatoHistory.getRegisterId();
        else
            return null;
    }

    /**
     * String overload: executeSingle yields the first match or null. The int overload further down
     * runs the same query but also maps errors to null.
     */
    public static NotificationMessageItem getNotificationMessageItem(String compIde) {
        return new Select().from(NotificationMessageItem.class).where("CpntPnt = ?", compIde).executeSingle();
    }

    /**
     * First parking row in query order, or null when the table is empty.
     */
    public static Parking getParking() {

        Parking parking = new Select().from(Parking.class).executeSingle();

        return parking;
    }


    public static List<Parking> getParkingList() {

        List<Parking> parking = new Select().from(Parking.class).execute();

        return parking;
    }

    /**
     * Matches on placeId; no row or a query error gives null.
     */
    public static Place getPlace(int id) {
        try {
            return (Place) new Select().from(Place.class).where("placeId = ?", id).execute().get(0);
        } catch (Exception e) {
            return null;
        }
    }

    public static List<Place> getPlaces() {
        return new Select().from(Place.class).execute();
    }

    public static List<PlateItem> getPlates() {
        return new Select().from(PlateItem.class).execute();
    }


    /**
     * Treats the last row returned as the current profile, e.g. with three stored profiles the
     * third in query order wins; an empty table yields null.
     */
    public static Profile getProfile() {
        List<Profile> profiles = new Select().from(Profile.class).execute();
        if (profiles != null && profiles.size() > 0)
            return profiles.get(profiles.size() - 1);
        else
            return null;
    }

    /**
     * placeTitle must be "lat,lon": the text before the first comma is lat and the rest is lon,
     * e.g. "35.7,51.4" gives "35.7" and "51.4", compared with the lat and lon columns. With no
     * comma indexOf returns -1, substring throws and the catch returns null, as it does for a null
     * title or no match.
     */
    public static Station getStation(String placeTitle) {
        try {
            String lat = placeTitle.substring(0, placeTitle.indexOf(","));
            String lon = placeTitle.substring(placeTitle.indexOf(",") + 1);
            return (Station) new Select().from(Station.class).where("lat = ? and lon = ?", lat, lon).execute().get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same exact-coordinate lookup as getAgentByLatLng, applied to stations.
     */
    public static Station getStationByLatLng(LatLng position) {
        Station station = null;
        try {
            String lat = String.valueOf(position.getLatitude());
            String lon = String.valueOf(position.getLongitude());
            int i = 0;
            return (Station) new Select().from(Station.class).where("lat = ? and lon = ?", lat, lon).execute().get(i);
        } catch (Exception e) {
            return station;
        }
    }

    public static List<Station> getStations(int type) {
        return new Select().from(Station.class).where("type=?", type).execute();
    }

    /**
     * Unread here means viewDte holds the four-character text "null"; rows whose column is SQL
     * NULL do not satisfy an = comparison.
     */
    public static List<NotificationMessageItem> getUnreadNotificationMessageItem() {
        return new Select().from(NotificationMessageItem.class).where("viewDte = ?", "null").execute();
    }

    /**
     * executeSingle returns null when no vehicle matches, and the catch also turns query errors
     * into null.
     */
    public static Vehicle getVehicle(int vehicleId) {
        try {
            return new Select().from(Vehicle.class).where("vehicleId = ?", vehicleId).executeSingle();
        } catch (Exception e) {
            return null;
        }
    }

    public static Vehicle getVehicleByBarcode(String barcode) {
        try {
            return new Select().from(Vehicle.class).where("barcode = ?", barcode).executeSingle();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Matches chasisNumber against an int; no match or an error gives null.
     */
    public static Vehicle getVehicleByGCHS(int chs_num) {
        try {
            return (Vehicle) new Select().from(Vehicle.class).where("chasisNumber = ?", chs_num).execute().get(0);
        } catch (Exception e) {
            return null;
        }
    }

    public static List<Vehicle> getVehicles() {
        return new Select().from(Vehicle.class).execute();
    }

    /**
     * ActiveAndroid's save() inserts when the item has no row id yet and updates the existing row
     * otherwise.
     */
    public static void saveParking(Parking item) {

        item.save();
    }

    /**
     * Saves agents one by one and stops at the first failure, rethrowing it as the checked
     * DatabaseException; agents saved before the failure stay in the table because no transaction
     * wraps the loop.
     */
    public static void setAgents(List<Agent> agentList) throws DatabaseException {
        for (Agent agent : agentList) {
            try {
                agent.save();
            } catch (Exception e) {
                throw new DatabaseException("Cannot save to database", e);
            }
        }
    }

    /**
     * Replaces the whole Place table: all rows are deleted, then each new place is saved. A
     * failure mid-loop is printed and the remaining places are skipped, leaving only those saved
     * so far; an empty list just empties the table.
     */
    public static void setPlaces(List<Place> places) {
        try {
            new Delete().from(Place.class).execute();
            for (Place place : places) {
                place.save();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same delete-then-save replacement as setPlaces, for PlateItem rows.
     */
    public static void setPlates(List<PlateItem> plates) {
        try {
            new Delete().from(PlateItem.class).execute();
            for (PlateItem plate : plates) {
                plate.save();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same delete-then-save replacement as setPlaces, for vehicles.
     */
    public static void setVehicles(List<Vehicle> vehicleList) {
        try {
            new Delete().from(Vehicle.class).execute();
            for (Vehicle vehicle : vehicleList) {
                vehicle.save();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes all rows of the model's table with raw SQL and does nothing when the isaco_db.db
     * file is absent; the table name comes from ActiveAndroid's TableInfo and is formatted
     * straight into the statement.
     */
    public static void truncate(Class<? extends Model> type) {
        if (MyApplication.getInstance().getDatabasePath("isaco_db.db").exists()) {
            TableInfo info = Cache.getTableInfo(type);
            ActiveAndroid.execSQL(String.format("DELETE FROM %s;", info.getTableName()));
            // If the table has been truncated, the internal sqlite_sequence value should also be reset.
            ActiveAndroid.execSQL(String.format("DELETE FROM sqlite_sequence WHERE name='%s';", info.getTableName()));
        }
    }

    public static void updateAgents(final List<Agent> agents, final int agentType) {
        for (final Agent agent : agents) {
            UiUtils.logDebug("updateAgents", "Agent_code: " + agent.getAgentId() + " Type:" + agent.getRecordType());

            try {
                agent.setAgentType(agentType);

                // equalsIgnoreCase makes "i", "u" and "d" behave like their capitals.
                if (agent.getRecordType().equalsIgnoreCase("I")) {
                    agent.save();
                } else if (agent.getRecordType().equalsIgnoreCase("U")) {
                    Agent dummy = DataManager.getAgent(agent.getAgentId());
                    if (dummy != null) {
                        // Updating the loaded row keeps its database id, so save() updates that
                        // row instead of adding a second one.
                        dummy.copyFrom(agent);
                        dummy.save();
                    } else {
                        agent.save();
                    }
                } else if (agent.getRecordType().equalsIgnoreCase("D")) {
                    Model dummy = DataManager.getAgent(agent.getAgentId());
                    if (dummy != null) {
                        dummy.delete();
                        UiUtils.logInfo("updateAgents", "Agent_code: " + agent.getAgentId() + " Type:" + agent.getRecordType() + " Was Deleted!");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds parkings by exact lat and overwrites the first match with the item's desc, title, lat
     * and lng. A null lat returns early and no match saves nothing, so this method never inserts.
     */
    public static void updateParking(Parking item) {
        Double lat = item.getLat();
        UiUtils.logDebug("updateParking", "getLat: " + lat);
        UiUtils.logDebug("updateParking", "getDesc: " + item.getDesc());


        if (lat == null)
            return;
        List dummyList = new Select().from(Parking.class).where("lat=?", lat).execute();

        Parking dummy = dummyList.isEmpty() ? null : (Parking)dummyList.get(0);
        if (dummy != null) {
            dummy.setDesc(item.getDesc());
            dummy.setTitle(item.getTitle());
            dummy.setLat(item.getLat());
            dummy.setLng(item.getLng());
            dummy.save();
        }
    }

    /**
     * int overload of the CpntPnt lookup; an empty result or a query error yields null.
     */
    public static NotificationMessageItem getNotificationMessageItem(int compIde) {
        try {
            return (NotificationMessageItem) new Select().from(NotificationMessageItem.class).where("CpntPnt = ?", compIde).execute().get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lookup by primary key; null when no row has this id.
     */
    public static Parking getParking(Long id) {
        return new Select().from(Parking.class).where("Id=?", id).executeSingle();
    }

    /**
     * Checked, because it extends Throwable rather than RuntimeException, so callers of setAgents
     * must catch or declare it. The two-argument constructor also keeps the message and cause in
     * its own fields, while the public no-argument one leaves both null.
     */
    public static class DatabaseException extends Throwable {
        Throwable cause;
        String message;

        public DatabaseException() {
        }

        DatabaseException(String message, Throwable cause) {
            super(message, cause);
            this.cause = cause;
            this.message = message;
        }
    }

    /**
     * Runs the same I/U/D agent logic as updateAgents on a background thread while a
     * ProgressDialog shows percent progress. Unlike updateAgents, the first failure stops the
     * remaining agents and the result is false. The activity is held through a WeakReference, and
     * the dialog is built in the constructor from the activity passed in.
     */
    public static class UpdateAgents extends AsyncTask<String, Integer, Boolean> {
        private final List<Agent> agents;
        private final int agentType;
        private ProgressDialog progressDialog;
        private WeakReference<Activity> activityRef;

        public UpdateAgents(Activity activity, final List<Agent> agents, final int agentType) {
            activityRef = new WeakReference<>(activity);
            this.agents = agents;
            this.agentType = agentType;

            progressDialog = new ProgressDialog(activity);
        }


        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground and reads the string through the
            // referenced activity.
            progressDialog.setMessage(activityRef.get().getString(R.string.loading));
            progressDialog.show();
        }

        /**
         * A single try covers the whole loop, so any exception ends processing of the rest and
         * returns false; an empty list skips the loop, so no division by zero happens, and returns
         * true.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                int i = 0;
                for (final Agent agent : agents) {
                    i++;
                    UiUtils.logDebug("updateAgents", "Agent_code: " + agent.getAgentId() + " Type:" + agent.getRecordType());

                    agent.setAgentType(agentType);

                    if (agent.getRecordType().equalsIgnoreCase("I")) {
                        agent.save();
                    } else if (agent.getRecordType().equalsIgnoreCase("U")) {
                        Agent dummy = DataManager.getAgent(agent.getAgentId());
                        if (dummy != null) {
                            dummy.copyFrom(agent);
                            dummy.save();
                        } else {
                            agent.save();
                        }
                    } else if (agent.getRecordType().equalsIgnoreCase("D")) {
                        Model dummy = DataManager.getAgent(agent.getAgentId());
                        if (dummy != null) {
                            dummy.delete();
                            UiUtils.logInfo("updateAgents", "Agent_code: " + agent.getAgentId() + " Type:" + agent.getRecordType() + " Was Deleted!");
                        }
                    }
                    // Integer percent after each agent, e.g. agent 3 of 8 gives 300 / 8 = 37.
                    publishProgress((i * 100) / agents.size());
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * The dialog is dismissed only while the activity still exists and is neither finishing
         * nor destroyed, since dismissing a dialog whose window is gone can throw.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            Activity dummyActivity = activityRef.get();
            if (dummyActivity != null && !dummyActivity.isFinishing() ) {
                if (!dummyActivity.isDestroyed()) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }

            }
        }

        /**
         * Runs on the UI thread; values[0] is the percent from publishProgress, passed into the
         * loading_with_percent format as text such as "%37".
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setMessage(activityRef.get().getString(R.string.loading_with_percent, "%" + values[0]));
        }
    }


}
