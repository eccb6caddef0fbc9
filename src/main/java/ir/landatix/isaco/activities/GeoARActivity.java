/*
 * Runs a landscape augmented-reality screen over a live camera preview. A transparent overlay view
 * draws a top-right radar, made of a map image and a heading line with dots for nearby agents, and
 * circle markers for agents placed by bearing and distance. Location fixes go into the shared
 * GeoDataProvider singleton, which supplies the agent lists, and each one also starts a map image
 * download. Sensor events feed a smoothed azimuth to the tracker and trigger redraws. Tapping a
 * marker opens a details panel, and tapping that panel returns the agent's index to the caller.
 * onResume builds views and registers listeners, and onPause tears both down again.
 */
package ir.landatix.isaco.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import shared.app.core.data.GeoDataProvider;
import shared.app.core.dialogs.LayoutDialog;
import shared.app.core.dialogs.MessageDialog;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.models.geo.Agent2;
import ir.landatix.isaco.models.geo.ScreenMarker;
import ir.landatix.isaco.views.CameraPreview;
import ir.landatix.isaco.views.ProgressbarContainer;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class GeoARActivity extends Activity implements LocationListener, SensorEventListener {

    /**
     * Singleton from GeoDataProvider.getInstance(), shared with drawing code: it holds the current
     * and previous location, azimuth, scale, range, offset and both agent lists.
     */
    private GeoDataProvider tracker;
    // Reference to the camera.
    private CameraPreview cameraView;
    // Manages location sensors for enabling location settings.
    private LocationManager locationManager;
    // Manages sensor events for enabling compass.
    private SensorManager sensorManager;

    /**
     * Screen hit boxes, rebuilt on every onDraw and read by onTouchEvent, so taps always match the
     * last frame drawn.
     */
    private ArrayList<ScreenMarker> markers = new ArrayList<>();

    /**
     * Used only by the touch hit test; the drawn marker box uses its own literal 100.
     */
    private final static int markerWidth = 100;
    private final static int markerHeight = 100;

    private ProgressbarContainer loadingContainer;
    protected FrameLayout slidingPanel;
    private LinearLayout slidingContainer;
    private ARView compassView;
    private TextView agentCodeView;
    private TextView agentNameView;
    private TextView agentAddressView;
    private TextView agentScoreView;
    private ImageView directionButton;

    /**
     * Replaced from tracker.getAgents() on every sensor event; drawMarkers sorts, prunes and
     * reverses this list in place.
     */
    private List<Agent2> agents = null;
    /**
     * Refreshed by updateLocation and again by drawRadar on every frame.
     */
    private List<Agent2> nearbyAgents = null;
    private Animation slideUpAnimation;
    private Animation slideDownAnimation;
    /**
     * Null until a MapImageTask finishes, or after a failed download; drawRadar paints a plain
     * white square while it is null.
     */
    private Bitmap mapBitmap;
    /**
     * Copied from the latest accepted fix and used only to centre the map image request.
     */
    private double latitude = 0, longitude = 0;

    // Used to store accelerometer values from the sensor manager.
    private float[] accelerometerValues = new float[3];
    // Used to store magnetometer values from the sensor manager.
    private float[] magnetometerValues = new float[3];
    // Used to store orientation values.
    private float[] orientationValues = new float[3];
    // Smoothed azimuth value.
    private float azimuth = Float.NaN;

    /**
     * True until the first onLocationChanged call, which always does a full refresh.
     */
    boolean firstFix = true;
    /**
     * Side in pixels of the radar square at the top-right corner, also used as the requested map
     * image size.
     */
    private int markerSize = 400;

    /**
     * Initializes views.
     */
    private void setupViews() {
        // The legacy Camera.open() opens the first back-facing camera. It runs on every onResume,
        // and onPause releases it through cameraView.release().
        Camera mCamera = Camera.open();
        // Add camera preview.
        FrameLayout rootView = findViewById(R.id.fl_ar_view);

        // The sliding panel shows the selected agent's details and stays hidden until a marker is
        // tapped.
        slidingPanel = findViewById(R.id.fl_selected_point_content);
        slidingContainer = slidingPanel.findViewById(R.id.ll_sliding_up_container);
        agentCodeView = slidingContainer.findViewById(R.id.tv_agent_code);
        agentNameView = slidingContainer.findViewById(R.id.tv_agent_name);
        agentAddressView = slidingContainer.findViewById(R.id.tv_agent_address);
        TextView agentTellNumber = slidingContainer.findViewById(R.id.tv_agent_tell_number);
        agentScoreView = slidingContainer.findViewById(R.id.tv_agent_score);
        ImageView iv_score = slidingContainer.findViewById(R.id.iv_score_image);
        // The score row is reused to show distance, so it gets a distance icon while the phone row
        // is hidden.
        iv_score.setImageResource(R.drawable.ic_direct_distance);
        ImageView iv_agent_tel = slidingContainer.findViewById(R.id.iv_agent_tel_image);
        iv_agent_tel.setVisibility(View.GONE);
        agentTellNumber.setVisibility(View.GONE);
        directionButton = slidingContainer.findViewById(R.id.btn_direction);

        // The preview is added before the overlay, and FrameLayout draws later children on top, so
        // the radar and markers appear over the camera image.
        cameraView = new CameraPreview(this, mCamera);
        rootView.addView(cameraView);

        // Add the compass.
        compassView = new ARView(this);
        rootView.addView(compassView);
    }

    /**
     * The first action opens the system location settings with a slide transition; the second
     * closes this screen.
     */
    private void showLocationSettingsDialog() {
        UiUtils.showDialog(this, new MessageDialog(this, "جهت مشخص کردن مکان خود، لطفاً ابتدا GPS خود را فعال و مجددا تلاش نمایید."
                , v -> {
            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }, 1, v -> finish()));
    }

    /**
     * Always stores the fix in the tracker and re-requests the map image. Only when the flag is
     * set does it refresh the tracker, reload nearby agents and hide the loading spinner. An empty
     * nearby list shows a dialog that closes the screen.
     */
    private void updateLocation(Location currentLocation, boolean isFirstFixOrNetworkProvider) {
        tracker.setLocation(currentLocation);
        if (isFirstFixOrNetworkProvider) {
            tracker.refresh();
            nearbyAgents = tracker.getNearbyAgents();
            if (nearbyAgents.size() == 0) {
                UiUtils.showDialog(this, new MessageDialog(this, "هیچ نقطه ای برای نمایش وجود ندارد."
                        , v -> finish(), 0, null));
            }
            loadingContainer.setVisibility(View.GONE);
        }

        currentLocation.getProvider();

        // Kept in fields so the map request below is centred on this fix.
        latitude = currentLocation.getLatitude();
        longitude = currentLocation.getLongitude();

        // The image size equals markerSize so the map exactly fills the radar square.
        // Locale.ENGLISH keeps the digits ASCII. The map image comes from the app's server address.
        String url = String.format(Locale.ENGLISH, Statics.getServerAddress() + "/maps/api/staticmap?center=%s,%s&size=%dx%d&sensor=false&maptype=roadmap&zoom=14"
                , Double.toString(latitude).replace(',', '.')
                , Double.toString(longitude).replace(',', '.')
                , markerSize, markerSize);

        // The download runs off the UI thread, and onPostExecute stores the bitmap, so the radar
        // shows it from the next redraw on.
        final MapImageTask mapImageTask = new MapImageTask();
        mapImageTask.execute(new String[]{url});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared tracker is fetched first because updateLocation and every draw read it.
        tracker = GeoDataProvider.getInstance();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Hide the default title bar for fullscreen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keep the screen from turning off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Create a full screen window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must come before setContentView, or Android throws when the title
        // feature is requested.
        setContentView(R.layout.activity_geo_ar);

        loadingContainer = findViewById(R.id.loading_container);
        ImageView mImageViewButton = findViewById(R.id.iv_help_ar);
        // The help icon opens the compass calibration layout in a dialog.
        mImageViewButton.setOnClickListener(v -> UiUtils.showDialog(GeoARActivity.this, new LayoutDialog(GeoARActivity.this, R.layout.dialog_compass_calibrate)));

        // Check for accelerometer and compass.
        PackageManager packageManager = getPackageManager();
        // Both checks can fire and show two dialogs, each closing the screen when dismissed;
        // onCreate still runs to the end either way.
        final boolean noAccelerometer = !packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
        final boolean noMagnetometer = !packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
        if (noAccelerometer) {
            UiUtils.showDialog(this, new MessageDialog(this, "متاسفانه گوشی شما از سنسور شتاب سنج پشتیبانی نمی‌کند. "
                    , v -> finish(), 0, null));
        }
        if (noMagnetometer) {
            UiUtils.showDialog(this, new MessageDialog(this, "متاسفانه گوشی شما از سنسور قطب نما پشتیبانی نمی‌کند. "
                    , v -> finish(), 0, null));
        }

        // Load animations
        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up);
        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_down);

        // Stays visible until the first updateLocation call that has its refresh flag set.
        loadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Draws the radar and the markers, and selects a marker when the user touches the screen.
     */
    private class ARView extends SurfaceView {
        /**
         * Null when nothing is selected; the panel click handlers read it when clicked, not when
         * they are set.
         */
        private Agent2 selectedAgent;

        /**
         * Overwritten on each ACTION_DOWN before being read.
         */
        private float touchX = Float.MIN_VALUE;
        private float touchY = Float.MIN_VALUE;

        /**
         * Constructor.
         *
         * @param context the context.
         */
        public ARView(Context context) {
            super(context);

            final NinePatchDrawable alert = (NinePatchDrawable) getResources().getDrawable(R.drawable.ultimate);
            selectedAgent = null;

            // A SurfaceView skips onDraw by default; without this call neither the radar nor the
            // markers would ever be drawn.
            setWillNotDraw(false);
        }

        @SuppressLint("SetTextI18n")
        private void updateInfoPanel() {
            // Fills the panel with code, name, address and the distance with a unit suffix.
            if (selectedAgent == null)
                return;
            agentCodeView.setText(selectedAgent.getCode() + "");
            agentNameView.setText(selectedAgent.getName());
            agentAddressView.setText(selectedAgent.getAddress());
            agentScoreView.setText(selectedAgent.getDistance() + " متر");


            // The handler is reassigned on each selection. Locale.ENGLISH makes %f print a dot
            // decimal separator with six decimals, for example 35.700000,51.400000.
            directionButton.setOnClickListener(v -> {
                String url = String.format(Locale.ENGLISH,"google.navigation:q=%f,%f",
                        selectedAgent.getLatitude(), selectedAgent.getLongitude());
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            });

            // Returns the selected agent's index to the caller in the same intent that started
            // this screen.
            slidingContainer.setOnClickListener(v->{
                if (selectedAgent != null) {
                    // Get the current intent.
                    Intent intent = getIntent();
                    // Add the selected marker to the intent.
                    intent.putExtra("markerIndex", selectedAgent.getIndex());
                    // Set the result and finish.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            // The animation starts before the panel is made visible, so the panel slides up into
            // view.
            slidingPanel.startAnimation(slideUpAnimation);
            slidingPanel.setVisibility(View.VISIBLE);
            UiUtils.logEvent("GeoARActivity", "SlidingUpPanelLayout EXPANDED");
        }

        @SuppressLint({"FloatMath", "FloatMath"})
        private void drawRadar(Canvas canvas) {
            // Reloaded on every frame so the dots follow the tracker's latest refresh.
            nearbyAgents = tracker.getNearbyAgents();
            Location currentLocation = tracker.getPreviousLocation();

            //"Paint" is used as the canvas Graphics object for a blueprint.
            Paint backgroundPaint = new Paint();
            backgroundPaint.setARGB(255, 0, 0, 0);

            Paint fillRectPaint = new Paint();
            fillRectPaint.setARGB(255, 0, 255, 0);
            fillRectPaint.setStrokeWidth(10);

            Paint emptyRectPaint = new Paint();
            emptyRectPaint.setARGB(255, 255, 0, 0);
            emptyRectPaint.setStrokeWidth(10);

            Paint currentPositionLinePaint = new Paint();
            currentPositionLinePaint.setARGB(255, 0, 0, 255);
            currentPositionLinePaint.setStrokeWidth(1);

            // We calculate the center of the radar
            float centerX = canvas.getWidth() - (markerSize / 2);
            // The radar square covers the top-right markerSize pixels. For a canvas width of 1920
            // and markerSize 400, the centre is at (1720, 200); the integer division gives 200.
            float centerY = markerSize / 2;


            // draw background
            canvas.drawRect(canvas.getWidth() - (markerSize + 2), 0, canvas.getWidth(), markerSize + 2, backgroundPaint);

            // The white placeholder or map covers a 400 square over the 402 black square, leaving
            // a 2-pixel black border on its left and bottom.
            backgroundPaint.setARGB(255, 255, 255, 255);
            if (mapBitmap == null) {
                canvas.drawRect(canvas.getWidth() - markerSize, 0, canvas.getWidth(), markerSize, backgroundPaint);
            } else {
                canvas.drawBitmap(mapBitmap, canvas.getWidth() - markerSize, 0, backgroundPaint);
            }

            // Turns the azimuth in radians, clockwise from north, into a screen angle. At azimuth
            // 0 the angle is π/2, so dx is 0 and dy is -1 and the line points straight up (north).
            // At azimuth π/2 (east) the angle is 0 and the line points right. dy is negated
            // because canvas y grows downward.
            double angle = (float) (Math.PI / 2d - azimuth);
            float dx = (float) Math.cos(angle);
            float dy = (float) -Math.sin(angle);

            // The heading line runs from the centre to the edge of the square, half of markerSize
            // long.
            canvas.drawLine(centerX, centerY, centerX + dx * (markerSize / 2), centerY + dy * (markerSize / 2), currentPositionLinePaint);
            if (nearbyAgents!=null && currentLocation!=null) {
                for (Agent2 agent : nearbyAgents) {
                    // Degree offsets are divided by the tracker scale and multiplied by 70
                    // horizontally and 85 vertically, with north up. With scale 0.01 and an agent
                    // 0.005° east, dr2 = 0.5 × 70 = 35 px right of centre.
                    float dr2 = (float) ((agent.getLongitude() - currentLocation.getLongitude()) / tracker.getScale() * 70.0);
                    float dr1 = (float) -((agent.getLatitude() - currentLocation.getLatitude()) / tracker.getScale() * 85.0);
                    // Highlighted agents get green 10-pixel dots and the rest get red ones,
                    // through the stroke widths set above.
                    if (agent.isHighlighted()) {
                        canvas.drawPoint(dr2 + centerX, dr1 + centerY, fillRectPaint);
                    } else {
                        canvas.drawPoint(dr2 + centerX, dr1 + centerY, emptyRectPaint);
                    }
                }
            }
        }

        private void drawMarkers(Canvas canvas) {
            // If there's no data to display, just return.
            if (agents == null || agents.size() == 0) {
                return;
            }

            // Ascending distance puts the nearest agent of each name first, so the pruning loop
            // keeps it.
            Collections.sort(agents, (agent1, agent2) -> Integer.compare(agent1.getDistance(), agent2.getDistance()));

            // Drop farther duplicates of an agent name.
            Set<String> names = new HashSet<>(agents.size());

            // i advances only when nothing is removed, so the element that shifts into slot i is
            // not skipped. A repeat name is dropped only if its own distance exceeds 250. For A at
            // 100, 200 and 300, the loop keeps 100 and 200 and removes 300.
            for (int i = 0; i < agents.size(); ) {
                Agent2 a = agents.get(i);
                if (!names.contains(a.getName())) {
                    names.add(a.getName());
                    i++;
                } else {
                    if (a.getDistance() > 250) {
                        agents.remove(i);
                    } else {
                        i++;
                    }
                }
            }
            // Farthest first, so nearer markers are drawn later and land on top. Because the touch
            // search stops at the first hit in this order, the farther agent is selected where
            // markers overlap.
            Collections.reverse(agents);

            // Pixels per unit of bearing-plus-offset across the canvas width. A width of 1920 and
            // a range of 60 give 32.
            final double pxInc = canvas.getWidth() / (double) tracker.getRange();
            // The Y origin lies at the bottom of the canvas.
            final int yo = canvas.getHeight();
            // The distance to the first agent is scaled to the canvas height.
            final Location loc = tracker.getCurrentLocation();
            // After the reversal, index 0 is the farthest agent, so its distance spans the full
            // height. With a height of 1080 and 540 m, yPxInc is 2, so an agent at 135 m lands at
            // y = 1080 − 270 = 810.
            float[] result = new float[3];
            Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), agents.get(0).getLatitude(),
                    agents.get(0).getLongitude(), result);
            final double yPxInc = yo / (double) result[0];

            for (Agent2 poi : agents) {
                // For a bearing of 10, an offset of 20 and pxInc 32, the marker's left edge is at
                // x = 960.
                int positionX = (int) ((poi.getBearing() + tracker.getOffset()) * pxInc);
                int positionY = yo - (int) ((double) poi.getDistance() * yPxInc);
                // The box is a fixed 100 px square from the top-left corner. ScreenMarker keeps
                // only that corner, and the touch test adds the size back.
                Rect r = new Rect();
                r.left = positionX;
                r.top = positionY;
                r.right = r.left + 100;
                r.bottom = r.top + 100;
                markers.add(new ScreenMarker(r.left, r.top, poi));
                // A fresh ImageView is rendered to a bitmap for each agent on every frame.
                ImageView mImageViewButton = new ImageView(GeoARActivity.this);
                mImageViewButton.setImageResource(R.drawable.ic_circle_marker);
                Bitmap bm = UiUtils.viewToBitmap(mImageViewButton);
                canvas.drawBitmap(bm, r.left, r.top, new Paint());
            }
        }

        // Called when the canvas must be redrawn.
        @Override
        protected void onDraw(Canvas canvas) {
            /*
             * Draw the radar behind the markers
             */
            if (tracker.getCurrentLocation() != null) {
                // The radar needs a current location; markers are still attempted without one.
                drawRadar(canvas);
            }

            // Clearing here keeps hit boxes from earlier frames out of the touch test.
            markers.clear();
            drawMarkers(canvas);

        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only finger-down is acted on, and every event returns true, so this view consumes
            // the whole gesture.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchX = event.getX();
                touchY = event.getY();
                // Look for a POI.
                selectedAgent = null;
                for (ScreenMarker marker : markers) {
                    // The hit box reaches 10 px left of and above the marker. A marker at (500,
                    // 300) accepts x from 490 to 600 and y from 290 to 400.
                    if (((marker.getX() - 10 <= touchX) && (marker.getX() + markerWidth >= touchX)
                            && (marker.getY() - 10 <= touchY) && ((marker.getY() + markerHeight >= touchY)))) {
                        // The first matching marker wins and fills the panel.
                        selectedAgent = marker.getAgent();
                        updateInfoPanel();
                        break;
                    }
                }
                // A tap that misses every marker slides an open panel away.
                if ((selectedAgent == null) && (slidingPanel.getVisibility() == View.VISIBLE)) {
                    slidingPanel.startAnimation(slideDownAnimation);
                    slidingPanel.setVisibility(View.GONE);
                    UiUtils.logEvent("GeoARActivity", "SlidingUpPanelLayout HIDDEN");
                }
                return true;
            }
            return true;

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Release the camera resource.
        if (cameraView != null) {
            // Releasing the camera lets other apps open it. Both views are removed because the
            // next onResume's setupViews adds new ones.
            cameraView.release();
            // The views go with the camera: the next onResume's setupViews adds new ones.
            ((FrameLayout) findViewById(R.id.fl_ar_view)).removeView(cameraView);
            ((FrameLayout) findViewById(R.id.fl_ar_view)).removeView(compassView);
            // Null makes a repeated onPause skip the release.
            cameraView = null;
        }
        // Disable location updates.
        locationManager.removeUpdates(GeoARActivity.this);
        // Disable compass events.
        sensorManager.unregisterListener(this);
    }

    /**
     * Initializes the application when it is in the foreground (such as on
     * start or resume).
     */
    @Override
    protected void onResume() {
        super.onResume();

        // With location off, the settings dialog appears; otherwise the screen is locked to
        // landscape.
        if (!UiUtils.isLocationEnabled(this)) {
            showLocationSettingsDialog();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }

        // Runs on both branches, so every resume reopens the camera and adds new views, balancing
        // the removal in onPause.
        setupViews();

        // If we have no location permissions, request them.
        if (
                ContextCompat.checkSelfPermission(GeoARActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(GeoARActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
            // Asked only when both fine and coarse are denied; this pass then registers no
            // location or sensor listeners.
            ActivityCompat.requestPermissions(GeoARActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        } else {
            // Register for location updates from the network provider.
            if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                // Updates arrive at most every 5000 ms and only after 10 m of movement; the GPS
                // request below uses the same limits.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, this);
            }

            // We'll try to get a GPS fix if possible.
            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, this);
            }

            // Register for accelerometer events.
            sensorManager.registerListener(GeoARActivity.this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_FASTEST);
            // Register for magnetometer events.
            sensorManager.registerListener(GeoARActivity.this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                    SensorManager.SENSOR_DELAY_FASTEST);

            // If we already have a last known location, initialize us.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // A last GPS fix is preferred over a network one, and either one seeds the tracker
            // with a full refresh before any live update arrives.
            if (location != null) {
                updateLocation(location, true);
            } else {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    updateLocation(location, true);
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix, or any fix while the tracker has no location, takes the final branch and
        // does a full refresh.
        if (tracker.getCurrentLocation() != null && !firstFix) {
            // A GPS fix refreshes fully when it replaces a network location or lies 500 m or more
            // from the previous one; otherwise it only moves the location and map. A network fix
            // is accepted only while the current location is also from the network, so it never
            // overrides GPS.
            if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                // A GPS fix replaces a location from the network.
                if (tracker.getCurrentLocation().getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                    updateLocation(location, true);
                } else if (location.distanceTo(tracker.getPreviousLocation()) >= 500) {
                    // The user has moved far, so the points are reloaded.
                    updateLocation(location, true);
                } else {
                    updateLocation(location, false);
                }
            } else if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)
                    && tracker.getCurrentLocation().getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                // Network locations are only used while there is no GPS fix.
                updateLocation(location, true);
            }
        } else {
            updateLocation(location, true);
            firstFix = false;
        }


        // Redraw
        compassView.invalidate();
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Not used.
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Not used.
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Not used.
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Not used.
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The values go into persistent arrays, so each event updates one sensor while the other
        // keeps its last reading.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, accelerometerValues, 0, event.values.length);
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, magnetometerValues, 0, event.values.length);
        }

        // Update rotation matrix and get the current azimuth (the horizontal direction the device is pointing at).
        float[] rotationMatrix = new float[9];
        // Combines gravity and magnetic readings into a rotation matrix, remapped so the heading
        // matches a device held upright in landscape.
        SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magnetometerValues);
        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Z, SensorManager.AXIS_MINUS_X, rotationMatrix);
        // orientationValues[0] is the azimuth in radians, from −π to π.
        SensorManager.getOrientation(rotationMatrix, orientationValues);
        // Smooth the azimuth values.
        float azimuth = orientationValues[0];
        // The first reading seeds the filter so it does not start from NaN.
        if (Float.isNaN(this.azimuth)) {
            this.azimuth = azimuth;
        }
        // Wrapping the difference into [−π, π] makes the filter turn the short way. Going from 3.1
        // to −3.1, the raw diff is −6.2, which becomes about 0.083 after adding 2π.
        float diff = azimuth - this.azimuth;

        if (diff > Math.PI) {
            diff -= Math.PI * 2;
        } else if (diff < -Math.PI) {
            diff += Math.PI * 2;
        }
        // Each event moves the heading 2% of the way. From 0 toward 1.0 rad, the first step
        // reaches 0.02.
        this.azimuth = this.azimuth + 0.02f * diff;

        // The tracker receives degrees while the radar uses the field in radians; the agent list
        // is refreshed and a redraw queued on every sensor event.
        tracker.setAzimuth(UiUtils.toDegrees(this.azimuth));
        agents = tracker.getAgents();
        compassView.invalidate();
    }

    @SuppressLint("StaticFieldLeak")
    private class MapImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... args) {
            // Any exception leaves image null, and decodeStream also returns null for data it
            // cannot decode; either way the radar falls back to the white square.
            String url = args[0];
            Bitmap image = null;

            try {
                InputStream in = new URL(url).openStream();
                image = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread, so onDraw sees the new bitmap on its next pass.
            mapBitmap = result;
        }
    }
}
