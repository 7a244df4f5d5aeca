// Stand-in for the Maps API's PolylineOptions.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions
{
    final List<LatLng> _points = new ArrayList<LatLng>();
    int _color;
    float _zIndex;
    float _width;
    /**
     * If never set, this stays false with zero width, whereas real options start visible, 10 px
     * wide and black.
     */
    boolean _visible;
    boolean _geodesic;

    public PolylineOptions add(LatLng point)
    {
        _points.add(point);
        return this;
    }

    public PolylineOptions color(int color)
    {
        _color = color;
        return this;
    }

    public PolylineOptions zIndex(float zIndex)
    {
        _zIndex = zIndex;
        return this;
    }

    public PolylineOptions width(float width)
    {
        _width = width;
        return this;
    }

    public PolylineOptions visible(boolean visible)
    {
        _visible = visible;
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic)
    {
        _geodesic = geodesic;
        return this;
    }
}
