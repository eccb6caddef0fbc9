package ir.landatix.isaco.models.geo;

/**
 * An agent as the AR view shows it: its index in the list the map handed over (returned as the
 * AR view's "markerIndex"), its code, name, address and place, and where it lies from the device
 * (distance in metres, azimuth from north and bearing from the heading, in degrees), which
 * GeoDataProvider works out.
 */
public class Agent2 {

    private final int index;
    private final String code;
    private final String description;
    private final String name;
    private final double latitude;
    private final double longitude;
    private final String address;
    private int distance;
    private float azimuth;
    private float bearing;
    private boolean highlighted;

    public Agent2(int index, String code, String description, String name, double latitude, double longitude,
                  String address) {
        this.index = index;
        this.code = code;
        this.description = description;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public int getIndex() {
        return index;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public float getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(float azimuth) {
        this.azimuth = azimuth;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}
