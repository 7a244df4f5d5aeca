package com.elsarix.extension.nativemaps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adobe.air.AIRWindowSurfaceView;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part, as the AIR runtime and the ActionScript side do it: an activity showing AIR's
 * stage, the extension loaded through NativeMapsExtension, a listener printing each status event,
 * and the map opened. Run it with: mvn -q test -Dtest=NativeMapsExample
 */
@RunWith(RobolectricTestRunner.class)
public class NativeMapsExample
{
    static ActivityController<Activity> stage()
    {
        // setup() takes the activity through create, start and resume, so it is showing before the
        // stage goes in.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        AIRWindowSurfaceView stage = new AIRWindowSurfaceView(controller.get());
        controller.get().setContentView(stage);
        stage.requestFocus();
        return controller;
    }

    static FREContext load(Activity activity, FREContext.StatusListener listener)
    {
        NativeMapsExtension extension = new NativeMapsExtension();
        extension.initialize();
        FREContext context = extension.createContext("");
        // This is the runtime's part. The extension reads the activity from here, and its status
        // events reach this listener.
        context.attach(activity, listener);
        return context;
    }

    // Calls a function by name as ActionScript does: ints, Numbers, Booleans and Strings become
    // FREObjects; FREObjects and null pass as they are.
    static FREObject call(FREContext context, String name, Object... args)
    {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            // Only Integer and Double are wrapped as numbers. A long or a float falls through to
            // the FREObject cast and throws ClassCastException.
            objects[i] = arg instanceof Integer ? FREObject.newObject((Integer) arg)
                    : arg instanceof Double ? FREObject.newObject((Double) arg)
                    : arg instanceof Boolean ? FREObject.newObject((Boolean) arg)
                    : arg instanceof String ? FREObject.newObject((String) arg)
                    : (FREObject) arg;
        }
        // An unknown name gives null from the map and a NullPointerException here.
        return context.getFunctions().get(name).call(context, objects);
    }

    @Test
    public void run()
    {
        FREContext context = load(stage().get(), new FREContext.StatusListener() {
            @Override
            public void onStatus(String code, String level)
            {
                System.out.println("event: " + code + " " + level);
            }
        });
        call(context, "createMap");
        // createMap commits the fragment asynchronously. Running the main looper lets it attach
        // and the map load before the queries.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("fragmentExists: " + call(context, "fragmentExists").getAsBool());
        System.out.println("isReady: " + call(context, "isReady").getAsBool());
    }
}
