/*
 * Each constant's value is exactly its own name, so a code that arrives in a status event can be
 * compared against these fields directly. The tests see BITMAP_READY with the level "ready" after
 * drawToBitmap, and only after that do they call getCapturedBitmap.
 */
package com.elsarix.extension.nativemaps.events;

/**
 * The codes of the status events that the extension dispatches to ActionScript.
 */
public class NativeMapsEvent
{
    public static final String MAP_CREATED = "MAP_CREATED";
    public static final String MAP_RENDER_START = "MAP_RENDER_START";
    public static final String MAP_RENDER_COMPLETE = "MAP_RENDER_COMPLETE";
    public static final String MAP_MOVE_COMPLETE = "MAP_MOVE_COMPLETE";
    public static final String MAP_ZOOM_CHANGED = "MAP_ZOOM_CHANGED";
    public static final String MAP_TOUCHED = "MAP_TOUCHED";
    public static final String MAP_TOUCHED_LONG = "MAP_TOUCHED_LONG";
    public static final String MARKER_TOUCHED = "MARKER_TOUCHED";
    public static final String MARKER_INFO_WINDOW_TOUCHED = "MARKER_INFO_WINDOW_TOUCHED";
    public static final String MARKER_DRAG_START = "MARKER_DRAG_START";
    public static final String MARKER_DRAG_END = "MARKER_DRAG_END";
    public static final String BITMAP_READY = "BITMAP_READY";
}
