// Stand-in for the Maps API's Projection: Web Mercator, a world 256 * 2^zoom px wide, with the
// camera's target at the centre of the map view.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class Projection
{
    private final double _size;
    private double _left;
    private double _top;

    Projection(CameraPosition camera, int width, int height)
    {
        // Bearing and tilt play no part, whereas the real projection turns and tilts with the
        // camera.
        _size = 256 * Math.pow(2, camera.zoom);
        double[] centre = world(camera.target);
        _left = centre[0] - width / 2.0;
        _top = centre[1] - height / 2.0;
    }

    private double[] world(LatLng point)
    {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return new double[] {(point.longitude + 180) / 360 * _size - _left, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * _size - _top};
    }

    public Point toScreenLocation(LatLng point)
    {
        double[] screen = world(point);
        return new Point((int) Math.round(screen[0]), (int) Math.round(screen[1]));
    }

    public LatLng fromScreenLocation(Point point)
    {
        double y = (point.y + _top) / _size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), (point.x + _left) / _size * 360 - 180);
    }
}
