// Stand-in for the model engines that run one model file, Classify and Detect: see ModelEngine for
// what "running a model" means here.
package com.ant.phone.xmedia.algorithm;

import com.ant.phone.xmedia.params.AFrame;
import com.ant.phone.xmedia.params.AlgoResult;

import java.util.List;

class SingleModelEngine {
    public static class Options {
        public String xnnConfig;
    }

    public static class Result extends AlgoResult {
    }

    private final ModelEngine mEngine = new ModelEngine();

    public boolean init(String bizId, String token, String modelPath, Options options) {
        return mEngine.init(new String[] {modelPath});
    }

    public List<Result> run(AFrame frame, float[] crop, int rotateDegree) {
        return mEngine.runToList(frame, crop, new Result());
    }

    public void release() {
        mEngine.release();
    }
}
