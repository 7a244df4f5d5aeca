// Stand-in for the Maps API's CircleOptions.
package com.google.android.gms.maps.model;

public class CircleOptions
{
    LatLng _center;
    double _radius;
    float _strokeWidth;
    int _strokeColor;
    int _fillColor;
    float _zIndex;
    /**
     * If never set, this stays false, whereas the real options start visible with a 10 px black
     * stroke.
     */
    boolean _visible;

    public CircleOptions center(LatLng center)
    {
        _center = center;
        return this;
    }

    public CircleOptions radius(double radius)
    {
        _radius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float width)
    {
        _strokeWidth = width;
        return this;
    }

    public CircleOptions strokeColor(int color)
    {
        _strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color)
    {
        _fillColor = color;
        return this;
    }

    public CircleOptions zIndex(float zIndex)
    {
        _zIndex = zIndex;
        return this;
    }

    public CircleOptions visible(boolean visible)
    {
        _visible = visible;
        return this;
    }
}
