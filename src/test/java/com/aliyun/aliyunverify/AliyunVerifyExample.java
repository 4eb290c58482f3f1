/*
 * Runs the verify module and the OCR adaptor by hand under Robolectric, steered by system
 * properties. verify gives a module a Weex instance over the Robolectric application, prints its
 * meta info, then finds the flow named by -Dflow through reflection and invokes it with the parsed
 * options and a printing callback. ocr copies a model folder out of the assets, initialises an
 * adaptor for the chosen type, runs it on a decoded image and on a luminance frame of it, and
 * optionally saves the kept crop before releasing the adaptor.
 */
package com.aliyun.aliyunverify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.alibaba.fastjson.JSON;
import com.ant.phone.xmedia.params.AFrame;
import com.aliyun.identity.ocr.algorithm.AlgorithmAdaptor;
import com.aliyun.identity.ocr.algorithm.FileUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * The module's start under Robolectric, the Android host here; not a test, so surefire runs it only
 * by name. verify does the Weex host's part, ocr the identity SDK's part, and no more:
 * <pre>
 * mvn -q test -Dtest=AliyunVerifyExample#verify -Dflow=idCardVerify -Doptions='{"certifyId":"c1"}'
 * mvn -q test -Dtest=AliyunVerifyExample#ocr -Dtype=4 -Dmodels=ocr -Dimage=card.png [-Dcrop=l,t,r,b] [-Dout=roi.png]
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public class AliyunVerifyExample {

    @Test
    public void verify() throws Exception {
        AliyunVerifyModule module = new AliyunVerifyModule();
        // The module reads its context through this instance, so it has to be set before any flow
        // or getMetaInfo call.
        module.mWXSDKInstance = new WXSDKInstance(RuntimeEnvironment.getApplication());
        // Calling this before the flow matters: the module test shows that a flow started earlier
        // is answered "not installed".
        System.out.println("meta info: " + module.getMetaInfo());

        String flow = System.getProperty("flow", "idCardVerify");
        // getMethod sees only public methods with exactly this (fastjson JSONObject, JSCallback)
        // signature; any other name or signature throws NoSuchMethodException here.
        Method method = AliyunVerifyModule.class.getMethod(flow, com.alibaba.fastjson.JSONObject.class, JSCallback.class);
        if (!method.isAnnotationPresent(JSMethod.class)) {
            throw new IllegalArgumentException(flow + " is not a @JSMethod");
        }
        // A one-element array lets the lambda record the answer while the local stays effectively
        // final.
        boolean[] answered = {false};
        method.invoke(module, JSON.parseObject(System.getProperty("options", "{}")), (JSCallback) data -> {
            answered[0] = true;
            System.out.println("callback: " + JSON.toJSONString(data));
        });
        // Only an answer given before invoke returns is counted; options without a certifyId, for
        // example, get no answer at all in the module test.
        if (!answered[0]) {
            System.out.println("no callback came");
        }
    }

    @Test
    public void ocr() {
        Context context = RuntimeEnvironment.getApplication();
        // Type 4 is the OCR type; the adaptor test also uses 2, 1 and 513 with the classify,
        // detect and gesture folders.
        int type = Integer.parseInt(System.getProperty("type", "4"));
        String[] paths = FileUtils.getFilePaths(context, System.getProperty("models", "ocr"));
        System.out.println("model paths: " + Arrays.toString(paths));
        AlgorithmAdaptor adaptor = new AlgorithmAdaptor();
        // A failed init is printed but not stopped on; the adaptor test shows runs then give empty
        // results.
        System.out.println("init: " + adaptor.init(type, paths));

        String image = System.getProperty("image", "card.png");
        // A relative path is read from the working directory; an unreadable file gives null.
        Bitmap bitmap = BitmapFactory.decodeFile(image);
        if (bitmap == null) {
            throw new IllegalArgumentException("cannot read the image " + image);
        }
        // null means the whole image; otherwise fractions left, top, right, bottom, e.g.
        // 0.5,0,1,0.5 on 80 x 40 keeps x 40..80, y 0..20.
        float[] crop = null;
        if (System.getProperty("crop") != null) {
            String[] parts = System.getProperty("crop").split(",");
            crop = new float[parts.length];
            for (int i = 0; i < parts.length; i++) {
                crop[i] = Float.parseFloat(parts[i].trim());
            }
        }
        // Only this Bitmap run keeps the full image and crop that getRoiImage hands out later; the
        // frame run below does not.
        if (type == 4) {
            System.out.println("bitmap run: " + adaptor.run(bitmap, crop, 0, false));
        }
        System.out.println("frame run: " + adaptor.run(toFrame(bitmap), crop, 0, false));

        String out = System.getProperty("out");
        if (type == 4 && out != null) {
            Bitmap roi = adaptor.getRoiImage();
            if (roi == null) {
                System.out.println("no crop to save");
            } else {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect.
                roi.compress(Bitmap.CompressFormat.PNG, 100, png);
                // saveFile creates missing parent folders, as the file utilities test shows, and
                // reports whether it wrote.
                boolean saved = new FileUtils().saveFile(out, png.toByteArray());
                System.out.println((saved ? "crop saved to " : "crop not saved to ") + out);
            }
        }
        adaptor.release();
    }

    /** A camera frame as the identity SDK hands it on: one luminance byte a pixel. */
    private static AFrame toFrame(Bitmap bitmap) {
        // Luma per BT.601 weights, one byte a pixel row by row; e.g. white gives
        // (299+587+114)*255/1000 = 255 and Color.DKGRAY (0x44 per channel) gives 68.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        AFrame frame = new AFrame();
        frame.width = bitmap.getWidth();
        frame.height = bitmap.getHeight();
        // Values above 127 become negative bytes, so readers must mask with 0xFF.
        frame.data = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            frame.data[i] = (byte) ((299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000);
        }
        return frame;
    }
}
