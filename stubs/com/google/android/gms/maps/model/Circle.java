// Stand-in for the Maps API's Circle: made by GoogleMap.addCircle, it keeps its options.
package com.google.android.gms.maps.model;

import java.util.List;

public class Circle
{
    private final CircleOptions _options;
    private final List<Object> _map;

    public Circle(CircleOptions options, List<Object> map)
    {
        _options = options;
        _map = map;
    }

    public void remove()
    {
        _map.remove(this);
    }
}
