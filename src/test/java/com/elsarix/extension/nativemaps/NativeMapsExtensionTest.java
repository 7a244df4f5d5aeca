package com.elsarix.extension.nativemaps;

import static com.elsarix.extension.nativemaps.NativeMapsExample.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NativeMapsExtensionTest
{
    ActivityController<Activity> _controller;
    FREContext _context;
    /**
     * Entries are added in dispatch order, and only while the main looper runs.
     */
    final List<String> _events = new ArrayList<String>();
    /**
     * Set on ACTION_DOWN and reused for the MOVE and UP events of the same gesture, because the
     * gesture detector compares each event's down time with the start of the gesture.
     */
    long _downTime;

    @Before
    public void load()
    {
        _controller = NativeMapsExample.stage();
        _context = NativeMapsExample.load(_controller.get(), new FREContext.StatusListener() {
            @Override
            public void onStatus(String code, String level)
            {
                _events.add(code + " " + level);
            }
        });
    }

    @After
    public void unload()
    {
        NativeMapFragment.destroyInstance();
        // The context field is static, so dispose on any new extension instance clears the context
        // that load created.
        new NativeMapsExtension().dispose();
    }

    void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void open()
    {
        call(_context, "createMap");
        // Without this idle, the fragment transaction that createMap committed would not run, and
        // neither the map nor the first two events would exist yet.
        idle();
    }

    void later(int millis)
    {
        // Unlike idle, this moves the fake clock forward, so timeouts such as double-tap and
        // long-press detection can expire.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    // A finger on the map view.
    void touch(int action, int x, int y)
    {
        _downTime = action == MotionEvent.ACTION_DOWN ? SystemClock.uptimeMillis() : _downTime;
        NativeMapFragment.getInstance().getView().dispatchTouchEvent(MotionEvent.obtain(_downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    void tap(int x, int y)
    {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // Waiting 400 ms lets the 300 ms double-tap timeout pass, so the tap is confirmed as a
        // single tap instead of waiting for a second one.
        later(400);
    }

    String at(int x, int y)
    {
        // Gives the same "latitude,longitude" text that the touch and drag events carry, computed
        // with the map's current projection.
        LatLng point = map().getProjection().fromScreenLocation(new Point(x, y));
        return point.latitude + "," + point.longitude;
    }

    GoogleMap map()
    {
        return NativeMapFragment.getInstance().getMap();
    }

    FREArray array(Object... items)
    {
        FREArray array = FREArray.newArray(items.length);
        for (int i = 0; i < items.length; i++) {
            // Doubles are wrapped, and any other item, such as a nested FREArray, is stored as it
            // is.
            array.setObjectAt(i, items[i] instanceof Double ? FREObject.newObject((Double) items[i]) : (FREObject) items[i]);
        }
        return array;
    }

    // Where addMarker's markers stand on the screen.
    Point pin()
    {
        // The point (10, 20) matches the latitude and longitude that the addMarker helper always
        // passes.
        return map().getProjection().toScreenLocation(new LatLng(10, 20));
    }

    int addMarker(int id, boolean draggable, boolean infoWindowEnabled, FREBitmapData image)
    {
        // Arguments go in the order the context reads them: id, latitude, longitude, title,
        // snippet, draggable, 120, infoWindowEnabled and image.
        return call(_context, "addMarker", id, 10.0, 20.0, "title", "snippet", draggable, 120, infoWindowEnabled, image).getAsInt();
    }

    @Test
    public void opensAndClosesTheMap()
    {
        // Before createMap, isReady reports false.
        assertFalse(call(_context, "isReady").getAsBool());
        open();

        assertEquals(Arrays.asList("MAP_CREATED true", "MAP_RENDER_COMPLETE true"), _events);
        assertTrue(call(_context, "fragmentExists").getAsBool());
        assertTrue(call(_context, "isReady").getAsBool());
        View container = _controller.get().findViewById(NativeMapFragment.CONTENT_VIEW_ID);
        assertTrue(NativeMapFragment.getInstance().isAdded());
        assertEquals(container, NativeMapFragment.getInstance().getView().getParent());

        call(_context, "destroyMap");
        assertFalse(call(_context, "fragmentExists").getAsBool());
        assertNull(_controller.get().findViewById(NativeMapFragment.CONTENT_VIEW_ID));
    }

    @Test
    public void disposeClearsTheContext()
    {
        assertEquals(_context, NativeMapsExtension.context);
        new NativeMapsExtension().dispose();
        assertNull(NativeMapsExtension.context);
    }

    @Test
    public void addsUpdatesShowsAndRemovesMarkers()
    {
        // Called before open, so the expected result is -1 instead of the id.
        assertEquals(-1, addMarker(1, false, true, null));
        open();
        // The fill is A,R,G,B = FF,11,22,33, so the marker icon's pixel must come back as
        // 0xFF112233 once it has passed through the context's bitmap conversion.
        FREBitmapData image = FREBitmapData.newBitmapData(1, 1, true, new Byte[] {(byte) 0xFF, 0x11, 0x22, 0x33});
        assertEquals(7, addMarker(7, false, true, image));
        Marker marker = map().getAdded(Marker.class).get(0);
        assertEquals(0xFF112233, marker.getIcon().getBitmap().getPixel(0, 0));

        call(_context, "updateMarker", 7, 30.0, 40.0, "moved", "there", true, true);
        assertEquals(30.0, marker.getPosition().latitude, 0);
        assertEquals("moved", marker.getTitle());
        // Called directly on the fragment, bypassing the context's catch-all, so updating the
        // unknown id 9 must not throw.
        NativeMapFragment.getInstance().updateMarker(9, new LatLng(0, 0), "none", "none", false, false);
        call(_context, "showMarker", 7, false);
        assertFalse(marker.isVisible());

        assertTrue(call(_context, "removeMarker", 7).getAsBool());
        assertFalse(call(_context, "removeMarker", 7).getAsBool());
        assertTrue(map().getAdded(Marker.class).isEmpty());
    }

    @Test
    public void showsAndHidesInfoWindows()
    {
        open();
        addMarker(1, false, true, null);
        Marker marker = map().getAdded(Marker.class).get(0);
        call(_context, "showInfoWindow", 1, true);
        assertTrue(marker.isInfoWindowShown());
        call(_context, "showInfoWindow", 1, false);
        assertFalse(marker.isInfoWindowShown());
    }

    @Test
    public void addsAndRemovesPolylinesPolygonsAndCircles()
    {
        open();
        FREArray points = array(0.0, 0.0, 0.0, 10.0, 10.0, 10.0);
        assertEquals(2, call(_context, "addPolyline", 2, points, 3.0, 0xFF0000FF, 1.0, true, false).getAsInt());
        // One hole is a three-point ring and the other is empty. The assertions expect exactly one
        // hole on the polygon, so the empty Array does not become a hole.
        assertEquals(3, call(_context, "addPolygon", 3, points, 3.0, 0xFF0000FF, 0x8800FF00, 1.0, true, false, array(array(1.0, 1.0, 1.0, 2.0, 2.0, 2.0), array())).getAsInt());
        List<List<LatLng>> holes = map().getAdded(Polygon.class).get(0).getHoles();
        assertEquals(1, holes.size());
        assertEquals(3, holes.get(0).size());
        assertEquals(2.0, holes.get(0).get(1).longitude, 0);
        assertEquals(4, call(_context, "addCircleOverlay", 4, 5.0, 5.0, 1000.0, 2.0, 0xFF0000FF, 0x8800FF00, 1.0, true).getAsInt());

        assertTrue(call(_context, "removePolyline", 2).getAsBool());
        assertTrue(call(_context, "removePolygon", 3).getAsBool());
        assertTrue(call(_context, "removeCircleOverlay", 4).getAsBool());
        // Object.class matches every kind of item, so this checks that nothing at all is left on
        // the map.
        assertTrue(map().getAdded(Object.class).isEmpty());
        assertFalse(call(_context, "removePolyline", 2).getAsBool());
        assertFalse(call(_context, "removePolygon", 3).getAsBool());
        assertFalse(call(_context, "removeCircleOverlay", 4).getAsBool());
    }

    @Test
    public void clearMapLeavesNothingToRemove()
    {
        open();
        addMarker(1, false, true, null);
        call(_context, "addPolyline", 2, array(0.0, 0.0, 1.0, 1.0), 3.0, 0, 1.0, true, false);
        call(_context, "addPolygon", 3, array(0.0, 0.0, 1.0, 1.0, 1.0, 0.0), 3.0, 0, 0, 1.0, true, false, array());
        call(_context, "clearMap");
        assertTrue(map().getAdded(Object.class).isEmpty());
        assertFalse(call(_context, "removeMarker", 1).getAsBool());
        assertFalse(call(_context, "removePolyline", 2).getAsBool());
        assertFalse(call(_context, "removePolygon", 3).getAsBool());
    }

    @Test
    public void hidesAndShowsTheMap()
    {
        open();
        View parent = (View) _controller.get().findViewById(NativeMapFragment.CONTENT_VIEW_ID).getParent();
        call(_context, "hideMap");
        // Visibility is checked on the container's parent, the view that hideMap and showMap
        // change.
        assertEquals(View.INVISIBLE, parent.getVisibility());
        call(_context, "showMap");
        assertEquals(View.VISIBLE, parent.getVisibility());
    }

    @Test
    public void givesTheScreenPositionOfMarkers()
    {
        open();
        addMarker(1, false, true, null);
        Point expected = pin();
        assertEquals(expected.x + "," + expected.y, call(_context, "getScreenPositionOfMarker", 1).getAsString());
        // The unknown id 9 is expected to give "0,0" instead of an error.
        assertEquals("0,0", call(_context, "getScreenPositionOfMarker", 9).getAsString());
    }

    @Test
    public void capturesTheMapAsBgraBits()
    {
        open();
        call(_context, "drawToBitmap");
        // BITMAP_READY is posted to the main looper, so it only shows up in _events after this
        // idle.
        idle();
        assertTrue(_events.contains("BITMAP_READY ready"));
        View view = NativeMapFragment.getInstance().getView();
        FREBitmapData data = FREBitmapData.newBitmapData(view.getWidth(), view.getHeight(), true, new Byte[] {0, 0, 0, 0});
        call(_context, "getCapturedBitmap", data);
        data.acquire();
        byte[] bits = new byte[4];
        data.getBits().get(bits);
        assertEquals(Arrays.toString(new byte[] {(byte) 0x99, (byte) 0xDD, (byte) 0xAA, (byte) 0xFF}), Arrays.toString(bits));
    }

    @Test
    public void showsBuildings()
    {
        open();
        call(_context, "showBuildings", false);
        assertFalse(map().isBuildingsEnabled());
        call(_context, "showBuildings", true);
        assertTrue(map().isBuildingsEnabled());
    }

    @Test
    public void tapsAndLongPressesOnTheMapReachTheHost()
    {
        open();
        tap(100, 100);
        // Holding the touch down for 1000 ms while the clock runs turns it into a long press,
        // which produces MAP_TOUCHED_LONG at (50, 60).
        touch(MotionEvent.ACTION_DOWN, 50, 60);
        later(1000);
        touch(MotionEvent.ACTION_UP, 50, 60);
        idle();
        assertEquals(Arrays.asList("MAP_TOUCHED " + at(100, 100), "MAP_TOUCHED_LONG " + at(50, 60)), _events.subList(2, 4));
    }

    @Test
    public void tapsOnMarkersAndInfoWindowsReachTheHost()
    {
        open();
        addMarker(1, false, true, null);
        Point pin = pin();
        tap(pin.x, pin.y - 20);
        assertTrue(map().getAdded(Marker.class).get(0).isInfoWindowShown());
        tap(pin.x, pin.y - 70);
        call(_context, "removeMarker", 1);
        addMarker(2, false, false, null);
        tap(pin.x, pin.y - 20);
        assertFalse(map().getAdded(Marker.class).get(0).isInfoWindowShown());
        addMarker(2, false, true, null);
        call(_context, "showMarker", 2, false);
        tap(pin.x, pin.y - 20);
        // Marker 2 is added without an info window, so it reports a touch but keeps its window
        // closed. The final tap, made after a second marker with id 2 is added and hidden, is
        // expected to report -1.
        assertEquals(Arrays.asList("MARKER_TOUCHED 1", "MARKER_INFO_WINDOW_TOUCHED 1", "MARKER_TOUCHED 2", "MARKER_TOUCHED -1"), _events.subList(2, 6));
    }

    @Test
    public void draggingAMarkerReachesTheHost()
    {
        open();
        addMarker(1, true, true, null);
        Point pin = pin();
        // A long press on a draggable marker picks it up. The move then carries it to the new
        // point, and the release ends the drag. MARKER_DRAG_END carries the id followed by the
        // marker's final coordinates.
        touch(MotionEvent.ACTION_DOWN, pin.x, pin.y - 20);
        later(1000);
        touch(MotionEvent.ACTION_MOVE, pin.x + 30, pin.y + 10);
        touch(MotionEvent.ACTION_UP, pin.x + 30, pin.y + 10);
        idle();
        assertEquals(Arrays.asList("MARKER_DRAG_START 1", "MARKER_DRAG_END 1," + at(pin.x + 30, pin.y + 10)), _events.subList(2, 4));
    }

    @Test
    public void panningAndZoomingMoveTheCamera()
    {
        open();
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // A 40 px drag to the right moves the camera target the other way, so the target's
        // longitude goes below 0. This is followed by a move event, a render start with an empty
        // level, and a render completion.
        touch(MotionEvent.ACTION_MOVE, 140, 100);
        touch(MotionEvent.ACTION_UP, 140, 100);
        idle();
        LatLng target = map().getCameraPosition().target;
        assertTrue(target.longitude < 0);
        assertEquals(Arrays.asList("MAP_MOVE_COMPLETE " + target.latitude + "," + target.longitude, "MAP_RENDER_START ", "MAP_RENDER_COMPLETE true"), _events.subList(2, _events.size()));

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        later(100);
        // Two taps 100 ms apart count as a double tap, which raises the zoom from the starting 2
        // to 3.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        idle();
        assertTrue(_events.contains("MAP_ZOOM_CHANGED 3.0"));
    }

    @Test
    public void pauseAndResumeBindTheMapAgain()
    {
        open();
        _controller.pause();
        // Pausing the activity makes the map report not ready. After resume it is ready again, and
        // taps still reach the listener.
        assertFalse(call(_context, "isReady").getAsBool());
        _controller.resume();
        assertTrue(call(_context, "isReady").getAsBool());
        tap(100, 100);
        assertTrue(_events.contains("MAP_TOUCHED " + at(100, 100)));
    }
}
