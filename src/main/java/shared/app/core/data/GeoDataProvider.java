package shared.app.core.data;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import ir.landatix.isaco.models.geo.Agent2;

/**
 * The agents handed to the AR view (the map screens set them, GeoARActivity reads them) and where
 * the device is and faces. refresh() works out each agent's distance and bearing from the current
 * location; the nearby agents (within NEARBY_METERS) show on the radar, and those of them within
 * the view's range (RANGE degrees around the azimuth) are the agents on screen, highlighted on the
 * radar.
 */
public class GeoDataProvider {

    /** The radar shows agents up to this distance. */
    public static final int NEARBY_METERS = 5000;
    /** The horizontal field of view, in degrees. */
    public static final int RANGE = 60;
    /** Degrees of latitude/longitude per radar unit. */
    private static final double SCALE = 0.02;

    private static GeoDataProvider instance;

    private List<Agent2> agents = new ArrayList<>();
    private Location currentLocation;
    private Location previousLocation;
    private float azimuth;

    public static synchronized GeoDataProvider getInstance() {
        if (instance == null)
            instance = new GeoDataProvider();
        return instance;
    }

    public synchronized void setAgents(List<Agent2> agents) {
        this.agents = new ArrayList<>(agents);
        refresh();
    }

    /** The handed-over agent that had this index, or null. */
    public synchronized Agent2 getAgent(int index) {
        for (Agent2 agent : agents)
            if (agent.getIndex() == index)
                return agent;
        return null;
    }

    /**
     * Keeps the location; the one it replaces becomes the previous location (the first one is
     * both).
     */
    public synchronized void setLocation(Location location) {
        previousLocation = currentLocation == null ? location : currentLocation;
        currentLocation = location;
    }

    public synchronized Location getCurrentLocation() {
        return currentLocation;
    }

    public synchronized Location getPreviousLocation() {
        return previousLocation;
    }

    /** Works out each agent's distance and bearing from the current location. */
    public synchronized void refresh() {
        if (currentLocation == null)
            return;
        float[] result = new float[2];
        for (Agent2 agent : agents) {
            Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(),
                    agent.getLatitude(), agent.getLongitude(), result);
            agent.setDistance(Math.round(result[0]));
            agent.setAzimuth(result[1]);
        }
        updateBearings();
    }

    /** The device's heading, in degrees clockwise from north. */
    public synchronized void setAzimuth(float azimuth) {
        this.azimuth = azimuth;
        updateBearings();
    }

    /** Each agent's direction relative to the heading in (-180, 180]; in view within RANGE / 2. */
    private void updateBearings() {
        for (Agent2 agent : agents) {
            float bearing = agent.getAzimuth() - azimuth;
            while (bearing > 180)
                bearing -= 360;
            while (bearing <= -180)
                bearing += 360;
            agent.setBearing(bearing);
            agent.setHighlighted(Math.abs(bearing) <= RANGE / 2f);
        }
    }

    /** The agents within NEARBY_METERS (a new list). */
    public synchronized List<Agent2> getNearbyAgents() {
        List<Agent2> nearby = new ArrayList<>();
        if (currentLocation != null)
            for (Agent2 agent : agents)
                if (agent.getDistance() <= NEARBY_METERS)
                    nearby.add(agent);
        return nearby;
    }

    /** The nearby agents in the view's range (a new list the caller may change). */
    public synchronized List<Agent2> getAgents() {
        List<Agent2> inView = new ArrayList<>();
        for (Agent2 agent : getNearbyAgents())
            if (agent.isHighlighted())
                inView.add(agent);
        return inView;
    }

    public double getScale() {
        return SCALE;
    }

    public int getRange() {
        return RANGE;
    }

    /** Added to a bearing so the view's left edge is 0. */
    public int getOffset() {
        return RANGE / 2;
    }
}
