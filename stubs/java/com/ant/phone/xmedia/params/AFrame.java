// Stand-in for the model engines' frame: one luminance byte a pixel, row by row.
package com.ant.phone.xmedia.params;

public class AFrame {
    public byte[] data;
    public int width;
    public int height;
}
