/*
 * Lists the map and navigation apps that can receive a location, and tells which of them are
 * installed. Each constant's one-argument isSupported passes its package name to the shared
 * two-argument helper, which asks the PackageManager about it. getAvailableApps runs that check
 * over every constant and keeps those that pass, in declaration order. Callers then call
 * navigateTo on a chosen constant and use the two resource-id getters for its icon and label.
 */
package sk.aldadex.gox;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public enum MapApp {
    GOOGLE_MAPS {
        @Override
        protected boolean isSupported(Context context) {
            return isSupported(context, "com.google.android.apps.maps");
        }

        @Override
        public void navigateTo(Context context, Location location) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The "geo:0,0?q=" form sends the coordinates as a search query rather than as the map
            // centre, e.g. "geo:0,0?q=48.1,17.1"; the numbers come from Double's string form.
            intent.setData(Uri.parse("geo:0,0?q=" + location.getLatitude() + "," + location.getLongitude()));
            // The explicit class name sends the intent straight to that activity, so no chooser
            // appears even when other apps also handle geo URIs.
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            context.startActivity(intent);
        }

        @Override
        public int getIconResId() {
            return R.drawable.google_maps_icon;
        }

        @Override
        public int getNameResId() {
            return R.string.map_app_name_google_maps;
        }
    },
    LOCUS_PRO {
        @Override
        protected boolean isSupported(Context context) {
            return isSupported(context, "menion.android.locus.pro");
        }

        @Override
        public void navigateTo(Context context, Location location) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Locus gets the plain "geo:lat,lon" form; setPackage limits the intent to this
            // package and still lets the system pick the matching activity inside it.
            intent.setData(Uri.parse("geo:" + location.getLatitude() + "," + location.getLongitude()));
            intent.setPackage("menion.android.locus.pro");
            context.startActivity(intent);
        }

        @Override
        public int getIconResId() {
            return R.drawable.locus_pro_icon;
        }

        @Override
        public int getNameResId() {
            return R.string.map_app_name_locus_pro;
        }
    },
    LOCUS_FREE {
        @Override
        protected boolean isSupported(Context context) {
            return isSupported(context, "menion.android.locus");
        }

        @Override
        public void navigateTo(Context context, Location location) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("geo:" + location.getLatitude() + "," + location.getLongitude()));
            // The free and pro editions are separate packages, so each constant targets only its
            // own.
            intent.setPackage("menion.android.locus");
            context.startActivity(intent);
        }

        @Override
        public int getIconResId() {
            return R.drawable.locus_free_icon;
        }

        @Override
        public int getNameResId() {
            return R.string.map_app_name_locus_free;
        }
    },
    WAZE {
        @Override
        protected boolean isSupported(Context context) {
            return isSupported(context, "com.waze");
        }

        @Override
        public void navigateTo(Context context, Location location) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Waze uses its own URI scheme with the ll parameter and no package restriction, so
            // resolution rests on the scheme alone.
            intent.setData(Uri.parse("waze://?ll=" + location.getLatitude() + "," + location.getLongitude()));
            context.startActivity(intent);
        }

        @Override
        public int getIconResId() {
            return R.drawable.waze_icon;
        }

        @Override
        public int getNameResId() {
            return R.string.map_app_name_waze;
        }
    };

    /**
     * Returns true when getPackageInfo finds the package and false when it throws
     * NameNotFoundException; the returned PackageInfo is not used.
     */
    protected boolean isSupported(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    protected abstract boolean isSupported(Context context);

    public abstract void navigateTo(Context context, Location location);

    public abstract int getIconResId();

    public abstract int getNameResId();

    /**
     * Builds a fresh list on each call; an empty list means none of the four apps was found.
     */
    public static List<MapApp> getAvailableApps(Context context) {
        List<MapApp> availableApps = new ArrayList<>();
        for (MapApp app : MapApp.values()) {
            if (app.isSupported(context)) {
                availableApps.add(app);
            }
        }

        return availableApps;
    }
}
