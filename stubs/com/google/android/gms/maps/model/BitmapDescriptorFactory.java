package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Stand-in (Play services maps is not served here): makes markers' images (BitmapDescriptor). */
public final class BitmapDescriptorFactory {
    public static final float HUE_AZURE = 210.0f;

    /**
     * Unlike Play services, no method here needs the maps library initialized first.
     */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor fromResource(int id) {
        return new BitmapDescriptor(id);
    }

    public static BitmapDescriptor fromPath(String path) {
        return new BitmapDescriptor(path);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
