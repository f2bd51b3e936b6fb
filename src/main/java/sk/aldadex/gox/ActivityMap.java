/*
 * Shows one coordinate from DataManager's result list on a map and tracks the user's position,
 * distance and compass direction toward it. The activity hosts a single FragmentMap, either a
 * Google-map or an OSM subclass, picked from a map-type value kept in shared preferences. The
 * activity owns the options menu and the permission callback and forwards both to the current
 * fragment through its `fragment` field, which each fragment sets on itself in onCreate.
 * FragmentMap does the map-independent work: fused location updates, the distance label, the
 * compass arrow, copying coordinates and toggling the visited state, while subclasses draw the map
 * through the abstract hooks.
 */
package sk.aldadex.gox;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.Locale;

import sk.aldadex.gox.coordinates.Coordinates;
import sk.aldadex.gox.support.DataManager;

public class ActivityMap extends AppCompatActivity {
    /**
     * Map-type codes stored in the preference: getFragmentMap treats every value below
     * MAP_TYPE_OSM_ONLINE as a Google type, so codes 1 to 4 share one Google fragment and 100
     * selects the OSM one.
     */
    public static final int MAP_TYPE_GOOGLE_NORMAL = 1;
    public static final int MAP_TYPE_GOOGLE_SATELLITE = 2;
    public static final int MAP_TYPE_GOOGLE_TERRAIN = 3;
    public static final int MAP_TYPE_GOOGLE_HYBRID = 4;
    public static final int MAP_TYPE_OSM_ONLINE = 100;
    private static final String PREFERENCES_FILE = "preferences";
    private static final String PREFERENCE_MAP_TYPE = "map_type";
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;

    private MenuItem menuItemMapTypeNormal, menuItemMapTypeSatellite, menuItemMapTypeTerrain, menuItemMapTypeHybrid, menuItemMapTypeOsm,
            menuItemInfo, menuItemWarning;
    /**
     * Last flags passed to refreshMenuItemOthers, kept so onCreateOptionsMenu can apply them when
     * the fragment reported them before the menu existed.
     */
    private boolean suspiciousCoordinates, modifiedCoordinates;
    private FragmentMap fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // get action bar
        ActionBar actionBar = getSupportActionBar();

        // Enabling action bar back button
        if (actionBar == null) {
            // Fails fast when the layout's toolbar does not produce a support action bar, since
            // the subtitle and up button below need it.
            throw new IllegalArgumentException("ActionBar is missing!");
        } else {
            actionBar.setSubtitle(DataManager.INSTANCE.getCaptionOfFormula());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Only on first creation: after recreation the fragment manager restores the old fragment
        // itself, and adding another would stack two maps in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, getFragmentMap(getMapType())).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_map, menu);
        menuItemInfo = menu.findItem(R.id.action_map_info);
        menuItemWarning = menu.findItem(R.id.action_map_warning);
        menuItemMapTypeNormal = menu.findItem(R.id.action_map_type_normal);
        menuItemMapTypeSatellite = menu.findItem(R.id.action_map_type_satellite);
        menuItemMapTypeHybrid = menu.findItem(R.id.action_map_type_hybrid);
        menuItemMapTypeTerrain = menu.findItem(R.id.action_map_type_terrain);
        menuItemMapTypeOsm = menu.findItem(R.id.action_map_type_osm);
        // Must run after the findItem calls above, because both refresh methods write to these
        // item fields.
        refreshOptionsMenuMapItems();
        refreshMenuItemOthers(suspiciousCoordinates, modifiedCoordinates);
        return true;
    }

    /**
     * Checks the menu item for the stored type; a stored value outside the five constants leaves
     * every item unchecked. Needs the menu fields filled, so it is only safe after
     * onCreateOptionsMenu.
     */
    private void refreshOptionsMenuMapItems() {
        switch (getMapType()) {
            case MAP_TYPE_GOOGLE_NORMAL:
                menuItemMapTypeNormal.setChecked(true);
                break;
            case MAP_TYPE_GOOGLE_SATELLITE:
                menuItemMapTypeSatellite.setChecked(true);
                break;
            case MAP_TYPE_GOOGLE_HYBRID:
                menuItemMapTypeHybrid.setChecked(true);
                break;
            case MAP_TYPE_GOOGLE_TERRAIN:
                menuItemMapTypeTerrain.setChecked(true);
                break;
            case MAP_TYPE_OSM_ONLINE:
                menuItemMapTypeOsm.setChecked(true);
                break;
        }
    }

    /**
     * Called by the fragment from onCreateView, which can happen before the menu is inflated;
     * menuItemWarning is then still null, so only the flags are stored and onCreateOptionsMenu
     * applies them later.
     */
    public void refreshMenuItemOthers(boolean suspiciousCoordinates, boolean modifiedCoordinates) {
        this.suspiciousCoordinates = suspiciousCoordinates;
        this.modifiedCoordinates = modifiedCoordinates;
        if (menuItemWarning != null) {
            menuItemWarning.setVisible(suspiciousCoordinates);
            menuItemInfo.setVisible(this.modifiedCoordinates);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The up button simply finishes the activity instead of navigating to a parent.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_map_info) {
            fragment.showInfoDialog();
            return true;
        } else if (id == R.id.action_map_warning) {
            fragment.showWarningDialog();
            return true;
        } else if (id == R.id.action_map_type_normal) {
            changeMapType(MAP_TYPE_GOOGLE_NORMAL);
            return true;
        } else if (id == R.id.action_map_type_satellite) {
            changeMapType(MAP_TYPE_GOOGLE_SATELLITE);
            return true;
        } else if (id == R.id.action_map_type_hybrid) {
            changeMapType(MAP_TYPE_GOOGLE_HYBRID);
            return true;
        } else if (id == R.id.action_map_type_terrain) {
            changeMapType(MAP_TYPE_GOOGLE_TERRAIN);
            return true;
        } else if (id == R.id.action_map_type_osm) {
            changeMapType(MAP_TYPE_OSM_ONLINE);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Example: going from satellite (2) to terrain (3) reuses the current Google fragment and only
     * switches its type; going from terrain (3) to OSM (100) replaces it with a new
     * FragmentMapOsm, which sets this.fragment in its own onCreate. The preference is written
     * either way, so the choice survives restarts and getMapType returns it for the menu refresh.
     */
    private void changeMapType(int mapType) {
        // zmena fragmentu
        FragmentMap fragment = getFragmentMap(mapType);
        if (fragment == this.fragment) {
            fragment.changeMapType(mapType);
        } else {
            // replace existing fragment
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment).commit();
        }
        // uloz zmenu preferencii
        getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE).edit().putInt(PREFERENCE_MAP_TYPE, mapType).apply();
        // aktualizuj options menu
        refreshOptionsMenuMapItems();
    }

    /**
     * Falls back to hybrid when no type has been stored yet.
     */
    public int getMapType() {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
        return sharedPreferences.getInt(PREFERENCE_MAP_TYPE, MAP_TYPE_GOOGLE_HYBRID);
    }

    /**
     * Returns the current fragment when it already belongs to the requested family, otherwise a
     * new instance; when the field is still null, as in onCreate, a new fragment is always
     * created.
     */
    private FragmentMap getFragmentMap(int mapType) {
        if (mapType < MAP_TYPE_OSM_ONLINE) {
            if (fragment instanceof FragmentMapGoogle) {
                return fragment;
            } else {
                return new FragmentMapGoogle();
            }
        } else {
            if (fragment instanceof FragmentMapOsm) {
                return fragment;
            } else {
                return new FragmentMapOsm();
            }
        }
    }

    /**
     * Answers the request sent from FragmentMap.onResume; an empty grantResults, as when the
     * dialog is cancelled, counts as a denial and turns location off in the fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fragment.turnOnLocation();
                } else {
                    fragment.turnOffLocation();
                }
                break;
        }
    }

    /**
     * Map-independent base for the map screens: subclasses inflate their layout and pass the root
     * to onCreateView(View), and implement the abstract hooks that this class calls from the
     * buttons, the location callback, the visited toggle and turnOnLocation.
     */
    public abstract static class FragmentMap extends Fragment implements SensorEventListener {
        private static final String STATE_COOR_INDEX = "coordinatesIndex";
        private static final String STATE_LOCATION_ACTIVE = "locationActive";
        private static final String STATE_MY_LOCATION = "myLocation";

        protected TextView textViewCoordinates, textViewDistance;
        protected ImageView imageViewSipka, imageViewVisited;

        abstract public void mapMoveTo(Location location);

        protected abstract void mapZoomIn();

        protected abstract void mapZoomOut();

        protected abstract void refreshLine();

        protected abstract void changeMapType(int mapType);

        /**
         * Default route-line style for subclasses; getLineColor reads the color through
         * myActivity, so it works only after onCreate has run.
         */
        protected float getLineWidth() {
            return 2;
        }

        protected int getLineColor() {
            return ContextCompat.getColor(myActivity, R.color.red_light);
        }

        public abstract void setCurrentCoorsVisited(boolean visited);

        public abstract void turnOnLocationForMap();

        protected ActivityMap myActivity;
        protected FusedLocationProviderClient locationClient;
        /**
         * Evaluated when the fragment object is built, so it points to the last result unless
         * saved state restores another index; the result list must not be empty at that moment, or
         * onCreate asks for index -1.
         */
        protected int coorIndex = DataManager.INSTANCE.getResultCoor().size() - 1;
        /**
         * Starts true and is cleared by turnOffLocation; it is saved with the state, so after a
         * denial a recreated fragment builds no location client and does not ask for permission
         * again.
         */
        protected boolean locationActive = true;
        protected Location myLocation;
        protected LocationRequest locationRequest;
        protected LocationCallback locationCallback;
        protected Coordinates currentCoors;

        /**
         * Degrees added to the arrow angle to compensate for the display rotation, set once in
         * onCreate.
         */
        private int rotationCorrection;
        private SensorManager sensorManager;
        private final float[] accelerometerReading = new float[3];
        private final float[] magnetometerReading = new float[3];
        private final float[] rotationMatrix = new float[9];
        private final float[] orientationAngles = new float[3];
        private boolean isCompassOn = false;
        /**
         * Stays null until the first compass calculation, and the arrow stays hidden while it is
         * null.
         */
        private Float bearingToNorth = null;
        /**
         * Time of the last compass calculation, used to limit the updates to one per 100 ms.
         */
        private long lastCompassTime = 0;
        /**
         * Unwrapped arrow angle last sent to the animation; it may go beyond 0 to 360 so the arrow
         * always turns the short way.
         */
        private int lastRotation = 0;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // get activity Context
            myActivity = (ActivityMap) getActivity();
            // Registers itself so the activity can forward menu clicks and the permission result
            // to the fragment now on screen.
            myActivity.fragment = this;

            // load saved state
            if (savedInstanceState != null) {
                // The current fields serve as defaults, so a bundle missing a key keeps the
                // initial values.
                coorIndex = savedInstanceState.getInt(STATE_COOR_INDEX, coorIndex);
                locationActive = savedInstanceState.getBoolean(STATE_LOCATION_ACTIVE, locationActive);
                myLocation = savedInstanceState.getParcelable(STATE_MY_LOCATION);
            }

            // initialise variables
            currentCoors = DataManager.INSTANCE.getResultCoor().get(coorIndex);

            // The client, callback and request are only built while location is active; otherwise
            // locationClient stays null, which makes onResume and onPause skip all location work.
            if (locationActive) {
                // definuj klienta pre polohu
                locationClient = LocationServices.getFusedLocationProviderClient(myActivity);

                // definuj "callback" pre polohu
                locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        // Each delivered fix replaces myLocation in turn, so after the loop the
                        // last one in the batch remains, and distance and line are redrawn for
                        // each.
                        for (Location location : locationResult.getLocations()) {
                            // aktualizuj moju polohu
                            myLocation = location;
                            refreshTextViewDistance();
                            refreshLine();
                        }
                    }
                };

                // definuj konfiguráciu pre polohu
                locationRequest = LocationRequest.create().setInterval(2000).setFastestInterval(1000)
                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            }

            // Example: with the display turned to ROTATION_90 the correction is -90 degrees;
            // unknown values fall through to 0 like ROTATION_0.
            switch (myActivity.getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    rotationCorrection = -90;
                    break;
                case Surface.ROTATION_270:
                    rotationCorrection = 90;
                    break;
                case Surface.ROTATION_180:
                    rotationCorrection = 180;
                    break;
                default:
                case Surface.ROTATION_0:
                    rotationCorrection = 0;
                    break;
            }

            // get sensor manager for the compass
            sensorManager = (SensorManager) myActivity.getSystemService(Context.SENSOR_SERVICE);
        }

        @Override
        public void onAccuracyChanged(Sensor senzor, int accuracy) {
        }

        /**
         * Not the framework callback but a helper that subclasses call with their inflated root
         * view; it needs onCreate to have run, because it uses myActivity and currentCoors.
         */
        protected View onCreateView(View rootView) {
            textViewCoordinates = rootView.findViewById(R.id.textViewCoordinates);
            textViewDistance = rootView.findViewById(R.id.textViewDist);
            imageViewSipka = rootView.findViewById(R.id.imageViewSipka);
            imageViewVisited = rootView.findViewById(R.id.imageViewVisited);

            //nastav aby sa po kliku na suradnice koordinaty dali do clipboardu
            textViewCoordinates.setOnClickListener(new CoordinatesOnClickListener());

            //zaregistruj aby sa po kliku na ikonu visited zmenila ikona, necha sa text konecny
            imageViewVisited.setOnClickListener(new VisitedOnClickListener());

            rootView.findViewById(R.id.imageViewMoveTo).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Centres the map on the target coordinate.
                            mapMoveTo(currentCoors.getLocation());
                        }
                    });
            rootView.findViewById(R.id.imageViewZoomIn).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            mapZoomIn();
                        }
                    });
            rootView.findViewById(R.id.imageViewZoomOut).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            mapZoomOut();
                        }
                    });
            rootView.findViewById(R.id.imageViewMyLocation).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Until the first fix arrives, or after location was turned off, this
                            // button does nothing.
                            if (myLocation != null) {
                                mapMoveTo(myLocation);
                            }
                        }
                    });

            // set title
            myActivity.setTitle(currentCoors.title);
            // refresh menu item warning
            myActivity.refreshMenuItemOthers(currentCoors.isSuspicious(), currentCoors.hasAddedExtraZeros());

            // Fills the panel last, after all views are looked up.
            refreshCoorPanel();

            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();

            // Runs on every resume while location is active: without permission it asks, and the
            // activity's onRequestPermissionsResult then calls turnOnLocation or turnOffLocation;
            // with permission it starts everything at once.
            if (locationClient != null) {
                if (ContextCompat.checkSelfPermission(myActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(myActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                } else {
                    turnOnLocation();
                }
            }
        }

        /**
         * The compass is only started here, so the arrow is shown only when location permission
         * was granted.
         */
        public void turnOnLocation() {
            turnOnLocationForMap();
            turnOnLocationUpdates();
            turnOnCompass();
        }

        /**
         * Clears the location state so that onResume and onPause skip the client, and the distance
         * label and arrow stay blank because myLocation is null.
         */
        public void turnOffLocation() {
            locationActive = false;
            locationClient = null;
            myLocation = null;
        }

        private void turnOnLocationUpdates() {
            // Checked again because requestLocationUpdates requires the permission; updates arrive
            // on the main looper, so the callback may touch views directly.
            if (ContextCompat.checkSelfPermission(myActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
            }
        }

        private void turnOnCompass() {
            // The flag prevents registering the listeners twice on repeated calls; onPause
            // unregisters both sensors with one call and resets it.
            if (!isCompassOn) {
                isCompassOn = true;
                // Get the ideal sensor for an compass
                Sensor acceleroMeter = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                //register the listener
                sensorManager.registerListener(this, acceleroMeter, SensorManager.SENSOR_DELAY_NORMAL);

                //Get the ideal sensor for an compass
                Sensor magnetoMeter = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                //register the listener
                sensorManager.registerListener(this, magnetoMeter, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }

        /**
         * Stops location updates and sensors while the fragment is not visible; onResume starts
         * them again.
         */
        @Override
        public void onPause() {
            // turn off updating location
            if (locationClient != null)
                locationClient.removeLocationUpdates(locationCallback);
            // turn off compass
            if (isCompassOn) {
                sensorManager.unregisterListener(this);
                isCompassOn = false;
            }

            super.onPause();
        }

        /**
         * myLocation may be null; it is then restored as null and the distance stays blank until a
         * new fix.
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {
            // Save custom values into the bundle
            outState.putInt(STATE_COOR_INDEX, coorIndex);
            outState.putBoolean(STATE_LOCATION_ACTIVE, locationActive);
            outState.putParcelable(STATE_MY_LOCATION, myLocation);

            // Call superclass to save any view hierarchy
            super.onSaveInstanceState(outState);
        }

        /**
         * Refreshes every part of the coordinate panel from currentCoors and the last known
         * location.
         */
        protected void refreshCoorPanel() {
            textViewCoordinates.setText(currentCoors.formattedString);
            refreshImageViewVisited(currentCoors.isVisited());
            refreshTextViewDistance();
            refreshImageViewSipka();
        }

        /**
         * Example: 850.4 m gives "850 m"; 2345 m gives "2.34 km" (345 / 10 = 34.5, cut to 34);
         * 45678 m gives "45.6 km" (678 / 100 cut to 6); 123456 m gives "123 km". The two middle
         * ranges cut off digits, while the first and last round.
         */
        protected void refreshTextViewDistance() {
            if (myLocation != null) {
                float distance = myLocation.distanceTo(currentCoors.getLocation());
                String text;
                if (distance < 1000) {
                    text = Math.round(distance) + " m";
                } else if (distance < 10000) {
                    text = (long) (distance / 1000) + "." + String.format(Locale.US, "%02d", (long) (distance % 1000 / 10)) + " km";
                } else if (distance < 100000) {
                    text = (long) (distance / 1000) + "." + (long) (distance % 1000 / 100) + " km";
                } else {
                    text = Math.round(distance / 1000) + " km";
                }
                textViewDistance.setText(text);
            } else {
                textViewDistance.setText(null);
            }
        }

        /**
         * The arrow angle is the bearing from my location to the target plus bearingToNorth (which
         * removes the device heading) plus the display correction. Example: lastRotation 350 and
         * new angle 10 give a difference of -340, changed to +20, so lastRotation becomes 370 and
         * the arrow turns 20 degrees instead of nearly a full circle.
         */
        protected void refreshImageViewSipka() {
            if (myLocation != null && bearingToNorth != null) {
                // show image
                imageViewSipka.setVisibility(View.VISIBLE);

                // calculate new rotation
                int rotation = (int) (myLocation.bearingTo(currentCoors.getLocation()) + bearingToNorth) + rotationCorrection;

                // Java's % keeps the sign of the dividend, so negative angles are moved into 0 to
                // 359, for example -30 becomes 330.
                int currentRotationInModulo = (lastRotation % 360);
                if (currentRotationInModulo < 0) {
                    currentRotationInModulo += 360;
                }

                int newRotationInModulo = rotation % 360;
                if (newRotationInModulo < 0) {
                    newRotationInModulo += 360;
                }

                int difRotation = newRotationInModulo - currentRotationInModulo;
                if (difRotation > 180) {
                    difRotation -= 360;
                } else if (difRotation < -180) {
                    difRotation += 360;
                }

                // set new rotation
                lastRotation += difRotation;

                // rotate image
                imageViewSipka.animate().rotation(lastRotation).start();
            } else {
                // hide image
                imageViewSipka.setVisibility(View.GONE);
            }
        }

        /**
         * The inverse background marks a visited coordinate.
         */
        protected void refreshImageViewVisited(boolean visited) {
            // refresh imageView own
            if (visited) {
                imageViewVisited.setBackgroundResource(R.drawable.button_map_inverse);
            } else {
                imageViewVisited.setBackgroundResource(R.drawable.button_map);
            }
        }

        /**
         * Shows the coordinates as originally entered; the info menu item that opens this is
         * visible only when extra zeros were added to them.
         */
        public void showInfoDialog() {
            View view = View.inflate(myActivity, R.layout.dialog_modified_coordinates, null);

            ((TextView) view.findViewById(R.id.textViewResult)).setText(currentCoors.originalString);

            AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
            builder.setView(view);

            AlertDialog dialog = builder.create();

            dialog.show();
        }

        /**
         * Same dialog layout pattern as showInfoDialog, opened from the warning item that is
         * visible only for suspicious coordinates.
         */
        public void showWarningDialog() {
            View view = View.inflate(myActivity, R.layout.dialog_suspicious_coordinates, null);

            ((TextView) view.findViewById(R.id.textViewResult)).setText(currentCoors.originalString);

            AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
            builder.setView(view);

            AlertDialog dialog = builder.create();

            dialog.show();
        }

        /**
         * Lists the available map apps for the current coordinate; tapping one hands the target
         * location to that app and closes the dialog, which is why the dialog is created before
         * the click listener is set.
         */
        protected void showNavigateToDialog() {
            View view = myActivity.getLayoutInflater().inflate(R.layout.dialog_choose_map_app, null);

            ((TextView) view.findViewById(R.id.textViewCaption)).setText(myActivity.getString(R.string.dialog_choose_map_app_caption, currentCoors.title));
            ListView listView = view.findViewById(R.id.listViewMapApps);
            final AdapterMapApps adapterMapApps = new AdapterMapApps(myActivity);
            listView.setAdapter(adapterMapApps);

            AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    adapterMapApps.getItem(position).navigateTo(myActivity, currentCoors.getLocation());
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

        // Get readings from accelerometer and magnetometer. To simplify calculations,
        // consider storing these readings as unit vectors.
        @Override
        public void onSensorChanged(SensorEvent event) {

            // Each event updates only its own sensor's array; the other keeps its last reading and
            // stays all zeros until its first event.
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                System.arraycopy(event.values, 0, accelerometerReading, 0, accelerometerReading.length);
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                System.arraycopy(event.values, 0, magnetometerReading, 0, magnetometerReading.length);
            }

            long time = System.currentTimeMillis();
            // Events in between still update the arrays, so each calculation uses the newest
            // readings of both sensors.
            if (time - lastCompassTime > 100) { // invokes rotation update at most every 100ms
                lastCompassTime = time;

                // Compute the device orientation from the gravity and geomagnetic readings.
                SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerReading, magnetometerReading);
                SensorManager.getOrientation(rotationMatrix, orientationAngles);

                // The azimuth comes in radians from -π to π and is negated and turned into
                // degrees; for example, facing east (π/2) gives -90.
                bearingToNorth = (float) (-orientationAngles[0] / Math.PI * 180.0);

                refreshImageViewSipka();
            }
        }

        /**
         * Toggles the visited flag, updates the icon and the map marker, shows a toast and finally
         * saves the DataManager state so the change persists.
         */
        private class VisitedOnClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                //change subor zaznamov
                boolean visited = currentCoors.changeVisited();
                //obnov imageView visited
                refreshImageViewVisited(visited);
                //obnov stav v mape
                setCurrentCoorsVisited(visited);
                //zobraz toast
                new ToastGox(myActivity, Toast.LENGTH_SHORT, ToastGox.NEUTRAL, getString(visited ? R.string.toast_set_visited : R.string.toast_set_visited_not)).show();

                // save DataManager state
                DataManager.INSTANCE.saveExpression();
            }
        }

        /**
         * Copies the displayed coordinate text to the clipboard; when no clipboard service is
         * available nothing happens and no toast is shown.
         */
        private class CoordinatesOnClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                //zisti sucasny text
                String text = ((TextView) v).getText().toString();

                //vloz do clipboardu
                ClipboardManager clipboard = (ClipboardManager) myActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText("text", text);
                    clipboard.setPrimaryClip(clip);
                    //zobraz toast
                    new ToastGox(myActivity, Toast.LENGTH_SHORT, ToastGox.NEUTRAL, getString(R.string.toast_copy_to_clipboard)).show();
                }
            }
        }
    }
}
