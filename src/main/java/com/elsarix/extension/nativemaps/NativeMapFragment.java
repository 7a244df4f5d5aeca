/*
 * Hosts a Google Maps fragment for an AIR native extension, keeping one shared instance built by
 * getInstance and exposing calls that add, update and remove markers, polylines, polygons and
 * circles under ids the caller chooses. Each add method wires the map lazily through initMap,
 * which attaches the listeners that turn map taps, camera moves, loads and marker drags into
 * status events sent through NativeMapsExtension.context. Lifecycle callbacks check that the
 * extension context and its activity exist, clear the ready flag on pause and view destruction,
 * and walk the view tree to reorder surface views. drawToBitmap and getCapturedBitmap form a
 * two-step capture: the snapshot callback fills a byte buffer and sends BITMAP_READY, after which
 * the caller copies the buffer out once.
 */
package com.elsarix.extension.nativemaps;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.elsarix.extension.nativemaps.events.NativeMapsEvent;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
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

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NativeMapFragment extends MapFragment
{

    /**
     * View id looked up by hideMap and showMap in the activity window; the visibility change is
     * applied to that view's parent, not to the view itself.
     */
    public static int CONTENT_VIEW_ID = 10101010;


    /**
     * Set true only by initMap once getMap returns a map and the listeners are attached; onPause
     * and onDestroyView clear it, so the next add call, onStart or onResume runs initMap again.
     */
    private boolean _ready = false;
    private GoogleMap _map;
    /**
     * Each of these maps a caller id to a live map object. A repeated id replaces the stored
     * entry; the object stored before stays drawn but can no longer be reached through these
     * methods.
     */
    private HashMap<Integer, Marker> _markers;
    private HashMap<Integer, Polyline> _polylines;
    private HashMap<Integer, Polygon> _polygons;
    /**
     * Per-marker flag read by markerClickListener to decide whether a tap opens the default info
     * window.
     */
    private HashMap<Integer,Boolean> _infoWindowsEnabled;
    private HashMap<Integer,Circle> _circles;

    /**
     * Zoom seen at the last camera change, so MAP_ZOOM_CHANGED is sent only when the zoom differs
     * from it.
     */
    private double lastZoom = 0.0;

    /**
     * Shared instance handed out by getInstance; destroyInstance and onDestroy set it back to
     * null.
     */
    private static NativeMapFragment _instance;

    /**
     * Capture buffer filled by the snapshot callback at four bytes per pixel; null until a
     * snapshot completes and again after getCapturedBitmap copies it out.
     */
    private byte[] _tempBuffer;
    private int _tempBufferSize = 0;

    /**
     * True until the first onMapLoaded, which then sends MAP_CREATED once; after that, camera
     * changes also send MAP_RENDER_START.
     */
    private boolean _isCreating = true;


    /*
     * Factory methods
     */
    public static MapFragment newInstance()
    {
        // Returns a NativeMapFragment under the declared MapFragment type, created with no
        // arguments.
        return newNativeMapFragment();
    }

    public static MapFragment newInstance(GoogleMapOptions options) {
        return newNativeMapFragment(options);
    }

    public static NativeMapFragment newNativeMapFragment() {
        return new NativeMapFragment();
    }

    public static NativeMapFragment newNativeMapFragment(GoogleMapOptions options) {
        // The options are stored in the fragment arguments under the key "MapOptions" before the
        // fragment is returned.
        Bundle args = new Bundle();
        args.putParcelable("MapOptions", options);
        NativeMapFragment frag = new NativeMapFragment();
        frag.setArguments(args);
        return frag;
    }

    public static NativeMapFragment getInstance()
    {
        // Creates the instance on the first call only; later calls return the same object until
        // destroyInstance or onDestroy clears it.
        if(_instance == null) {

            GoogleMapOptions options = new GoogleMapOptions();

            // On KitKat (API 19) and above the map is asked to draw on top of other surfaces;
            // below that the default ordering is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                options.zOrderOnTop(true);
            }

            _instance = newNativeMapFragment(options);
        }

        return _instance;
    }

    public static void destroyInstance()
    {
        _instance = null;
    }

    public static boolean fragmentExists()
    {
        // Logs the fragment's state flags; with no instance only the last line runs, logging null.
        if(null != _instance) {
            Log.i("NATIVEMAPS", "frag id: " + _instance.getId());
            Log.i("NATIVEMAPS", "isAdded: " + _instance.isAdded());
            Log.i("NATIVEMAPS", "isDetached: " + _instance.isDetached());
            Log.i("NATIVEMAPS", "isHidden: " + _instance.isHidden());
            Log.i("NATIVEMAPS", "isInLayout: " + _instance.isInLayout());
            Log.i("NATIVEMAPS", "isReady: " + _instance.isReady());
            Log.i("NATIVEMAPS", "isRemoving: " + _instance.isRemoving());
            Log.i("NATIVEMAPS", "isResumed: " + _instance.isResumed());
            Log.i("NATIVEMAPS", "isVisible: " + _instance.isVisible());
        }

        Log.i("NATIVEMAPS", "Fragment exists? : " + _instance);
        return _instance != null;
    }

    public boolean isReady() {
        return _ready;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Without an extension context or activity this logs and calls destroySelf, which has no
        // body, so super.onViewCreated still runs.
        if (NativeMapsExtension.context == null || NativeMapsExtension.context.getActivity() == null) {
            Log.i("NATIVEMAPS", "FRAGMENT extension context is null.");
            destroySelf();
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.i("NATIVEMAPS :: ", "onCreate!");
        Log.i("NATIVEMAPS", "FRAGMENT onCreate ---- ");
        super.onCreate(savedInstanceState);

        // Here the method returns early, so initMap, the view walks, setRetainInstance and the
        // creation of the id maps are all skipped, leaving those maps null.
        if (NativeMapsExtension.context == null || NativeMapsExtension.context.getActivity() == null) {
            Log.i("NATIVEMAPS", "FRAGMENT extension context is null.");
            destroySelf();
            return;
        }

        // initMap can run before the id maps below exist; it only attaches listeners and reads the
        // camera, so it does not touch them.
        if (!isReady()) {
            Log.i("NATIVEMAPS :: ", "calling: initMap");
            initMap();
        }

        try {
            // getCurrentFocus can return null, which makes the chain throw; the empty catch then
            // skips the walk and creation carries on.
            if (null != NativeMapsExtension.context.getActivity() && null != NativeMapsExtension.context.getActivity().getCurrentFocus().getRootView()) {
                unfuck((ViewGroup) NativeMapsExtension.context.getActivity().getCurrentFocus().getRootView());
            }
        }
        catch(Exception e) {}

        // The fragment is kept across activity re-creation, so the static instance and its id maps
        // outlive a configuration change.
        setRetainInstance(true);

        /**
         * These keep track of the item on screen
         * allowing access for changes and renders
         */
        _markers = new HashMap<Integer, Marker>();
        _polylines = new HashMap<Integer, Polyline>();
        _polygons = new HashMap<Integer, Polygon>();
        _circles = new HashMap<Integer,Circle>();

        _infoWindowsEnabled = new HashMap<Integer,Boolean>();

        Log.i("NATIVEMAPS :: ", "calling: MapsInitializer::initialize...");

        // A Play Services failure is only logged; creation continues, and add calls then depend on
        // whether getMap returns a map.
        try {
            /**
             * Initialize Map and Play Services (makes the marker images
             * available
             */
            MapsInitializer.initialize(NativeMapsExtension.context.getActivity());

        } catch (GooglePlayServicesNotAvailableException e) {
            Log.i("NATIVEMAPS :: ", "***************************** Google play services not available *****************************");
            e.printStackTrace();
        }

        try {
            // The walk is repeated after initialisation so that any surface view present by now is
            // also reordered; each pass re-adds the non-AIR surfaces again.
            if (null != NativeMapsExtension.context.getActivity() && null != NativeMapsExtension.context.getActivity().getCurrentFocus().getRootView()) {
                unfuck((ViewGroup) NativeMapsExtension.context.getActivity().getCurrentFocus().getRootView());
            }
        }
        catch(Exception e) {}
    }

    // Walks the view tree: the AIR surface is pushed back, any other surface view
    // (the map's) is re-added with its Z-order on top.
    private void unfuck(ViewGroup viewGroup) {


        // Child groups are walked recursively, and a failure inside one subtree is swallowed so
        // its siblings are still visited.
        if(viewGroup != null)
            for(int i = 0; i < viewGroup.getChildCount(); i++)
            {
                View v = viewGroup.getChildAt(i);


                if(v instanceof ViewGroup) {
                    try {
                        unfuck((ViewGroup)v);
                    }
                    catch(Exception e){}
                }
                else {
                    if(v instanceof SurfaceView) {
                        // Matched by simple class name only: the AIR surface is placed below, and
                        // every other SurfaceView is treated as the map surface and raised.
                        if ("AIRWindowSurfaceView".equals(v.getClass().getSimpleName())) {
                            ((SurfaceView) v).setZOrderOnTop(false);
                        } else {
                            // Removed and re-added at the same index i, so the child order is
                            // unchanged and the loop's next index still reaches the following
                            // sibling.
                            ViewGroup p = (ViewGroup) v.getParent();
                            p.removeView(v);
                            ((SurfaceView) v).setZOrderMediaOverlay(true);
                            ((SurfaceView) v).setZOrderOnTop(true);
                            p.addView(v, i);
                            Log.d("NATIVEMAPS", "Modified map surface.");
                        }
                    }
                }
            }
    }

    public int addMarker(int markerId, LatLng position, String title, String snippet, boolean draggable, int markerColour, boolean infoWindowEnabled, Bitmap image)
    {
        // If initMap could not get a map, getMap is tried once more here before giving up.
        if (!isReady()) initMap();
        if (_map == null)
            _map = getMap();

        // The caller chooses the id; it is returned unchanged on success and -1 when no map
        // exists, so addMarker(7, ...) stores the marker under key 7 and returns 7.
        int id = markerId;

        //Couldn't create map for some reason
        if (_map == null) {
            id = -1;
        }
        else
        {
            MarkerOptions opt = new MarkerOptions().position(position).title(title).snippet(snippet).draggable(draggable);

            // A supplied bitmap wins over markerColour; otherwise markerColour is widened to the
            // float hue that defaultMarker takes, in degrees from 0 up to 360.
            if(null != image) {
                opt.icon(BitmapDescriptorFactory.fromBitmap(image));
            }
            else {
                opt.icon(BitmapDescriptorFactory.defaultMarker(markerColour));
            }


            Marker newMarker = _map.addMarker(opt);
            _markers.put(id, newMarker);

            // Stored under the same id as the marker, so removeMarker and the click listener find
            // it by that id.
            _infoWindowsEnabled.put(markerId,infoWindowEnabled);
        }
        return id;
    }


    public void updateMarker(int markerId,LatLng position, String title, String snippet, boolean draggable, boolean infoWindowEnabled)
    {
        // Unlike addMarker this does not run initMap, so listeners are attached only if an earlier
        // call did so.
        if (_map == null)
            _map = getMap();

        // An id that was never added, or was removed, changes nothing.
        if (_map != null && _markers.containsKey(markerId))
        {
            // Only drag, position, title, snippet and the info-window flag change; icon and colour
            // keep the values set by addMarker.
            Marker marker = _markers.get(markerId);

            marker.setDraggable(draggable);
            marker.setPosition(position);
            marker.setTitle(title);
            marker.setSnippet(snippet);


            _infoWindowsEnabled.put(markerId,infoWindowEnabled);
        }
    }


    /**
     * Removes the marker from the map and drops both of its entries; an unknown id returns false
     * and leaves the map as it is.
     */
    public boolean removeMarker(int markerId)
    {
        boolean success = false;
        if (_markers.containsKey(markerId)) {
            _markers.get(markerId).remove();
            _infoWindowsEnabled.remove(markerId);
            _markers.remove(markerId);
            success = true;
        }
        return success;
    }


    /**
     * Unknown ids are ignored. The flag in _infoWindowsEnabled is not read here, so this can open
     * a window on a marker whose taps show none.
     */
    public void showInfoWindow(int markerId,boolean show)
    {
        if(_markers.containsKey(markerId)) {
            if (show)
            {
                _markers.get(markerId).showInfoWindow();
            }
            else
            {
                _markers.get(markerId).hideInfoWindow();
            }
        }
    }


    /**
     * Returns polylineID when a map exists and -1 otherwise; there is no getMap retry here, so
     * success rests on _map having been set by initMap or an earlier addMarker.
     */
    public int addPolyline(int polylineID, ArrayList<LatLng> points, float width, int colour, float zIndex, boolean visible, boolean geodesic)
    {
        if (!isReady()) initMap();

        int id = -1;
        if (_map != null) {

            PolylineOptions polylineOptions = new PolylineOptions();

            Log.i("NATIVEMAPS", "Stroke: " + colour);

            polylineOptions.color(colour);
            polylineOptions.zIndex(zIndex);
            polylineOptions.width(width);
            polylineOptions.visible(visible);
            polylineOptions.geodesic(geodesic);

            // Points are added in list order; an empty list adds no vertices.
            for (int i = 0; i < points.size(); i++) {
                polylineOptions.add(points.get(i));
            }
            Polyline line = _map.addPolyline(polylineOptions);
            _polylines.put(polylineID, line);
            id = polylineID;
        }

        return id;
    }

    public boolean removePolyline(int id)
    {
        boolean success = false;
        if (_polylines.containsKey(id)) {
            _polylines.get(id).remove();
            _polylines.remove(id);
            success = true;
        }
        return success;
    }


    public int addPolygon(int id, ArrayList<LatLng> points, float width, int colour, int fillcolour, float zIndex, boolean visible, boolean geodesic, ArrayList<ArrayList<LatLng>> holes)
    {
        if (!isReady()) initMap();

        int addedId = -1;
        if (_map != null) {
            PolygonOptions options = new PolygonOptions();

            // Outline points go in first, then each hole with at least one point; empty hole lists
            // are skipped. holes itself must be non-null, since its size is read.
            options.addAll(points);

            for(int i = 0; i < holes.size(); i++) {
                if(holes.get(i).size() > 0) {
                    options.addHole(holes.get(i));
                }
            }

            // colour sets the outline and fillcolour the interior, both as ARGB ints; for example
            // 0x800000FF gives a half-transparent blue.
            options.strokeColor(colour);
            options.fillColor(fillcolour);
            options.strokeWidth(width);
            options.zIndex(zIndex);
            options.visible(visible);
            options.geodesic(geodesic);

            Polygon polygon = _map.addPolygon(options);
            _polygons.put(id, polygon);
            addedId = id;
        }

        return addedId;
    }

    public boolean removePolygon(int id)
    {
        boolean success = false;
        if (_polygons.containsKey(id)) {
            _polygons.get(id).remove();
            _polygons.remove(id);
            success = true;
        }

        return success;
    }


    public int addCircleOverlay(int id, LatLng point, float radius, float strokeWidth, int colour, int fillcolour, float zIndex, boolean visible)
    {
        if (!isReady()) initMap();

        int addedId = -1;
        if (_map != null) {
            CircleOptions options = new CircleOptions();

            options.strokeWidth(strokeWidth);
            options.strokeColor(colour);
            options.fillColor(fillcolour);
            options.zIndex(zIndex);
            // The radius is in metres, as CircleOptions defines it.
            options.radius(radius);
            options.visible(visible);
            options.center(point);

            Circle circle = _map.addCircle(options);
            _circles.put(id, circle);
            addedId = id;
        }

        return addedId;
    }


    public boolean removeCircleOverlay(int id)
    {
        boolean success = false;
        if(_circles.containsKey(id))
        {
            Circle circle = _circles.get(id);
            circle.remove();
            _circles.remove(id);

            success = true;
        }
        else {
            // Of the remove methods only this one logs a miss.
            Log.i("NATIVEMAPS >> ", "Could not find circle to remove.");
        }

        return success;
    }


    public void clearMap()
    {
        // Needs _map to be set. _map.clear removes every drawn object, circles included, while
        // only the marker, polygon and polyline id maps are emptied; _circles and
        // _infoWindowsEnabled keep their entries.
        _map.clear();
        _markers.clear();
        _polygons.clear();
        _polylines.clear();
    }


    /**
     * Hides the parent of the CONTENT_VIEW_ID view rather than the fragment; showMap makes the
     * same parent visible again.
     */
    public void hideMap()
    {
        ((ViewGroup)  NativeMapsExtension.context.getActivity().getWindow().findViewById(CONTENT_VIEW_ID).getParent()).setVisibility(View.INVISIBLE);
    }

    public void showMap()
    {
        ((ViewGroup)  NativeMapsExtension.context.getActivity().getWindow().findViewById(CONTENT_VIEW_ID).getParent()).setVisibility(View.VISIBLE);
    }


    /**
     * Converts the marker's LatLng to pixel coordinates through the current projection; an unknown
     * id gives (0, 0), which is also a valid on-screen point.
     */
    public Point getScreenPositionOfMarker(int markerId)
    {
        Point result;
        Marker marker = _markers.get(markerId);
        if (marker != null) {
            Projection p = _map.getProjection();
            result = p.toScreenLocation(marker.getPosition());
        }
        else {
            result = new Point(0, 0);
        }

        return result;
    }


    /**
     * Unknown ids are ignored; only the marker's visibility changes, its id entries stay in place.
     */
    public void showMarker(int markerId, boolean show)
    {
        Marker marker = _markers.get(markerId);
        if(null != marker) {
            Log.i("NATIVEMAPS :: ", "SET MARKER VISIBKE: " + show);
            marker.setVisible(show);
        }
    }


    /**
     * Asynchronous: this returns at once and the callback fills _tempBuffer later; without a map
     * nothing happens and no event is sent.
     */
    public void drawToBitmap()
    {
        if(_map != null) {
            _map.snapshot(new GoogleMap.SnapshotReadyCallback(){

                @Override
                public void onSnapshotReady(Bitmap bitmap) {

                    Log.i("NATIVEMAPS ::", "Bitmap width is: " + bitmap.getWidth());
                    Log.i("NATIVEMAPS ::", "Bitmap height is: " + bitmap.getHeight());

                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();

                    // Four bytes per pixel, so a 100 by 50 snapshot gives a 20000-byte buffer.
                    _tempBufferSize = w * h * 4;
                    _tempBuffer = new byte[_tempBufferSize];

                    //ARGB
                    int[] out = new int[w * h];
                    // getPixels yields packed ARGB ints row by row; with stride w, out[y * w + x]
                    // holds pixel (x, y).
                    bitmap.getPixels(out,0,w,0,0,w,h);

                    int index = 0;
                    int color = 0;
                    for(int y = 0; y < h; ++y){
                        int offset = y * w;
                        for(int x = 0; x < w; ++x){
                            color = out[offset + x];
                            // Bytes are written in B, G, R, A order, so the pixel 0xFF336699
                            // becomes 0x99, 0x66, 0x33, 0xFF.
                            _tempBuffer[index++] = (byte) (color &0xFF); //blue
                            _tempBuffer[index++] = (byte) ((color >> 8) &0xFF); //green
                            _tempBuffer[index++] = (byte) ((color >> 16) &0xFF); //red
                            _tempBuffer[index++] = (byte) ((color >> 24) &0xFF); //alpha
                        }
                    }

                    // The event tells the AIR side the buffer is ready to be read with
                    // getCapturedBitmap.
                    NativeMapsExtension.context.dispatchStatusEventAsync(NativeMapsEvent.BITMAP_READY,"ready");
                }

            });
        }
    }

    /**
     * The ByteBuffer needs at least _tempBufferSize bytes remaining, or put throws
     * BufferOverflowException; the buffer is released after one copy, so a second call without a
     * new snapshot writes nothing.
     */
    public void getCapturedBitmap(ByteBuffer bytes) {
        if(null != _tempBuffer) {
            bytes.put(_tempBuffer,0,_tempBufferSize);
            _tempBuffer = null;
            _tempBufferSize = 0;
        }
    }

    public void showBuildings(boolean show)
    {
        // Ignored until a map exists.
        if(_map != null) {
            _map.setBuildingsEnabled(show);
        }
    }

    @Override
    public void onStart()
    {
        Log.i("NATIVEMAPS", "fragment : onStart");
        // Unlike onCreate, super.onStart is still called after the context check fails.
        if (NativeMapsExtension.context == null || NativeMapsExtension.context.getActivity() == null) {
            Log.i("NATIVEMAPS", "FRAGMENT extension context is null.");
            destroySelf();
        }
        else if (!isReady()){
            initMap();
        }
        super.onStart();
    }

    @Override
    public void onStop()
    {
        Log.i("NATIVEMAPS", "fragment : onStop");

        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        Log.i("NATIVEMAPS", "fragment : onCreateView");

        // With no context a null view is returned, so the fragment shows no map view.
        if (NativeMapsExtension.context == null || NativeMapsExtension.context.getActivity() == null) {
            Log.i("NATIVEMAPS", "FRAGMENT extension context is null.");
            destroySelf();
            return view;
        }

        try {
            if (null != NativeMapsExtension.context.getActivity() && null != NativeMapsExtension.context.getActivity().getCurrentFocus().getRootView()) {
                unfuck((ViewGroup) NativeMapsExtension.context.getActivity().getCurrentFocus().getRootView());
            }
        }
        catch(Exception e) {}

        // The superclass builds the map view; the walk runs both before and after it so surfaces
        // it creates are reordered too.
        view = super.onCreateView(inflater, container, savedInstanceState);


        try {
            if (null != NativeMapsExtension.context.getActivity() && null != NativeMapsExtension.context.getActivity().getCurrentFocus().getRootView()) {
                unfuck((ViewGroup) NativeMapsExtension.context.getActivity().getCurrentFocus().getRootView());
            }
        }
        catch(Exception e) {}



        return view;
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    @Override
    public void onPause()
    {
        Log.i("NATIVEMAPS", "fragment : onPause");
        super.onPause();
        // Clearing ready after pause makes onResume run initMap again, which re-attaches the
        // listeners and refreshes lastZoom.
        _ready = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setRetainInstance(true);
    }

    @Override
    public void onResume()
    {
        Log.i("NATIVEMAPS", "fragment : onResume");


        // A missing context is only logged here; no destroySelf call is made.
        if (NativeMapsExtension.context == null || NativeMapsExtension.context.getActivity() == null) {
            Log.i("NATIVEMAPS", "onResume :: FRAGMENT extension context is null.");
        }
        else if (!isReady()){
            initMap();
        }

        // An exception from the superclass resume is logged and swallowed, so this call returns
        // normally.
        try {
            super.onResume();
        }
        catch (Exception e) {
            Log.d("NATIVEMAPS", "Failed to call onResume");
        }
    }

    @Override
    public void onDestroy()
    {
        Log.i("NATIVEMAPS", "fragment : onDestroy");
        // Drawn objects are removed and the static instance is cleared, so the next getInstance
        // builds a new fragment.
        if(_map != null) {
            _map.clear();
        }

        destroySelf();
        _instance = null;
        super.onDestroy();

    }

    @Override
    public void onDestroyView()
    {
        // Called when the view previously created by onCreateView()
        // has been detached from the fragment.  The next time the fragment
        // needs to be displayed, a new view will be created.

        Log.i("NATIVEMAPS", "fragment : onDestroyView");
        // Ready is cleared so the next initMap re-attaches the listeners; only the marker id map
        // is emptied here, the other id maps keep their entries.
        _ready = false;

        if(_markers != null)
            _markers.clear();
        if(_map != null)
        {
            _map.clear();
        }
        destroySelf();
        super.onDestroyView();

        // Note that this method is guaranteed to be called before Fragment.onDestroy().
    }

    /**
     * Called from several lifecycle paths when the extension context is missing; with no body,
     * each of those paths simply continues.
     */
    public void destroySelf()
    {
        // Intentionally empty.
    }



    /**
     * Setup the View and Initialise the Map
     */
    private void initMap()
    {
        // this.onStop runs the superclass onStop, and the method returns without setting _ready,
        // so later calls try again.
        if (NativeMapsExtension.context == null || NativeMapsExtension.context.getActivity() == null) {
            Log.i("NATIVEMAPS", "FRAGMENT extension context is null.");
            this.onStop();
            return;
        }


        //Make sure map is ready
        if (this.getMap() != null)
        {
            // When getMap returns null, _ready stays false and each later add call retries
            // initMap.
            Log.i("NATIVEMAPS :: ", "initMap!");
            _map = this.getMap();

            /*
			 * Register listeners for the different Google Map events on the AIR side
			 */
            _map.setOnMapLoadedCallback(mapLoadedListener);
            _map.setOnMapClickListener(mapClickListener);
            _map.setOnMapLongClickListener(mapLongClickListener);
            _map.setOnCameraChangeListener(mapCameraChangeListener);
            _map.setOnInfoWindowClickListener(mapInfoWindowListener);
            _map.setOnMarkerClickListener(markerClickListener);
            _map.setOnMarkerDragListener(markerDragListener);

            /*
			 * Register the readiness of the Map to the rest of the methods
			 */
            _ready = true;

            // Seeds lastZoom with the current zoom, so the first camera change reports a zoom
            // change only if the zoom actually moved.
            lastZoom = _map.getCameraPosition().zoom;
        }
    }

    /**
     * Reverse lookup by a linear scan over every tracked marker, so each event costs time in
     * proportion to the marker count; returns -1 when the marker is untracked. If the same Marker
     * is stored under two ids, the last one met in HashMap order wins.
     */
    private int getMarkerKeyId(Marker marker)
    {
        int mid = -1;
        for (Map.Entry<Integer, Marker> entry : _markers.entrySet())
        {
            if (entry.getValue().equals(marker)) {
                mid = entry.getKey();
            }
        }
        return mid;
    }


    GoogleMap.OnMapLoadedCallback mapLoadedListener = new GoogleMap.OnMapLoadedCallback()
    {
        @Override
        public void onMapLoaded()
        {
            // MAP_CREATED is sent on the first load only, MAP_RENDER_COMPLETE on every load that
            // reaches this callback.
            if(_isCreating) {
                Log.d("NATIVEMAPS", "Map load complete");
                NativeMapsExtension.context.dispatchStatusEventAsync(NativeMapsEvent.MAP_CREATED, Boolean.toString(true));
                _isCreating = false;
            }

            NativeMapsExtension.context.dispatchStatusEventAsync(NativeMapsEvent.MAP_RENDER_COMPLETE, Boolean.toString(true));
        }
    };

    GoogleMap.OnCameraChangeListener mapCameraChangeListener = new GoogleMap.OnCameraChangeListener()
    {

        @Override
        public void onCameraChange(CameraPosition camera)
        {
            // The camera target is sent as "lat,lng", for example "51.5,-0.12".
            String params = Double.toString(camera.target.latitude) + "," + Double.toString(camera.target.longitude);
            NativeMapsExtension.context.dispatchStatusEventAsync(NativeMapsEvent.MAP_MOVE_COMPLETE, params);
            // After creation, each camera change sends MAP_RENDER_START and registers the load
            // callback again, so that a later load again reaches onMapLoaded and sends
            // MAP_RENDER_COMPLETE.
            if(!_isCreating) {
                NativeMapsExtension.context.dispatchStatusEventAsync(NativeMapsEvent.MAP_RENDER_START, "");

                NativeMapFragment.this._map.setOnMapLoadedCallback(mapLoadedListener);
            }
            // Zoom values are compared exactly, so any change sends MAP_ZOOM_CHANGED with the new
            // zoom as text, for example "14.5".
            if(camera.zoom != lastZoom)
            {

                lastZoom = camera.zoom;

                NativeMapsExtension.context.dispatchStatusEventAsync(NativeMapsEvent.MAP_ZOOM_CHANGED, Double.toString(lastZoom));
            }
        }

    };

    GoogleMap.OnInfoWindowClickListener mapInfoWindowListener = new GoogleMap.OnInfoWindowClickListener()
    {

        @Override
        public void onInfoWindowClick(Marker marker)
        {
            // A marker that is not tracked is reported with id -1.
            int markerId = getMarkerKeyId(marker);
            NativeMapsExtension.context.dispatchStatusEventAsync(NativeMapsEvent.MARKER_INFO_WINDOW_TOUCHED, Integer.toString(markerId));
        }

    };

    GoogleMap.OnMapClickListener mapClickListener = new GoogleMap.OnMapClickListener()
    {

        @Override
        public void onMapClick(LatLng point)
        {
            // Same "lat,lng" text as the camera event; a long press sends MAP_TOUCHED_LONG in the
            // same form.
            String params = Double.toString(point.latitude) + "," + Double.toString(point.longitude);
            NativeMapsExtension.context.dispatchStatusEventAsync(NativeMapsEvent.MAP_TOUCHED, params);
        }

    };

    GoogleMap.OnMapLongClickListener mapLongClickListener = new GoogleMap.OnMapLongClickListener()
    {

        @Override
        public void onMapLongClick(LatLng point)
        {
            String params = Double.toString(point.latitude) + "," + Double.toString(point.longitude);
            NativeMapsExtension.context.dispatchStatusEventAsync(NativeMapsEvent.MAP_TOUCHED_LONG, params);
        }

    };

    GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener()
    {

        @Override
        public boolean onMarkerClick(Marker marker)
        {
            int markerId = getMarkerKeyId(marker);
            NativeMapsExtension.context.dispatchStatusEventAsync(NativeMapsEvent.MARKER_TOUCHED, Integer.toString(markerId));
            // Returning true consumes the click, so the default info window is not shown. A marker
            // absent from _infoWindowsEnabled (id -1 from getMarkerKeyId) shows none.
            return !Boolean.TRUE.equals(_infoWindowsEnabled.get(markerId));
        }

    };

    GoogleMap.OnMarkerDragListener markerDragListener = new GoogleMap.OnMarkerDragListener()
    {

        // Positions during a drag are not reported; only the start and the end send events.
        @Override
        public void onMarkerDrag(Marker marker)
        {
        }

        @Override
        public void onMarkerDragEnd(Marker marker)
        {
            int markerId = getMarkerKeyId(marker);

            LatLng position = marker.getPosition();
            // The payload is "id,lat,lng", for example "3,48.85,2.35".
            String event = Integer.toString(markerId)+","+ Double.toString(position.latitude) + "," + Double.toString( position.longitude);
            NativeMapsExtension.context.dispatchStatusEventAsync(NativeMapsEvent.MARKER_DRAG_END, event);
        }

        @Override
        public void onMarkerDragStart(Marker marker)
        {
            //Remove info window if open
            marker.hideInfoWindow();
            // Drag start sends only the marker id; the position is sent when the drag ends.
            int markerId = getMarkerKeyId(marker);
            NativeMapsExtension.context.dispatchStatusEventAsync(NativeMapsEvent.MARKER_DRAG_START, Integer.toString(markerId));
        }
    };
}
