package com.elsarix.extension.nativemaps;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The class that AIR loads. The context it creates is shared through the static field, which the
 * fragment reads for the activity and to dispatch events.
 */
public class NativeMapsExtension implements FREExtension
{
    public static FREContext context;

    @Override
    public void initialize()
    {
    }

    @Override
    public FREContext createContext(String contextType)
    {
        // Each new context replaces the shared one.
        context = new NativeMapsContext();
        return context;
    }

    @Override
    public void dispose()
    {
        // Clears it whichever instance is disposed.
        context = null;
    }
}
