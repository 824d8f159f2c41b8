/*
 * Hosts a Google Maps MapView inside a fragment. onCreateView builds it to fill its parent,
 * requests its GoogleMap asynchronously and passes the map to the widget's MapView. Each fragment
 * lifecycle callback is forwarded to the Google view, which has to receive them to work.
 */
package app.tables;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * The fragment that a map widget's MapView adds to itself (createMapView): its view, rootView, is
 * the map's view, filling the widget, and it hands the map, once the view has one, to the MapView.
 */
public class MapHostFragment extends Fragment {
    public View rootView;
    private MapView mapView;
    private com.google.android.gms.maps.MapView googleMapView;

    /**
     * This must be set before the map is ready, because a map that arrives while mapView is null
     * is dropped.
     */
    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        com.google.android.gms.maps.MapView map = new com.google.android.gms.maps.MapView(getActivity());
        // The Google view needs onCreate with the saved state before any other forwarded lifecycle
        // call.
        map.onCreate(savedInstanceState);
        // Kept for the lifecycle methods below, which assume onCreateView has already run.
        googleMapView = map;
        map.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        map.getMapAsync(new OnMapReadyCallback() {
            public void onMapReady(GoogleMap googleMap) {
                if (mapView != null) {
                    mapView.setGoogleMap(googleMap);
                }
            }
        });
        rootView = map;
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        googleMapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        googleMapView.onResume();
    }

    @Override
    public void onPause() {
        // Calls are forwarded after super when starting and before super when stopping, so the map
        // view's lifecycle nests inside the fragment's.
        googleMapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        googleMapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The Google view is destroyed along with the fragment's view, so a new one is built if
        // the view is created again.
        googleMapView.onDestroy();
        super.onDestroyView();
    }
}
