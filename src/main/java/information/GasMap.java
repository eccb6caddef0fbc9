/*
 * Shows a Google map with one marker per gas station listed in the bundled gasstation.xml asset,
 * plus a marker for the device position, and zooms to the device. Control starts in onCreate,
 * which checks the network and location permissions and, if the tracker reports it can get a
 * location, asks the map fragment for the map. When permissions are not yet held,
 * onRequestPermissionsResult makes that same request after the user answers. Both paths end in
 * onMapReady, which reads the position from the gps tracker created earlier. The googleMap and
 * mapFragment fields stop the map from being requested twice.
 */
package information;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ir.landatix.isaco.BaseClass2;
import ir.landatix.isaco.R;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import utility.CheckGooglePlayService;
import utility.CheckPermissions;

import webservice.CheckNetwork;

public class GasMap extends BaseClass2 implements OnMapReadyCallback
{
    /**
     * Stays null until onMapReady runs; the two request paths check it so the map is not requested
     * a second time.
     */
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    /**
     * Created in onCreate and created again once permission is granted; onMapReady reads the
     * position from whichever instance is current.
     */
    GPSTracker gps;
    /**
     * Both location permissions are requested and checked together, and the result loop counts
     * them as granted only when every entry is granted.
     */
    String[] permString = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };
    /**
     * Must match the case label in onRequestPermissionsResult, or the permission answer is
     * ignored.
     */
    int permCode = 200;
    boolean hasAndroidPermissions=false;
    DocumentBuilder dBuilder=null;
    Element eElement=null;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only request code 200 is handled; results for any other code are dropped.
        switch (requestCode)
        {
            case 200:
                // Ends true only if every entry is granted: for [GRANTED, DENIED] the second entry
                // sets false and breaks out of the loop. An empty array leaves the value set in
                // onCreate unchanged.
                for (int Result : grantResults)
                {
                    if (Result == PackageManager.PERMISSION_GRANTED)
                        hasAndroidPermissions = true;
                    else
                    {
                        hasAndroidPermissions = false;
                        break;
                    }
                }
                if (hasAndroidPermissions)
                {
                    // A fresh tracker is built because location may only have become readable now
                    // that permission is granted.
                    gps = new GPSTracker(this);
                    if (gps.canGetLocation())
                    {
                        // If onCreate already requested the map (permissions were held at launch),
                        // mapFragment is set and no second getMapAsync is made.
                        if (googleMap == null && mapFragment == null)
                        {
                            //Obtain the SupportMapFragment and get notified when the map is ready to be used.
                            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                            mapFragment.getMapAsync(this);
                        }

                    } else

                        gps.showSettingsAlert();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);
        ((TextView) findViewById(R.id.textView2)).setText(R.string.st_gasmap);

        // On API 23 and later this runs at every launch, even if the permissions are already held,
        // so the callback above always fires.
        if (Build.VERSION.SDK_INT >= 23)
            ActivityCompat.requestPermissions(this, permString, permCode);

        gps = new GPSTracker(this);
        // Without a network the only path is a modal dialog whose button closes the activity; the
        // map is never requested.
        if (!CheckNetwork.haveNetworkConnection(this))
        {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.st_alert_nointernet)
                    .setMessage(R.string.st_alert_checkinternet)
                    .setCancelable(false)
                    .setPositiveButton(R.string.st_accept,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which)
                                {
                                    finish();
                                }

                            })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
        else
        {
            hasAndroidPermissions = CheckPermissions.hasPermissions(getApplicationContext(), permString);
            // Below API 23 permissions are granted at install, so they are treated as held.
            if(Build.VERSION.SDK_INT<23)
                hasAndroidPermissions=true;
            // When permissions are missing only a toast is shown; onRequestPermissionsResult
            // requests the map after the user grants them.
            if (hasAndroidPermissions)
            {
                if (gps.canGetLocation())
                {
                    if (googleMap == null)
                    {
                        //Obtain the SupportMapFragment and get notified when the map is ready to be used.
                        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                        mapFragment.getMapAsync(this);

                    }

                }else
                    gps.showSettingsAlert();
            }
            else
                Toast.makeText(getApplicationContext(),R.string.st_alert_location_detail,Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void onMapReady(GoogleMap gMap)
    {
        googleMap = gMap;
        // The map is used only when Play Services meets the given minimum version; otherwise the
        // update dialog below is shown instead.
        if (googleMap != null&&CheckGooglePlayService.checkGooglePlayServiceAvailability(getApplicationContext(),6587000)) {

            InputStream in_s = null;
            try {

                in_s= getApplicationContext().getAssets().open("gasstation.xml");
                dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

                Document doc = dBuilder.parse(in_s);
                // Merges adjacent text nodes; the station data is then read only from attributes.
                doc.getDocumentElement().normalize();

                // Each Station element gives one marker, built from its LAT, LON and PSTNAME
                // attributes.
                NodeList nList = doc.getElementsByTagName("Station");
                for (int temp = 0; temp < nList.getLength(); temp++) {
                    final Node nNode = nList.item(temp);
                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                        eElement = (Element) nNode;

                        // A missing or non-numeric value makes parseDouble throw
                        // NumberFormatException, which none of the catches below handle.
                        double latitude=Double.parseDouble(eElement.getAttribute("LAT"));
                        double longitude=Double.parseDouble(eElement.getAttribute("LON"));
                        // Setting an adapter replaces the previous one, so after the loop a single
                        // adapter serves every marker and shows the marker title in the
                        // gasinfowindows layout.
                        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter(){
                            // Use default InfoWindow frame
                            @Override
                            public View getInfoWindow(Marker marker) {
                                return null;
                            }

                            // Defines the contents of the InfoWindow
                            @Override
                            public View getInfoContents(Marker marker) {

                                // Getting view from the layout file gasinfowindows
                                View v = getLayoutInflater().inflate(R.layout.gasinfowindows, null);

                                // Getting reference to the TextView to set the title
                                TextView tvtitle = (TextView) v.findViewById(R.id.tv_lat);

                                // Setting the title
                                tvtitle.setText(marker.getTitle());

                                // Returning the view containing InfoWindow contents
                                return v;

                            }
                        });
                        // The PSTNAME title becomes the text the info window adapter shows.
                        MarkerOptions marker = new MarkerOptions().position(
                                new LatLng(latitude, longitude)).title(eElement.getAttribute("PSTNAME"));
                        // Changing marker icon
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.gaslocation));
                        googleMap.addMarker(marker);
                    }
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                System.out.println(e);
            } catch (SAXException e) {
                e.printStackTrace();
                System.out.println(e);
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println(e);
            } finally {
                // Closes the asset stream whether parsing succeeded or failed; if open threw, in_s
                // is still null and nothing is closed.
                if (in_s != null) {
                    try {
                        in_s.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // This runs even after a parse or read error, since those exceptions are caught above,
            // so the device marker and camera move happen with zero or only some of the station
            // markers.
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();
            MarkerOptions marker = new MarkerOptions().position(
                    new LatLng(latitude, longitude)).title(
                    getResources().getString(R.string.st_currentlocation));

            marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.mylocation));
            googleMap.addMarker(marker);

            // Centres on the device position at zoom level 14.
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(latitude, longitude)).zoom(14)
                    .build();

            googleMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));

        }else {
            // The dialog cannot be cancelled; its only button opens the update link in a browser
            // and then closes the activity.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.st_alert_map)
                    .setMessage(
                            R.string.st_alert_update_playservices)
                    .setCancelable(false)
                    .setPositiveButton(R.string.st_accept,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which)
                                {
                                    Intent browserIntent = new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse(getString(R.string.update_play_service_link)));
                                    startActivity(browserIntent);
                                    finish();
                                }

                            })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }
}
