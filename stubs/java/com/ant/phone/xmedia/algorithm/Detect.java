// Stand-in for the Detect model engine: see SingleModelEngine.
package com.ant.phone.xmedia.algorithm;

public class Detect extends SingleModelEngine {
}
