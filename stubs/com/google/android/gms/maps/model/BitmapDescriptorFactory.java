// Stand-in for the Maps API's BitmapDescriptorFactory: the default marker is a plain pin-sized
// block in the given hue.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapDescriptorFactory
{
    public static BitmapDescriptor fromBitmap(Bitmap image)
    {
        return new BitmapDescriptor(image);
    }

    public static BitmapDescriptor defaultMarker(float hue)
    {
        Bitmap pin = Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888);
        pin.eraseColor(Color.HSVToColor(new float[] {hue, 1, 1}));
        return new BitmapDescriptor(pin);
    }
}
