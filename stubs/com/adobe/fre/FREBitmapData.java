// Stand-in for the AIR runtime's FREBitmapData: an ActionScript BitmapData whose bits, four bytes a
// pixel in the order B,G,R,A, can be read and written between acquire and release.
package com.adobe.fre;

import java.nio.ByteBuffer;

public class FREBitmapData extends FREObject
{
    private final int _width;
    private final int _height;
    private final byte[] _bits;
    private boolean _acquired;

    private FREBitmapData(int width, int height)
    {
        super(null);
        _width = width;
        _height = height;
        _bits = new byte[width * height * 4];
    }

    // fillColor holds A,R,G,B.
    public static FREBitmapData newBitmapData(int width, int height, boolean transparent, Byte[] fillColor)
    {
        FREBitmapData data = new FREBitmapData(width, height);
        for (int i = 0; i < data._bits.length; i++) {
            data._bits[i] = fillColor[3 - i % 4];
        }
        return data;
    }

    public void acquire()
    {
        _acquired = true;
    }

    public int getWidth()
    {
        return _width;
    }

    public int getHeight()
    {
        return _height;
    }

    public ByteBuffer getBits()
    {
        if (!_acquired) {
            throw new IllegalStateException("BitmapData not acquired");
        }
        return ByteBuffer.wrap(_bits);
    }

    public void release()
    {
        _acquired = false;
    }
}
