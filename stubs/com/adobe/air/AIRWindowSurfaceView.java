// Stand-in for AIR's stage surface: the host's part shows it as the activity's focused content.
package com.adobe.air;

import android.content.Context;
import android.view.SurfaceView;

public class AIRWindowSurfaceView extends SurfaceView
{
    public AIRWindowSurfaceView(Context context)
    {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }
}
