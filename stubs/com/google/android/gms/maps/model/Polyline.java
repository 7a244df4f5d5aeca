// Stand-in for the Maps API's Polyline: made by GoogleMap.addPolyline, it keeps its options.
package com.google.android.gms.maps.model;

import java.util.List;

public class Polyline
{
    private final PolylineOptions _options;
    private final List<Object> _map;

    public Polyline(PolylineOptions options, List<Object> map)
    {
        _options = options;
        _map = map;
    }

    public void remove()
    {
        _map.remove(this);
    }
}
