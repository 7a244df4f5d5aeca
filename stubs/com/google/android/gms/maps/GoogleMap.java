// Stand-in for the Maps API's GoogleMap (a renderer with Play services behind it, not rebuilt here):
// it draws no tiles. It keeps what is added to it, its camera, the buildings flag and its listeners;
// its view is a plain coloured surface that turns touches into the listeners' calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap
{
    public interface OnMapLoadedCallback
    {
        void onMapLoaded();
    }

    public interface OnMapClickListener
    {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener
    {
        void onMapLongClick(LatLng point);
    }

    public interface OnCameraChangeListener
    {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener
    {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener
    {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener
    {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface SnapshotReadyCallback
    {
        void onSnapshotReady(Bitmap snapshot);
    }

    private static final int COLOUR = 0xFFAADD99;

    final SurfaceView _view;
    private final GestureDetector _gestures;
    private final List<Object> _added = new ArrayList<Object>();
    private CameraPosition _camera = new CameraPosition(new LatLng(0, 0), 2);
    private boolean _buildingsEnabled = true;
    private Marker _dragged;

    private OnMapLoadedCallback _mapLoaded;
    private OnMapClickListener _mapClick;
    private OnMapLongClickListener _mapLongClick;
    private OnCameraChangeListener _cameraChange;
    private OnInfoWindowClickListener _infoWindowClick;
    private OnMarkerClickListener _markerClick;
    private OnMarkerDragListener _markerDrag;

    GoogleMap(Context context, boolean zOrderOnTop)
    {
        _view = new SurfaceView(context) {
            @Override
            protected void onDraw(Canvas canvas)
            {
                canvas.drawColor(COLOUR);
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom)
            {
                super.onLayout(changed, left, top, right, bottom);
                // The load callback fires once layout is done, whereas the Maps API calls it only
                // after the map has finished rendering its tiles.
                if (_mapLoaded != null) notifyLoaded();
            }

            @Override
            public boolean onTouchEvent(MotionEvent event)
            {
                // A marker picked up by a long press follows the finger until it lifts.
                if (_dragged != null) {
                    Marker marker = _dragged;
                    marker.setPosition(latLngAt(event));
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        _dragged = null;
                        if (_markerDrag != null) _markerDrag.onMarkerDragEnd(marker);
                    }
                    else if (_markerDrag != null) {
                        _markerDrag.onMarkerDrag(marker);
                    }
                }
                _gestures.onTouchEvent(event);
                return true;
            }
        };
        _view.setWillNotDraw(false);
        _view.setZOrderOnTop(zOrderOnTop);

        _gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e)
            {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                Marker marker = markerAt(e, false);
                Marker window = markerAt(e, true);
                if (marker != null) {
                    // When the click listener returns false, this only opens the info window. The
                    // Maps API would also move the camera to center the marker.
                    if (_markerClick == null || !_markerClick.onMarkerClick(marker)) marker.showInfoWindow();
                }
                else if (window != null) {
                    if (_infoWindowClick != null) _infoWindowClick.onInfoWindowClick(window);
                }
                else if (_mapClick != null) {
                    _mapClick.onMapClick(latLngAt(e));
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                moveCamera(_camera.target, _camera.zoom + 1);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e)
            {
                Marker marker = markerAt(e, false);
                if (marker != null && marker.isDraggable()) {
                    _dragged = marker;
                    if (_markerDrag != null) _markerDrag.onMarkerDragStart(marker);
                }
                else if (_mapLongClick != null) {
                    _mapLongClick.onMapLongClick(latLngAt(e));
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                // The map follows the finger, so the target moves by the finger's step the other way.
                Point target = new Point(Math.round(_view.getWidth() / 2f + distanceX), Math.round(_view.getHeight() / 2f + distanceY));
                // Scrolling jumps the camera at once, with no fling or animation.
                moveCamera(getProjection().fromScreenLocation(target), _camera.zoom);
                return true;
            }
        });
    }

    private LatLng latLngAt(MotionEvent event)
    {
        return getProjection().fromScreenLocation(new Point(Math.round(event.getX()), Math.round(event.getY())));
    }

    // The topmost visible marker under the touch: its pin stands 40 px over its point, 20 px to each
    // side; its open info window sits in the 60 px above the pin, 60 px to each side.
    private Marker markerAt(MotionEvent event, boolean infoWindow)
    {
        Marker found = null;
        for (Marker marker : getAdded(Marker.class)) {
            Point point = getProjection().toScreenLocation(marker.getPosition());
            float across = Math.abs(event.getX() - point.x);
            float above = point.y - event.getY();
            boolean hit = infoWindow
                    ? marker.isInfoWindowShown() && across <= 60 && above > 40 && above <= 100
                    : across <= 20 && above >= 0 && above <= 40;
            if (marker.isVisible() && hit) {
                found = marker;
            }
        }
        return found;
    }

    /**
     * The camera changes at once and the listener is called synchronously, whereas the Maps API
     * animates some moves and reports them later.
     */
    private void moveCamera(LatLng target, float zoom)
    {
        _camera = new CameraPosition(target, zoom);
        _view.invalidate();
        if (_cameraChange != null) _cameraChange.onCameraChange(_camera);
    }

    // A waiting load callback runs once, on the main thread, when the view has been laid out.
    private void notifyLoaded()
    {
        _view.post(new Runnable() {
            @Override
            public void run()
            {
                OnMapLoadedCallback callback = _mapLoaded;
                _mapLoaded = null;
                if (callback != null) callback.onMapLoaded();
            }
        });
    }

    /**
     * This accessor exists only in this stub so that tests can inspect overlays; GoogleMap has no
     * such method.
     */
    public <T> List<T> getAdded(Class<T> type)
    {
        List<T> found = new ArrayList<T>();
        for (Object added : _added) {
            if (type.isInstance(added)) found.add(type.cast(added));
        }
        return found;
    }

    private <T> T add(T added)
    {
        _added.add(added);
        return added;
    }

    public Marker addMarker(MarkerOptions options)
    {
        return add(new Marker(options, _added));
    }

    public Polyline addPolyline(PolylineOptions options)
    {
        return add(new Polyline(options, _added));
    }

    public Polygon addPolygon(PolygonOptions options)
    {
        return add(new Polygon(options, _added));
    }

    public Circle addCircle(CircleOptions options)
    {
        return add(new Circle(options, _added));
    }

    public void clear()
    {
        _added.clear();
    }

    public CameraPosition getCameraPosition()
    {
        return _camera;
    }

    public Projection getProjection()
    {
        return new Projection(_camera, _view.getWidth(), _view.getHeight());
    }

    public void setBuildingsEnabled(boolean enabled)
    {
        _buildingsEnabled = enabled;
    }

    public boolean isBuildingsEnabled()
    {
        return _buildingsEnabled;
    }

    /**
     * The callback runs synchronously on the calling thread and receives the plain coloured view,
     * whereas the Maps API delivers the snapshot asynchronously.
     */
    public void snapshot(SnapshotReadyCallback callback)
    {
        Bitmap bitmap = Bitmap.createBitmap(_view.getWidth(), _view.getHeight(), Bitmap.Config.ARGB_8888);
        _view.draw(new Canvas(bitmap));
        callback.onSnapshotReady(bitmap);
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback)
    {
        _mapLoaded = callback;
        if (_view.isLaidOut()) notifyLoaded();
    }

    public void setOnMapClickListener(OnMapClickListener listener)
    {
        _mapClick = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener)
    {
        _mapLongClick = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener)
    {
        _cameraChange = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener)
    {
        _infoWindowClick = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener)
    {
        _markerClick = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener)
    {
        _markerDrag = listener;
    }
}
