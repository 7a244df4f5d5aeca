// Stand-in for the AIR runtime's FREArray: an ActionScript Array handed across to Java.
package com.adobe.fre;

public class FREArray extends FREObject
{
    private final FREObject[] _items;

    private FREArray(int length)
    {
        super(null);
        _items = new FREObject[length];
    }

    public static FREArray newArray(int numElements)
    {
        return new FREArray(numElements);
    }

    public long getLength()
    {
        return _items.length;
    }

    public FREObject getObjectAt(long index)
    {
        return _items[(int) index];
    }

    public void setObjectAt(long index, FREObject value)
    {
        _items[(int) index] = value;
    }
}
