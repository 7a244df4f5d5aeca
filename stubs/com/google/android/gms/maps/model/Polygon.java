// Stand-in for the Maps API's Polygon: made by GoogleMap.addPolygon, it keeps its options.
package com.google.android.gms.maps.model;

import java.util.List;

public class Polygon
{
    private final PolygonOptions _options;
    private final List<Object> _map;

    public Polygon(PolygonOptions options, List<Object> map)
    {
        _options = options;
        _map = map;
    }

    public List<List<LatLng>> getHoles()
    {
        return _options._holes;
    }

    public void remove()
    {
        _map.remove(this);
    }
}
