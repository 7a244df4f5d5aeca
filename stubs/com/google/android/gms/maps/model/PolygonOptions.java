// Stand-in for the Maps API's PolygonOptions.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolygonOptions
{
    final List<LatLng> _points = new ArrayList<LatLng>();
    final List<List<LatLng>> _holes = new ArrayList<List<LatLng>>();
    int _strokeColor;
    int _fillColor;
    float _strokeWidth;
    float _zIndex;
    /**
     * If never set, this stays false, and the stroke width and colour stay zero, whereas the real
     * options start visible with a 10 px black stroke.
     */
    boolean _visible;
    boolean _geodesic;

    public PolygonOptions addAll(Iterable<LatLng> points)
    {
        for (LatLng point : points) {
            _points.add(point);
        }
        return this;
    }

    public PolygonOptions addHole(Iterable<LatLng> points)
    {
        List<LatLng> hole = new ArrayList<LatLng>();
        for (LatLng point : points) {
            hole.add(point);
        }
        _holes.add(hole);
        return this;
    }

    public PolygonOptions strokeColor(int color)
    {
        _strokeColor = color;
        return this;
    }

    public PolygonOptions fillColor(int color)
    {
        _fillColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width)
    {
        _strokeWidth = width;
        return this;
    }

    public PolygonOptions zIndex(float zIndex)
    {
        _zIndex = zIndex;
        return this;
    }

    public PolygonOptions visible(boolean visible)
    {
        _visible = visible;
        return this;
    }

    public PolygonOptions geodesic(boolean geodesic)
    {
        _geodesic = geodesic;
        return this;
    }
}
