/*
 * Tests the map screen ActivityMap, reaching it as a user does: a formula is saved with
 * addFormula, ActivityFormula is built from the returned intent, and the map action view in its
 * toolbar is clicked. Fine location permission is granted first, and the main looper is idled
 * after each build because map callbacks arrive through it. DataManager's result coordinates are
 * shared by the formula screen, the map and the assertions. The tests cover markers and selection
 * on the Google map, GPS distance, the visited flag, the osmdroid map, the panel buttons,
 * navigation apps and the suspicious-coordinates warning.
 */
package sk.aldadex.gox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import sk.aldadex.gox.support.DataManager;

@RunWith(RobolectricTestRunner.class)
public class ActivityMapTest extends AppTest {
    /**
     * Filled by the getMapAsync callback; it is a field because a lambda cannot assign a local
     * variable.
     */
    private GoogleMap googleMap;

    private ActivityMap openMap() {
        // The default formula holds two coordinate pairs, giving two markers; as the tests show,
        // the second one starts out selected.
        return openMap("N 49° 12.345 E 016° 34.567 N 49° 13.500 E 016° 35.500");
    }

    /** Opens the map from ActivityFormula's map item. */
    private ActivityMap openMap(String formulaText) {
        // Granted before any screen is built; the GPS test relies on simulated fixes reaching the
        // map.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = addFormula("Bridge", formulaText);
        ActivityFormula formula = Robolectric.buildActivity(ActivityFormula.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View mapItem = menu(formula).findItem(R.id.action_map_view).getActionView();
        // The map item's badge must show how many result coordinates DataManager holds before it
        // is tapped.
        assertEquals(String.valueOf(DataManager.INSTANCE.getResultCoor().size()), text(mapItem, R.id.textViewCount));
        mapItem.performClick();
        intent = shadowOf(formula).getNextStartedActivity();
        assertStarted(ActivityMap.class, intent);
        ActivityMap map = Robolectric.buildActivity(ActivityMap.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    private static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static Fragment shown(ActivityMap activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private GoogleMap googleMap(ActivityMap activity) {
        // The Google map sits in a SupportMapFragment nested in the fragment shown in the
        // container. Its callback runs on the main looper, so the looper is idled before the field
        // is returned.
        SupportMapFragment mapFragment = (SupportMapFragment) shown(activity).getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(map -> googleMap = map);
        shadowOf(Looper.getMainLooper()).idle();
        return googleMap;
    }

    @Test
    public void googleMapShowsTheCoordinatesAndTapsChooseTheCurrentOne() {
        ActivityMap activity = openMap();
        GoogleMap map = googleMap(activity);

        // Initially the map is hybrid, the last marker is red as the selected one and the first is
        // blue; the panel and the title show the selected coordinate, with "#2" as its 1-based
        // number.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        List<Marker> markers = map.getMarkers();
        assertEquals(2, markers.size());
        assertEquals(R.drawable.ic_place_blue_36dp, markers.get(0).getIconResourceId());
        assertEquals(R.drawable.ic_place_red_36dp, markers.get(1).getIconResourceId());
        assertEquals("N 49° 13.500' E 016° 35.500'", text(activity, R.id.textViewCoordinates));
        assertEquals("#2", activity.getTitle().toString());

        // Tapping the first marker makes it the selected one: the colours swap and the title
        // becomes "#1".
        map.tapMarker(markers.get(0));

        assertEquals("N 49° 12.345' E 016° 34.567'", text(activity, R.id.textViewCoordinates));
        assertEquals("#1", activity.getTitle().toString());
        assertEquals(R.drawable.ic_place_red_36dp, markers.get(0).getIconResourceId());
        assertEquals(R.drawable.ic_place_blue_36dp, markers.get(1).getIconResourceId());
    }

    @Test
    public void locationFromTheGpsProviderShowsTheDistance() {
        ActivityMap activity = openMap();
        assertEquals("", text(activity, R.id.textViewDist));
        // The fix is placed on the first coordinate while the second stays selected, so the
        // distance shown is the one between the two points.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(DataManager.INSTANCE.getResultCoor().get(0).getLat());
        here.setLongitude(DataManager.INSTANCE.getResultCoor().get(0).getLon());
        here.setTime(System.currentTimeMillis());

        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();

        // Worked number: the points differ by 1.155′ of latitude, about 2.14 km, and 0.933′ of
        // longitude, about 1.13 km at 49°, which gives about 2.42 km.
        assertEquals("2.42 km", text(activity, R.id.textViewDist));
        assertTrue(googleMap(activity).isMyLocationEnabled());
    }

    @Test
    public void visitedMarkIsToggledAndSaved() throws Exception {
        ActivityMap activity = openMap();
        View visited = activity.findViewById(R.id.imageViewVisited);

        // Marks the selected coordinate, #2, as visited: a toast, the inverse button background, a
        // transparent red marker, and the flag saved with the stored formula. A second tap
        // restores the plain background.
        visited.performClick();

        assertEquals(activity.getString(R.string.toast_set_visited), latestToast());
        assertEquals(R.drawable.button_map_inverse, shadowOf(visited.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_place_red_transparent_36dp, googleMap(activity).getMarkers().get(1).getIconResourceId());
        // Reloading the stored row replaces DataManager's state, so the check reads what was saved
        // rather than the flag held in memory.
        DataManager.INSTANCE.loadExpression(storedFormulas().get(0));
        assertTrue(DataManager.INSTANCE.getResultCoor().get(1).isVisited());

        visited.performClick();
        assertEquals(R.drawable.button_map, shadowOf(visited.getBackground()).getCreatedFromResId());
    }

    @Test
    public void osmChosenInTheMenuReplacesTheMapAndIsKept() {
        ActivityMap activity = openMap();

        // Choosing OSM replaces the fragment in the container with FragmentMapOsm.
        shadowOf(activity).clickMenuItem(R.id.action_map_type_osm);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shown(activity) instanceof FragmentMapOsm);
        MapView map = activity.findViewById(R.id.map);
        // Projects the first coordinate, in degrees plus minutes divided by 60, to screen pixels,
        // and taps 10 pixels above it; idling for a second lets delayed handlers run before the
        // panel is read.
        Point point = map.getProjection().toPixels(new GeoPoint(49 + 12.345 / 60, 16 + 34.567 / 60), null);
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y - 10, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y - 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("N 49° 12.345' E 016° 34.567'", text(activity, R.id.textViewCoordinates));
        // A new ActivityMap built without an intent still shows OSM, so the map choice is kept,
        // while the selected coordinate is back to the second one.
        ActivityMap again = Robolectric.buildActivity(ActivityMap.class).setup().get();
        assertTrue(shown(again) instanceof FragmentMapOsm);
        assertEquals("N 49° 13.500' E 016° 35.500'", text(again, R.id.textViewCoordinates));
    }

    @Test
    public void panelCopiesZoomsMovesAndOffersTheNavigationApps() {
        ActivityMap activity = openMap();
        GoogleMap map = googleMap(activity);

        // Tapping the coordinate text copies it to the clipboard in the same format the panel
        // shows.
        activity.findViewById(R.id.textViewCoordinates).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("N 49° 13.500' E 016° 35.500'", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.imageViewZoomIn).performClick();
        assertEquals(17, map.getCameraPosition().zoom, 0);
        // The camera is first moved away to 0,0 so that the move-to button's effect shows: 49.225
        // is 49 + 13.5/60, the selected coordinate.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(0, 0)));
        activity.findViewById(R.id.imageViewMoveTo).performClick();
        assertEquals(49.225, map.getCameraPosition().target.latitude, 1e-9);
        shadowOf(activity).clickMenuItem(R.id.action_map_type_terrain);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());

        // Installs one package in the shadow package manager; the dialog then lists exactly that
        // one app.
        PackageInfo waze = new PackageInfo();
        waze.packageName = "com.waze";
        shadowOf(activity.getPackageManager()).installPackage(waze);
        map.tapMarker(map.getMarkers().get(1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog caption names the tapped marker, #2.
        assertEquals("Navigate to #2 with", text(dialog.getWindow().getDecorView(), R.id.textViewCaption));
        ListView apps = dialog.findViewById(R.id.listViewMapApps);
        assertEquals(1, apps.getCount());
        apps.performItemClick(null, 0, 0);
        // The started intent's URI carries the selected coordinate in decimal degrees: 49 +
        // 13.5/60 = 49.225 and 16 + 35.5/60 = 16.591666….
        assertEquals("waze://?ll=49.225,16.591666666666665", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void menuWarnsOfSuspiciousAndShowsModifiedCoordinates() {
        // A semicolon separates the pair, so both the warning and the info items are shown; the
        // warning dialog breaks the result after the semicolon.
        ActivityMap activity = openMap("N 49° 12.5 ; E 016° 34.567");

        assertTrue(menu(activity).findItem(R.id.action_map_warning).isVisible());
        assertTrue(menu(activity).findItem(R.id.action_map_info).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_map_warning);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("N 49° 12.5 ; \nE 016° 34.567", text(dialog.getWindow().getDecorView(), R.id.textViewResult));

        // With the default formula the warning item stays hidden.
        activity = openMap();
        assertFalse(menu(activity).findItem(R.id.action_map_warning).isVisible());
    }
}
