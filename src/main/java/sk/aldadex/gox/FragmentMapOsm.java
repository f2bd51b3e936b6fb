/*
 * Map screen backed by osmdroid that shows every result coordinate from DataManager as a marker,
 * highlights the one at coorIndex, and can draw a line from the device location to it. onCreate
 * loads osmdroid's configuration before onCreateView builds the MapView. onCreateView then
 * restores centre and zoom from saved state or starts on the current coordinates, and adds the
 * location overlay, markers and line in that order. Tapping another marker moves the highlight and
 * updates currentCoors, the coordinate panel, the menu and the title; tapping the highlighted one
 * opens the navigation dialog. currentCoors, coorIndex, myLocation and locationActive are
 * inherited from the FragmentMap base.
 */
package sk.aldadex.gox;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

import sk.aldadex.gox.coordinates.Coordinates;
import sk.aldadex.gox.support.DataManager;

public class FragmentMapOsm extends ActivityMap.FragmentMap {
	private MapView map;
	/**
	 * Marker of the highlighted coordinate; set by addMarkers and swapped on each tap on another
	 * marker.
	 */
	private OverlayItem currentItem;
	/**
	 * Zoom used on first display, when no saved state exists.
	 */
	private static final double DEFAULT_ZOOM_LEVEL=16.0;
	private static final String MAP_CENTER_LATITUDE="mapCenterLatitude";
	private static final String MAP_CENTER_LONGITUDE="mapCenterLongitude";
	private static final String MAP_ZOOM_LEVEL="mapZoomLevel";
	private MyLocationNewOverlay myLocationOverlay;
	/**
	 * Two-point line from myLocation to currentCoors, filled lazily by refreshLine.
	 */
	private Polyline polyline;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context=myActivity.getApplicationContext();
		// Loaded here, before onCreateView inflates the MapView, so the map starts with the stored
		// osmdroid settings.
		Configuration.getInstance().load(context, PreferenceManager.getDefaultSharedPreferences(context));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view=inflater.inflate(R.layout.fragment_map_osm, container, false);
			map=view.findViewById(R.id.map);
			map.setTileSource(TileSourceFactory.MAPNIK);
			map.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
			map.setMultiTouchControls(true);
			view=super.onCreateView(view);
			double lat,lon,zoom;
			// A fresh start centres on the current coordinates at the default zoom; after
			// recreation, the centre and zoom saved in onSaveInstanceState are used instead.
			if (savedInstanceState==null) {
				lat=currentCoors.getLat();
				lon=currentCoors.getLon();
				zoom=DEFAULT_ZOOM_LEVEL;
			} else {
				lat=savedInstanceState.getDouble(MAP_CENTER_LATITUDE);
				lon=savedInstanceState.getDouble(MAP_CENTER_LONGITUDE);
				zoom=savedInstanceState.getDouble(MAP_ZOOM_LEVEL);
			}
			IMapController mapController=map.getController();
			mapController.setCenter(new GeoPoint(lat,lon));
			mapController.setZoom(zoom);
			// The location overlay is added before the markers and the line, so these are drawn
			// over it.
			if (locationActive) {
				turnOnLocationForMap();
			}
			addMarkers();
			addLine();
		return view;
	}

	private void addLine() {
		polyline=new Polyline();
		// Colour and width come from the base class getters.
		polyline.getOutlinePaint().setColor(getLineColor());
		polyline.getOutlinePaint().setStrokeWidth(getLineWidth());
		map.getOverlayManager().add(polyline);
	}
	
	@Override
	protected void refreshLine() {
		List<GeoPoint> pointList=polyline.getPoints();
		// The first call appends the two points; later calls overwrite index 0 (the device
		// position) and index 1 (the current coordinate), so the list always keeps exactly two
		// points. myLocation must be non-null here, which the tap handler checks before calling.
		if (pointList.isEmpty()) {
			pointList.add(new GeoPoint(myLocation.getLatitude(), myLocation.getLongitude()));
			pointList.add(new GeoPoint(currentCoors.getLat(), currentCoors.getLon()));
		} else {
			pointList.set(0, new GeoPoint(myLocation.getLatitude(), myLocation.getLongitude()));
			pointList.set(1, new GeoPoint(currentCoors.getLat(), currentCoors.getLon()));
		}
		// The edited list is passed back through setPoints rather than relying on the in-place
		// edit alone.
		polyline.setPoints(pointList);
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys are what onCreateView reads back after recreation.
		IGeoPoint mapCenter=map.getMapCenter();
		outState.putDouble(MAP_CENTER_LATITUDE, mapCenter.getLatitude());
		outState.putDouble(MAP_CENTER_LONGITUDE, mapCenter.getLongitude());
		outState.putDouble(MAP_ZOOM_LEVEL, map.getZoomLevelDouble());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void changeMapType(int item) {
		// not implemented
	}

	@Override
	protected void mapZoomIn() {
		map.getController().zoomIn();
	}

	@Override
	protected void mapZoomOut() {
		map.getController().zoomOut();
	}

	@Override
	public void mapMoveTo(Location location) {
		map.getController().animateTo( new GeoPoint( location.getLatitude(), location.getLongitude() ) );
	}

	@Override
	public void setCurrentCoorsVisited(boolean visited) {
		// Recolours only the highlighted marker, using the visited state stored in currentCoors,
		// then redraws the map.
		currentItem.setMarker( getMarker(true,currentCoors.isVisited()) );
		map.postInvalidate();
	}
	
	@Override
	public void turnOnLocationForMap() {
        // Without fine-location permission nothing happens; the overlay stays absent until this is
        // called again after the permission is granted.
        if (ContextCompat.checkSelfPermission(myActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The null check keeps repeated calls from adding a second location overlay.
            if (myLocationOverlay==null) {
		    	myLocationOverlay=new MyLocationNewOverlay( new GpsMyLocationProvider(myActivity), map );
		    	myLocationOverlay.enableMyLocation();
		    	map.getOverlays().add(myLocationOverlay);
            }
        }
	}

	private void addMarkers() {
		List<Coordinates> coorList=DataManager.INSTANCE.getResultCoor();
		// Marker k is built from list entry k, which lets coorIndex and the tap handler's index
		// refer to the same coordinate.
		List<OverlayItem> items=new ArrayList<OverlayItem>(coorList.size());
		for (int k=0;k<coorList.size();k++) {
			double lat,lon;
				lat = coorList.get(k).getLat();
				lon = coorList.get(k).getLon();
			OverlayItem item=new OverlayItem( null, null, new GeoPoint( lat, lon ) );
			// Only the marker at coorIndex becomes currentItem; if coorIndex is outside the list,
			// currentItem stays unset.
			if ( k==coorIndex ) {
				currentItem = item;
				currentItem.setMarker(getMarker(true,currentCoors.isVisited()) );
			} else {
				item.setMarker(getMarker(false,coorList.get(k).isVisited()) );
			}
			items.add(item);
		}
		ItemizedOverlayWithFocus markerOverlay=new ItemizedOverlayWithFocus<OverlayItem>(myActivity,items,
				new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
					@Override
					public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
						// Tapping the highlighted marker opens the navigation dialog; any other
						// marker becomes the highlighted one.
						if (index==coorIndex) {
							showNavigateToDialog();
						} else {
							// The old marker is reset before currentItem and currentCoors are
							// reassigned, so it keeps its own visited state and only one red
							// marker remains.
							currentItem.setMarker(getMarker(false,currentCoors.isVisited()));  // current coor to normal blue image
							currentItem=item;  // new current coor
							coorIndex=index;
							currentCoors = DataManager.INSTANCE.getResultCoor().get(coorIndex);
							currentItem.setMarker(getMarker(true,currentCoors.isVisited()));  // new current coor to red image
							map.postInvalidate();
							refreshCoorPanel();
							myActivity.refreshMenuItemOthers(currentCoors.isSuspicious(),currentCoors.hasAddedExtraZeros() );
							myActivity.setTitle(currentCoors.title);
							if (myLocation!=null) refreshLine();  // no line before the first location fix
						}
						// Returning true consumes the tap.
						return true;
					}
					@Override
					public boolean onItemLongPress(final int index, final OverlayItem item) {
						// Returning false leaves long presses for the map to handle.
						return false;
					}
				});
		map.getOverlays().add(markerOverlay);
	}

	/**
	 * Red drawables for the highlighted coordinate and blue ones for the rest, each with a
	 * transparent variant when visited.
	 */
	private Drawable getMarker(boolean currentCoor, boolean visited) {
		if (currentCoor) {
			if (visited) {
				return ContextCompat.getDrawable(myActivity, R.drawable.ic_place_red_transparent_36dp );
			} else {
				return ContextCompat.getDrawable(myActivity, R.drawable.ic_place_red_36dp );
			}
		} else {
			if (visited) {
				return ContextCompat.getDrawable(myActivity, R.drawable.ic_place_blue_transparent_36dp );
			} else {
				return ContextCompat.getDrawable(myActivity, R.drawable.ic_place_blue_36dp );
			}
		}
	}


}
