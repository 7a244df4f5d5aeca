// Stand-in for the Maps API's GoogleMapOptions, handed to a MapFragment in its arguments.
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only zOrderOnTop is parcelled here, unlike the real class.
 */
public class GoogleMapOptions implements Parcelable
{
    private boolean _zOrderOnTop;

    public GoogleMapOptions zOrderOnTop(boolean zOrderOnTop)
    {
        _zOrderOnTop = zOrderOnTop;
        return this;
    }

    public boolean getZOrderOnTop()
    {
        return _zOrderOnTop;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(_zOrderOnTop ? 1 : 0);
    }
}
