/*
 * Puts the OCR, Classify, Detect and GestureDetect engines behind one object, with an integer type
 * fixed by init choosing which engine is used. init builds that engine with a shared xnnConfig
 * string and model file paths. run feeds it a frame and returns a JSON string holding a results
 * array and a cost in milliseconds. release frees the engine and resets the type to 0. Every
 * dispatching method compares against the stored mType, so after release, or before init, run
 * returns an empty results array.
 */
package com.aliyun.identity.ocr.algorithm;

import android.graphics.Bitmap;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class AlgorithmAdaptor {
    private static final String TAG = "AlgorithmAdaptor";
    /**
     * 0 means no engine. init stores any value, even one with no branch, in which case no engine
     * is created and every dispatch falls through.
     */
    private int mType = 0;

    /**
     * init assigns only the field for the requested type, and release clears only the field for
     * the current mType.
     */
    private com.ant.phone.xmedia.algorithm.OCR mOCR;
    private com.ant.phone.xmedia.algorithm.Classify mClassify;
    private com.ant.phone.xmedia.algorithm.Detect mDetect;
    private com.ant.phone.xmedia.algorithm.GestureDetect mGestureDetect;

    /**
     * Returns the engine's own init result, or false for a type with no branch. OCR and
     * GestureDetect receive every path, while Classify and Detect use only filePaths[0], so those
     * two need at least one entry.
     */
    public boolean init(int type, String[] filePaths){
        this.mType = type;
        if (checkType(4)) {
            com.ant.phone.xmedia.algorithm.OCR.Options options = new com.ant.phone.xmedia.algorithm.OCR.Options();
            options.xnnConfig = "common:xnnnextgen=1|xNNSec:enginenames=xInt8$";
            options.imageOutput = 1;
            options.roiImageOutput = 0x01;
            // the file whose name contains "5_" holds the algorithm config
            for (String path : filePaths) {
                // Keeps the last separator and what follows; for example, "/m/5_cfg.json" gives
                // "/5_cfg.json", so only the name part is tested for "5_".
                String baseName = path.substring(path.lastIndexOf(File.separator));
                if (baseName.contains("5_")) {
                    // If several names contain "5_", the last one in filePaths wins, because each
                    // match overwrites algoConfig.
                    options.algoConfig = FileUtils.getFileContent(path);
                }
            }
            mOCR = new com.ant.phone.xmedia.algorithm.OCR();
            return mOCR.init("demo", "xxx", filePaths, options);
        } else if (checkType(2)) {
            com.ant.phone.xmedia.algorithm.Classify.Options options = new com.ant.phone.xmedia.algorithm.Classify.Options();
            options.xnnConfig = "common:xnnnextgen=1|xNNSec:enginenames=xInt8$";
            mClassify = new com.ant.phone.xmedia.algorithm.Classify();
            return mClassify.init("demo", "xxx", filePaths[0], options);
        } else if (checkType(1)) {
            com.ant.phone.xmedia.algorithm.Detect.Options options = new com.ant.phone.xmedia.algorithm.Detect.Options();
            options.xnnConfig = "common:xnnnextgen=1|xNNSec:enginenames=xInt8$";
            mDetect = new com.ant.phone.xmedia.algorithm.Detect();
            return mDetect.init("demo", "xxx", filePaths[0], options);
        } else if (checkType(513)) {
            com.ant.phone.xmedia.algorithm.GestureDetect.Options options = new com.ant.phone.xmedia.algorithm.GestureDetect.Options();
            options.xnnConfig = "common:xnnnextgen=1|xNNSec:enginenames=xInt8$";
            mGestureDetect = new com.ant.phone.xmedia.algorithm.GestureDetect();
            return mGestureDetect.init("demo", "xxx", filePaths, options);
        } else {
            Log.i(TAG, "unsupported type:" + mType);
        }
        return false;
    }

    /**
     * Bitmap input is handled only for type 4. For any other mType no engine is called and the
     * output is {"results":[],"cost":n}.
     */
    public String run(Bitmap bitmap, float[] image_crop, int rotateDegree, boolean hasExecuteRotate) {
        // Timing starts before the engine call and ends after the JSON entries are built; for
        // example, a start of 1000 and an end of 1035 gives "cost":35.
        long curTime = System.currentTimeMillis();
        JSONObject jsonResult = new JSONObject();
        JSONArray jsonResults = new JSONArray();
        if (checkType(4)) {
            List<com.ant.phone.xmedia.algorithm.OCR.Result> results = mOCR.run(bitmap, image_crop, rotateDegree, null);
            // A null list from the engine is treated as no results, leaving the array empty.
            if (results != null) {
                for (com.ant.phone.xmedia.algorithm.OCR.Result result : results) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("label", result.label);
                    jsonObject.put("conf", result.conf);
                    jsonObject.put("points", result.points);
                    jsonResults.add(jsonObject);
                }
            }
        }
        jsonResult.put("results", jsonResults);
        jsonResult.put("cost", (System.currentTimeMillis() - curTime));
        return jsonResult.toJSONString();
    }

    /**
     * hasExecuteRotate is accepted but not passed to any engine.
     */
    public String run(com.ant.phone.xmedia.params.AFrame aFrame, float[] image_crop, int rotateDegree, boolean hasExecuteRotate) {
        long curTime = System.currentTimeMillis();
        JSONObject jsonResult = new JSONObject();
        JSONArray jsonResults = new JSONArray();
        // Each branch turns engine results into entries with label, conf and, where the engine
        // provides them, points.
        if (checkType(4)) {
            List<com.ant.phone.xmedia.algorithm.OCR.Result> results = mOCR.run(aFrame, image_crop, rotateDegree, null);
            if (results != null) {
                for (com.ant.phone.xmedia.algorithm.OCR.Result result : results) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("label", result.label);
                    jsonObject.put("conf", result.conf);
                    jsonObject.put("points", result.points);
                    jsonResults.add(jsonObject);
                }
            }
        } else if (checkType(2)) {
            // Classify results carry no points, so these entries have only label and conf.
            List<com.ant.phone.xmedia.algorithm.Classify.Result> results = mClassify.run(aFrame, image_crop, rotateDegree);
            if (results != null) {
                for (com.ant.phone.xmedia.algorithm.Classify.Result result : results) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("label", result.label);
                    jsonObject.put("conf", result.conf);
                    jsonResults.add(jsonObject);
                }
            }
        } else if (checkType(1)) {
            List<com.ant.phone.xmedia.algorithm.Detect.Result> results = mDetect.run(aFrame, image_crop, rotateDegree);
            if (results != null) {
                for (com.ant.phone.xmedia.algorithm.Detect.Result result : results) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("label", result.label);
                    jsonObject.put("conf", result.conf);
                    jsonObject.put("points", result.points);
                    jsonResults.add(jsonObject);
                }
            }
        } else if (checkType(513)) {
            // GestureDetect returns one Result holding a list. Its algoResults are flattened into
            // the same label/conf/points entries as the other engines.
            com.ant.phone.xmedia.algorithm.GestureDetect.Result result = mGestureDetect.run(aFrame, image_crop, rotateDegree, null);
            if (result != null) {
                for (com.ant.phone.xmedia.params.AlgoResult algoResult : result.algoResults) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("label", algoResult.label);
                    jsonObject.put("conf", algoResult.conf);
                    jsonObject.put("points", algoResult.points);
                    jsonResults.add(jsonObject);
                }
            }
        }
        jsonResult.put("results", jsonResults);
        jsonResult.put("cost", (System.currentTimeMillis() - curTime));
        return jsonResult.toJSONString();
    }


    /**
     * Frees only the engine for the current mType, then sets mType to 0. A second release, or a
     * release before init, therefore does nothing, and run returns empty results until init is
     * called again.
     */
    public void release() {
        if (checkType(4)) {
            mOCR.release();
            mOCR = null;
        } else if (checkType(2)) {
            mClassify.release();
            mClassify = null;
        } else if (checkType(1)) {
            mDetect.release();
            mDetect = null;
        } else if (checkType(513)) {
            mGestureDetect.release();
            mGestureDetect = null;
        }
        mType = 0;
    }

    private boolean checkType(int type) {
        return mType == type;
    }

    /**
     * getDeclaredMethod finds only a no-argument method declared on the object's runtime class,
     * not an inherited one; setAccessible lets it reach private methods. Any failure is printed
     * and yields null, which cannot be told apart from a method that returns null or void.
     */
    public static Object reflectInvokeV(Object obj, String method) {
        try {
            Method m = obj.getClass().getDeclaredMethod(method);
            m.setAccessible(true);
            return m.invoke(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both image getters go straight to mOCR, so they work only after init with type 4 and before
     * release. init sets imageOutput and roiImageOutput on the OCR options.
     */
    public Bitmap getRoiImage() {
        return (Bitmap)mOCR.getExtraData("roiImage");
    }

    public Bitmap getFullImage() {
        return (Bitmap)mOCR.getExtraData("image");
    }

}
