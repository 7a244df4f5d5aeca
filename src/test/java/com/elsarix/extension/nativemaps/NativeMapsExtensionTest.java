package com.elsarix.extension.nativemaps;

import static com.elsarix.extension.nativemaps.NativeMapsExample.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.adobe.fre.FREContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeMapsExtensionTest
{
    ActivityController<Activity> _controller;
    FREContext _context;
    final List<String> _events = new ArrayList<String>();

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
        new NativeMapsExtension().dispose();
    }

    void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void open()
    {
        call(_context, "createMap");
        idle();
    }

    @Test
    public void opensAndClosesTheMap()
    {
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
}
