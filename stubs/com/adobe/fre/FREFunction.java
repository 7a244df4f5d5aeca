// Stand-in for the AIR runtime's FREFunction: one entry of a context's function table.
package com.adobe.fre;

public interface FREFunction
{
    FREObject call(FREContext context, FREObject[] args);
}
