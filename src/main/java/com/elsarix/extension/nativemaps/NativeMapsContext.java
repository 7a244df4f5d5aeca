/*
 * Turns each ActionScript call into a NativeMapFragment call. getFunctions registers one
 * FREFunction for each entry of FUNCTIONS, and each one passes its own name and arguments to call.
 * The switch in call reads the FREObjects by position and uses the static helpers to convert
 * coordinates, point arrays and bitmaps, then wraps any result back into an FREObject. Any
 * exception on the way is logged, and ActionScript gets null. Every name except fragmentExists
 * first fetches NativeMapFragment.getInstance(). createMap and destroyMap build and tear down the
 * view tree that the fragment sits in.
 */
package com.elsarix.extension.nativemaps;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.gms.maps.model.LatLng;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The extension's context: each function that ActionScript calls by name hands its arguments to
 * the NativeMapFragment method of that name and returns its result.
 */
public class NativeMapsContext extends FREContext
{
    /**
     * Each name here must also have a case in call. A listed name with no case falls through the
     * switch and returns null, and a case whose name is missing here can't be reached from
     * ActionScript.
     */
    private static final String[] FUNCTIONS = {"createMap", "destroyMap", "fragmentExists", "isReady",
            "addMarker", "updateMarker", "removeMarker", "showMarker", "showInfoWindow", "addPolyline",
            "removePolyline", "addPolygon", "removePolygon", "addCircleOverlay", "removeCircleOverlay",
            "clearMap", "hideMap", "showMap", "getScreenPositionOfMarker", "drawToBitmap",
            "getCapturedBitmap", "showBuildings"};

    @Override
    public Map<String, FREFunction> getFunctions()
    {
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
        for (final String name : FUNCTIONS) {
            // The loop variable is final, so each anonymous FREFunction keeps its own name for
            // dispatch and for the log line.
            functions.put(name, new FREFunction() {
                @Override
                public FREObject call(FREContext context, FREObject[] args)
                {
                    try {
                        return NativeMapsContext.this.call(name, args);
                    }
                    catch (Exception e) {
                        Log.e("NATIVEMAPS", name + " failed", e);
                        return null;
                    }
                }
            });
        }
        return functions;
    }

    private FREObject call(String name, FREObject[] args) throws Exception
    {
        // Asking whether the fragment exists must not create it.
        NativeMapFragment map = name.equals("fragmentExists") ? null : NativeMapFragment.getInstance();
        // Functions that return nothing break out of the switch and reach the final return null.
        switch (name) {
            case "createMap": createMap(); break;
            case "destroyMap": destroyMap(); break;
            case "fragmentExists": return FREObject.newObject(NativeMapFragment.fragmentExists());
            case "isReady": return FREObject.newObject(map.isReady());
            // latLng(args, 1) reads args[1] as latitude and args[2] as longitude, so the next
            // argument is args[3]. The image in args[8] may be null, which gives a null Bitmap.
            case "addMarker": return FREObject.newObject(map.addMarker(args[0].getAsInt(), latLng(args, 1), args[3].getAsString(), args[4].getAsString(), args[5].getAsBool(), args[6].getAsInt(), args[7].getAsBool(), bitmap(args[8])));
            case "updateMarker": map.updateMarker(args[0].getAsInt(), latLng(args, 1), args[3].getAsString(), args[4].getAsString(), args[5].getAsBool(), args[6].getAsBool()); break;
            case "removeMarker": return FREObject.newObject(map.removeMarker(args[0].getAsInt()));
            case "showMarker": map.showMarker(args[0].getAsInt(), args[1].getAsBool()); break;
            case "showInfoWindow": map.showInfoWindow(args[0].getAsInt(), args[1].getAsBool()); break;
            // ActionScript Numbers come across as doubles and are narrowed to float where the
            // fragment takes floats.
            case "addPolyline": return FREObject.newObject(map.addPolyline(args[0].getAsInt(), points(args[1]), (float) args[2].getAsDouble(), args[3].getAsInt(), (float) args[4].getAsDouble(), args[5].getAsBool(), args[6].getAsBool()));
            case "removePolyline": return FREObject.newObject(map.removePolyline(args[0].getAsInt()));
            case "addPolygon": return FREObject.newObject(map.addPolygon(args[0].getAsInt(), points(args[1]), (float) args[2].getAsDouble(), args[3].getAsInt(), args[4].getAsInt(), (float) args[5].getAsDouble(), args[6].getAsBool(), args[7].getAsBool(), holes(args[8])));
            case "removePolygon": return FREObject.newObject(map.removePolygon(args[0].getAsInt()));
            case "addCircleOverlay": return FREObject.newObject(map.addCircleOverlay(args[0].getAsInt(), latLng(args, 1), (float) args[3].getAsDouble(), (float) args[4].getAsDouble(), args[5].getAsInt(), args[6].getAsInt(), (float) args[7].getAsDouble(), args[8].getAsBool()));
            case "removeCircleOverlay": return FREObject.newObject(map.removeCircleOverlay(args[0].getAsInt()));
            case "clearMap": map.clearMap(); break;
            case "hideMap": map.hideMap(); break;
            case "showMap": map.showMap(); break;
            case "getScreenPositionOfMarker":
                Point position = map.getScreenPositionOfMarker(args[0].getAsInt());
                // The point is returned as one "x,y" string; for example, Point(120, 45) becomes
                // "120,45".
                return FREObject.newObject(position.x + "," + position.y);
            case "drawToBitmap": map.drawToBitmap(); break;
            case "getCapturedBitmap":
                FREBitmapData data = (FREBitmapData) args[0];
                // The bits buffer is only readable between acquire and release, so the fragment
                // must fill it inside that window.
                data.acquire();
                map.getCapturedBitmap(data.getBits());
                data.release();
                break;
            case "showBuildings": map.showBuildings(args[0].getAsBool()); break;
        }
        return null;
    }

    // The map's container sits in a parent of its own over the AIR stage, since hideMap and
    // showMap toggle the container's parent.
    private void createMap()
    {
        Activity activity = getActivity();
        FrameLayout container = new FrameLayout(activity);
        // The fixed id lets the fragment transaction below place the fragment in this container,
        // and lets destroyMap find it again.
        container.setId(NativeMapFragment.CONTENT_VIEW_ID);
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(container);
        activity.addContentView(parent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // commit only schedules the transaction; the fragment is attached and laid out later, when
        // the main looper runs.
        activity.getFragmentManager().beginTransaction().add(NativeMapFragment.CONTENT_VIEW_ID, NativeMapFragment.getInstance()).commit();
    }

    private void destroyMap()
    {
        Activity activity = getActivity();
        // The wrapping parent is looked up before the fragment is removed, so it can be detached
        // from its own parent afterwards.
        View parent = (View) activity.findViewById(NativeMapFragment.CONTENT_VIEW_ID).getParent();
        // commitNow removes the fragment synchronously, so it is gone before its views are pulled
        // out of the activity.
        activity.getFragmentManager().beginTransaction().remove(NativeMapFragment.getInstance()).commitNow();
        ((ViewGroup) parent.getParent()).removeView(parent);
        NativeMapFragment.destroyInstance();
    }

    private static LatLng latLng(FREObject[] args, int index) throws Exception
    {
        // Two consecutive arguments, latitude first and then longitude.
        return new LatLng(args[index].getAsDouble(), args[index + 1].getAsDouble());
    }

    // Points come as one Array of Numbers alternating latitude and longitude.
    private static ArrayList<LatLng> points(FREObject object) throws Exception
    {
        FREArray array = (FREArray) object;
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        // The test i + 1 < length drops a trailing unpaired Number. For example, a length of 5
        // gives two points, and the fifth value is ignored.
        for (long i = 0; i + 1 < array.getLength(); i += 2) {
            points.add(new LatLng(array.getObjectAt(i).getAsDouble(), array.getObjectAt(i + 1).getAsDouble()));
        }
        return points;
    }

    /**
     * Each element is a nested Array in the same alternating format that points reads. An empty
     * outer Array gives an empty list.
     */
    private static ArrayList<ArrayList<LatLng>> holes(FREObject object) throws Exception
    {
        FREArray array = (FREArray) object;
        ArrayList<ArrayList<LatLng>> holes = new ArrayList<ArrayList<LatLng>>();
        for (long i = 0; i < array.getLength(); i++) {
            holes.add(points(array.getObjectAt(i)));
        }
        return holes;
    }

    // The BitmapData's bits are B,G,R,A a pixel: read little-endian, each is an ARGB int.
    private static Bitmap bitmap(FREObject object) throws Exception
    {
        // A null image argument gives a null Bitmap instead of a failed cast.
        if (object == null) {
            return null;
        }
        FREBitmapData data = (FREBitmapData) object;
        data.acquire();
        int[] pixels = new int[data.getWidth() * data.getHeight()];
        // Worked example: a pixel filled as A,R,G,B = FF,11,22,33 is stored as bytes 33,22,11,FF.
        // Read as a little-endian int, those bytes give 0xFF112233, which is the ARGB value that
        // ARGB_8888 expects.
        data.getBits().order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(pixels);
        data.release();
        return Bitmap.createBitmap(pixels, data.getWidth(), data.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
