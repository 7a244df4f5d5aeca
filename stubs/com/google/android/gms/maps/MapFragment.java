// Stand-in for the Maps API's MapFragment: its view is the stand-in GoogleMap's surface.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment
{
    private GoogleMap _map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        GoogleMapOptions options = getArguments() == null ? null : (GoogleMapOptions) getArguments().getParcelable("MapOptions");
        // Only the z-order-on-top option reaches this map, and no Play services check is made.
        _map = new GoogleMap(getActivity(), options != null && options.getZOrderOnTop());
        return _map._view;
    }

    public GoogleMap getMap()
    {
        return _map;
    }
}
