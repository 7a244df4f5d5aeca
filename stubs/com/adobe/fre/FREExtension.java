// Stand-in for the AIR runtime's FREExtension (the AIR SDK can't be had here): what the host loads.
package com.adobe.fre;

public interface FREExtension
{
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
