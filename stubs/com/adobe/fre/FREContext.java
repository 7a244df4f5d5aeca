// Stand-in for the AIR runtime's FREContext. The host's part (the example, the tests) attaches the
// activity the extension runs in and the listener that gets status events, as ActionScript would.
package com.adobe.fre;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public abstract class FREContext
{
    public interface StatusListener
    {
        void onStatus(String code, String level);
    }

    private Activity _activity;
    private StatusListener _listener;

    public void attach(Activity activity, StatusListener listener)
    {
        _activity = activity;
        _listener = listener;
    }

    public Activity getActivity()
    {
        return _activity;
    }

    /**
     * AIR's FREContext has no attach; the runtime supplies the activity.
     */
    public void dispatchStatusEventAsync(final String code, final String level)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run()
            {
                if (_listener != null) {
                    _listener.onStatus(code, level);
                }
            }
        });
    }

    public abstract Map<String, FREFunction> getFunctions();
}
