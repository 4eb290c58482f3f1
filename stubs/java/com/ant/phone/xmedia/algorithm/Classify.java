// Stand-in for the Classify model engine: see SingleModelEngine.
package com.ant.phone.xmedia.algorithm;

public class Classify extends SingleModelEngine {
}
