// Stand-in for the OCR model engine: see ModelEngine for what "running a model" means here. It
// also keeps the image and the crop of its last Bitmap run, as its options ask.
package com.ant.phone.xmedia.algorithm;

import android.graphics.Bitmap;

import com.ant.phone.xmedia.params.AFrame;
import com.ant.phone.xmedia.params.AlgoResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OCR {
    public static class Options {
        public String xnnConfig;
        public String algoConfig;
        public int imageOutput;
        public int roiImageOutput;
    }

    public static class Result extends AlgoResult {
    }

    private final ModelEngine mEngine = new ModelEngine();
    private final Map<String, Object> mExtraData = new HashMap<>();
    private Options mOptions;

    public boolean init(String bizId, String token, String[] modelPaths, Options options) {
        mOptions = options;
        boolean hasConfig = options != null && options.algoConfig != null && !options.algoConfig.isEmpty();
        return mEngine.init(modelPaths) && hasConfig;
    }

    public List<Result> run(Bitmap bitmap, float[] crop, int rotateDegree, Object extra) {
        if (mOptions != null && mOptions.imageOutput == 1) {
            mExtraData.put("image", bitmap);
        }
        if (mOptions != null && (mOptions.roiImageOutput & 1) != 0) {
            int[] box = ModelEngine.cropBox(bitmap.getWidth(), bitmap.getHeight(), crop);
            if (box[2] > box[0] && box[3] > box[1]) {
                mExtraData.put("roiImage", Bitmap.createBitmap(bitmap, box[0], box[1], box[2] - box[0], box[3] - box[1]));
            }
        }
        return run(ModelEngine.toFrame(bitmap), crop, rotateDegree, extra);
    }

    public List<Result> run(AFrame frame, float[] crop, int rotateDegree, Object extra) {
        return mEngine.runToList(frame, crop, new Result());
    }

    public Object getExtraData(String key) {
        return mExtraData.get(key);
    }

    public void release() {
        mEngine.release();
        mExtraData.clear();
        mOptions = null;
    }
}
