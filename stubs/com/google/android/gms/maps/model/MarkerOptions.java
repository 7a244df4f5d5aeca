// Stand-in for the Maps API's MarkerOptions.
package com.google.android.gms.maps.model;

public class MarkerOptions
{
    LatLng _position;
    String _title;
    String _snippet;
    boolean _draggable;
    BitmapDescriptor _icon;

    public MarkerOptions position(LatLng position)
    {
        _position = position;
        return this;
    }

    public MarkerOptions title(String title)
    {
        _title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet)
    {
        _snippet = snippet;
        return this;
    }

    public MarkerOptions draggable(boolean draggable)
    {
        _draggable = draggable;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon)
    {
        _icon = icon;
        return this;
    }
}
