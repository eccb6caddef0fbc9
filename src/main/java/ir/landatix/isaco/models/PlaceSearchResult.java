/*
 * Carries one place search hit: a numeric type, latitude and longitude as strings, and an Agent or
 * a SelectableAgent, chosen by which constructor is used.
 */
package ir.landatix.isaco.models;

import ir.landatix.isaco.models.agent.Agent;
import ir.landatix.isaco.models.agent.SelectableAgent;

public class PlaceSearchResult {

    /**
     * Both constructors overwrite type and the coordinates, so these defaults are replaced
     * whenever an object is built.
     */
    private int type = 0;
    private String latitude = "0.0";
    private String longitude = "0.0";
    private Agent agent;
    private SelectableAgent selectableAgent;

    /**
     * Sets only agent. selectableAgent stays null, so callers have to check which of the two is
     * present.
     */
    public PlaceSearchResult(int type, String latitude, String longitude, Agent result) {
        this.type = type;
        this.latitude = latitude;
        this.longitude = longitude;
        this.agent = result;
    }

    public Agent getAgent() {
        return agent;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public SelectableAgent getSelectableAgent() {
        return selectableAgent;
    }

    public int getType() {
        return type;
    }

    /**
     * Sets only selectableAgent and leaves agent null.
     */
    public PlaceSearchResult(int type, String latitude, String longitude, SelectableAgent selectableAgent) {
        this.type = type;
        this.latitude = latitude;
        this.longitude = longitude;
        this.selectableAgent = selectableAgent;
    }
}
