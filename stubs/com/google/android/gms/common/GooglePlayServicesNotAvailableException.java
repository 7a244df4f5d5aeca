// Stand-in for Play services' exception, declared by the stand-in MapsInitializer.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception
{
}
