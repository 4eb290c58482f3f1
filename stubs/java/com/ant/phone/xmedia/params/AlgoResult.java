// Stand-in for one model engine result: a label, its confidence and the points that frame it.
package com.ant.phone.xmedia.params;

public class AlgoResult {
    public String label;
    public float conf;
    public float[] points;
}
