// Stand-in for the Maps API's Marker: made by GoogleMap.addMarker from its MarkerOptions.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker
{
    private final List<Object> _map;
    private LatLng _position;
    private String _title;
    private String _snippet;
    private boolean _draggable;
    private final BitmapDescriptor _icon;
    private boolean _visible = true;
    private boolean _infoWindowShown;

    public Marker(MarkerOptions options, List<Object> map)
    {
        _map = map;
        // A null position is copied as it is, whereas the real addMarker rejects options that have
        // no position.
        _position = options._position;
        _title = options._title;
        _snippet = options._snippet;
        _draggable = options._draggable;
        _icon = options._icon;
    }

    public void remove()
    {
        _map.remove(this);
    }

    public void showInfoWindow()
    {
        _infoWindowShown = true;
    }

    public void hideInfoWindow()
    {
        _infoWindowShown = false;
    }

    public boolean isInfoWindowShown()
    {
        return _infoWindowShown;
    }

    public void setPosition(LatLng position)
    {
        _position = position;
    }

    public LatLng getPosition()
    {
        return _position;
    }

    public void setTitle(String title)
    {
        _title = title;
    }

    public String getTitle()
    {
        return _title;
    }

    public void setSnippet(String snippet)
    {
        _snippet = snippet;
    }

    public void setDraggable(boolean draggable)
    {
        _draggable = draggable;
    }

    public boolean isDraggable()
    {
        return _draggable;
    }

    public void setVisible(boolean visible)
    {
        _visible = visible;
    }

    public boolean isVisible()
    {
        return _visible;
    }

    public BitmapDescriptor getIcon()
    {
        return _icon;
    }
}
