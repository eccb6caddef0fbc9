package ir.landatix.isaco.models.geo;

/**
 * Where an agent's marker was drawn on the AR view (its top-left corner), for hit tests.
 */
public class ScreenMarker {

    private final int x;
    private final int y;
    private final Agent2 agent;

    public ScreenMarker(int x, int y, Agent2 agent) {
        this.x = x;
        this.y = y;
        this.agent = agent;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public Agent2 getAgent() {
        return agent;
    }
}
