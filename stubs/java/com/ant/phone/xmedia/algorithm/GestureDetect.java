// Stand-in for the gesture model engine: see ModelEngine for what "running a model" means here.
// Its single result holds the entries found, at most one here.
package com.ant.phone.xmedia.algorithm;

import com.ant.phone.xmedia.params.AFrame;
import com.ant.phone.xmedia.params.AlgoResult;

import java.util.ArrayList;
import java.util.List;

public class GestureDetect {
    public static class Options {
        public String xnnConfig;
    }

    public static class Result extends AlgoResult {
        public List<AlgoResult> algoResults = new ArrayList<>();
    }

    private final ModelEngine mEngine = new ModelEngine();

    public boolean init(String bizId, String token, String[] modelPaths, Options options) {
        return mEngine.init(modelPaths);
    }

    public Result run(AFrame frame, float[] crop, int rotateDegree, Object extra) {
        Result result = new Result();
        AlgoResult entry = new AlgoResult();
        if (mEngine.run(frame, crop, entry)) {
            result.algoResults.add(entry);
        }
        return result;
    }

    public void release() {
        mEngine.release();
    }
}
