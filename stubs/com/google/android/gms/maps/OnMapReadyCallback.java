package com.google.android.gms.maps;

/** Stand-in (Play services maps is not served here): told the map once the map's view has one. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
