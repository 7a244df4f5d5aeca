// Stand-in for the Maps API's MapsInitializer: the stand-in map needs no Play services to start.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public class MapsInitializer
{
    /**
     * Empty and never throws, unlike the real initializer.
     */
    public static void initialize(Context context) throws GooglePlayServicesNotAvailableException
    {
    }
}
