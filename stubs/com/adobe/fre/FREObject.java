// Stand-in for the AIR runtime's FREObject: an ActionScript value handed across to Java.
package com.adobe.fre;

public class FREObject
{
    private final Object _value;

    FREObject(Object value)
    {
        _value = value;
    }

    public static FREObject newObject(int value)
    {
        return new FREObject(value);
    }

    public static FREObject newObject(double value)
    {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value)
    {
        return new FREObject(value);
    }

    public static FREObject newObject(String value)
    {
        return new FREObject(value);
    }

    public int getAsInt()
    {
        // A value that is not a Number throws ClassCastException here, whereas AIR throws
        // FRETypeMismatchException.
        return ((Number) _value).intValue();
    }

    public double getAsDouble()
    {
        return ((Number) _value).doubleValue();
    }

    public boolean getAsBool()
    {
        return (Boolean) _value;
    }

    public String getAsString()
    {
        return (String) _value;
    }
}
