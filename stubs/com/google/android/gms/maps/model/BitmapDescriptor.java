// Stand-in for the Maps API's BitmapDescriptor: the image a marker shows.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor
{
    private final Bitmap _bitmap;

    BitmapDescriptor(Bitmap bitmap)
    {
        _bitmap = bitmap;
    }

    /**
     * The real BitmapDescriptor has no getBitmap.
     */
    public Bitmap getBitmap()
    {
        return _bitmap;
    }
}
