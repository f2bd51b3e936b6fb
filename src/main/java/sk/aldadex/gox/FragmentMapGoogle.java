/*
 * Shows the search results on a Google map, one marker per result coordinate, with the current one
 * highlighted and a line from the user's location to it. onCreateView picks the starting camera,
 * either the current point at zoom 16 or the saved center and zoom, and asks for the map.
 * onMapReady then sets the map type and camera, turns on the location layer if location is active,
 * adds the markers and creates the line. Tapping a marker either opens the navigate dialog or
 * makes that marker's coordinate current, updating the panel, menu and title. Methods that touch
 * map need onMapReady to have run first.
 */
package sk.aldadex.gox;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sk.aldadex.gox.coordinates.Coordinates;
import sk.aldadex.gox.support.DataManager;

/**
 * Google Maps implementation of the map screen, for the map types 1 to 4. It shows result markers,
 * the user's location and a line from that location to the current point.
 */
public class FragmentMapGoogle extends ActivityMap.FragmentMap implements OnMapReadyCallback {
	private GoogleMap map;
	private Marker currentMarker;
	/**
	 * One marker per entry of DataManager's result list, in the same order, so a marker's index
	 * here is its coordinate index; the click listener depends on this.
	 */
	private final List<Marker> markers = new ArrayList<Marker>();
	private static final float DEFAULT_ZOOM_LEVEL=16f;
	private static final String MAP_CENTER_LATITUDE="mapCenterLatitude";
	private static final String MAP_CENTER_LONGITUDE="mapCenterLongitude";
	private static final String MAP_ZOOM_LEVEL="mapZoomLevel";
	/**
	 * Kept after the map is ready, so a save made before onMapReady still writes the restored
	 * position.
	 */
	private CameraPosition startPosition;
	private Polyline polyline;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_map_google, container, false);
		view=super.onCreateView(view);
		// On first creation the map centers on the current coordinates at the default zoom.
		// After recreation it restores the center and zoom saved in onSaveInstanceState.
		if (savedInstanceState==null) {
			startPosition=new CameraPosition(new LatLng(currentCoors.getLat(), currentCoors.getLon()), DEFAULT_ZOOM_LEVEL);
		} else {
			startPosition=new CameraPosition(new LatLng(savedInstanceState.getDouble(MAP_CENTER_LATITUDE),
					savedInstanceState.getDouble(MAP_CENTER_LONGITUDE)), savedInstanceState.getFloat(MAP_ZOOM_LEVEL));
		}
		SupportMapFragment mapFragment=(SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
		// onMapReady comes later, so map and polyline stay null until then.
		mapFragment.getMapAsync(this);
		return view;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map=googleMap;
		map.setMapType(myActivity.getMapType());
		// moveCamera rather than animateCamera, so the map opens already at the start position.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(startPosition.target, startPosition.zoom));
		if (locationActive) {
			turnOnLocationForMap();
		}
		addMarkers();
		// The line starts with no points; refreshLine gives it two: the user's location, then the
		// current coordinate.
		polyline=map.addPolyline(new PolylineOptions().color(getLineColor()).width(getLineWidth()));
		if (myLocation!=null) {
			refreshLine();
		}
	}

	@Override
	protected void refreshLine() {
		// The location can arrive before the map is ready; onMapReady then draws the line.
		if (polyline!=null) {
			polyline.setPoints(Arrays.asList(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()),
					new LatLng(currentCoors.getLat(), currentCoors.getLon())));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// If the state is saved before the map is ready, startPosition is saved instead of the
		// camera.
		CameraPosition position=(map!=null ? map.getCameraPosition() : startPosition);
		outState.putDouble(MAP_CENTER_LATITUDE, position.target.latitude);
		outState.putDouble(MAP_CENTER_LONGITUDE, position.target.longitude);
		outState.putFloat(MAP_ZOOM_LEVEL, position.zoom);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void changeMapType(int mapType) {
		// ActivityMap's Google map types are the SDK's own numbers.
		map.setMapType(mapType);
	}

	@Override
	protected void mapZoomIn() {
		map.animateCamera(CameraUpdateFactory.zoomIn());
	}

	@Override
	protected void mapZoomOut() {
		map.animateCamera(CameraUpdateFactory.zoomOut());
	}

	@Override
	public void mapMoveTo(Location location) {
		map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
	}

	@Override
	public void setCurrentCoorsVisited(boolean visited) {
		// currentMarker is set in addMarkers only when coorIndex is the index of one of the
		// results.
		currentMarker.setIcon(getMarker(true, visited));
	}

	@Override
	public void turnOnLocationForMap() {
		// Before the map is ready this does nothing; onMapReady calls it again.
		if (map!=null && ContextCompat.checkSelfPermission(myActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			map.setMyLocationEnabled(true);
		}
	}

	private void addMarkers() {
		List<Coordinates> coorList=DataManager.INSTANCE.getResultCoor();
		// For example, with three results and coorIndex 1, the second marker gets the red icon and
		// the other two get blue ones. Visited results get the transparent variant of either icon.
		for (int k=0;k<coorList.size();k++) {
			Marker marker=map.addMarker(new MarkerOptions()
					.position(new LatLng(coorList.get(k).getLat(), coorList.get(k).getLon()))
					.icon(getMarker(k==coorIndex, coorList.get(k).isVisited())));
			if (k==coorIndex) {
				currentMarker=marker;
			}
			markers.add(marker);
		}
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// indexOf finds the tapped marker's position in markers, which is also its
				// coordinate index.
				int index=markers.indexOf(marker);
				// Tapping the current marker offers navigation. Tapping another makes it current.
				if (index==coorIndex) {
					showNavigateToDialog();
				} else {
					// The old current marker must lose its red icon before currentCoors is
					// replaced, since its visited state is read from currentCoors.
					currentMarker.setIcon(getMarker(false, currentCoors.isVisited()));
					currentMarker=marker;
					coorIndex=index;
					currentCoors=DataManager.INSTANCE.getResultCoor().get(coorIndex);
					currentMarker.setIcon(getMarker(true, currentCoors.isVisited()));
					refreshCoorPanel();
					myActivity.refreshMenuItemOthers(currentCoors.isSuspicious(), currentCoors.hasAddedExtraZeros());
					myActivity.setTitle(currentCoors.title);
					// The line is redrawn only when a location is known; refreshLine reads
					// myLocation.
					if (myLocation!=null) {
						refreshLine();
					}
				}
				// The tap is consumed, so the camera does not move to the marker.
				return true;
			}
		});
	}

	/**
	 * Red marks the current coordinate and blue the others. The transparent versions mark visited
	 * ones, so each of the four combinations gets its own drawable.
	 */
	private BitmapDescriptor getMarker(boolean currentCoor, boolean visited) {
		if (currentCoor) {
			return BitmapDescriptorFactory.fromResource(visited ? R.drawable.ic_place_red_transparent_36dp : R.drawable.ic_place_red_36dp);
		} else {
			return BitmapDescriptorFactory.fromResource(visited ? R.drawable.ic_place_blue_transparent_36dp : R.drawable.ic_place_blue_36dp);
		}
	}
}
