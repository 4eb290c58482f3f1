/*
 * Drives AlgorithmAdaptor with model folders copied out of the assets, on 80 x 40 inputs with one
 * dark 30 x 20 block: a white bitmap or a frame of bytes 250 and 30. run gives JSON with a cost
 * and a results array; the helpers parse it and check a single labelled hit, whose conf is the
 * dark share of the crop, so the whole image gives 600/3200. Types 4, 2, 1 and 513 pair with the
 * ocr, classify, detect and gesture folders, and 3 is not supported.
 */
package com.aliyun.identity.ocr.algorithm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ant.phone.xmedia.params.AFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The adaptor on model files copied from the assets, as the identity SDK joins them. */
@RunWith(RobolectricTestRunner.class)
public class AlgorithmAdaptorTest {
    /** The box of the dark block in every image here: x 20..50, y 10..30 of 80 x 40. */
    private static final float[] BLOCK = {20, 10, 50, 10, 50, 30, 20, 30};
    /**
     * JUnit makes a new test object for each test, so every test starts with an adaptor that was
     * never initialised.
     */
    private final AlgorithmAdaptor adaptor = new AlgorithmAdaptor();

    private static String[] models(String folder) {
        return FileUtils.getFilePaths(RuntimeEnvironment.getApplication(), folder);
    }

    /**
     * Color.DKGRAY has luma 68 against white's 255, so the block is the only dark area.
     */
    private static Bitmap image() {
        Bitmap bitmap = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 10; y < 30; y++) {
            for (int x = 20; x < 50; x++) {
                bitmap.setPixel(x, y, Color.DKGRAY);
            }
        }
        return bitmap;
    }

    private static AFrame frame() {
        AFrame frame = new AFrame();
        frame.width = 80;
        frame.height = 40;
        frame.data = new byte[80 * 40];
        // Byte 250 is the bright background and 30 the block, the frame form of the bitmap above.
        Arrays.fill(frame.data, (byte) 250);
        for (int y = 10; y < 30; y++) {
            Arrays.fill(frame.data, y * 80 + 20, y * 80 + 50, (byte) 30);
        }
        return frame;
    }

    private static JSONArray results(String json) {
        JSONObject result = JSON.parseObject(json);
        assertTrue(result.containsKey("cost"));
        return result.getJSONArray("results");
    }

    private static void assertFound(JSONArray results, String label, float conf) {
        assertEquals(1, results.size());
        assertEquals(label, results.getJSONObject(0).getString("label"));
        // The tolerance of 1e-6 absorbs float rounding of ratios such as 600f / 3200.
        assertEquals(conf, results.getJSONObject(0).getFloatValue("conf"), 1e-6);
    }

    private static float[] points(JSONArray results) {
        // Eight numbers, the box corners clockwise from top-left: (20,10), (50,10), (50,30),
        // (20,30) for BLOCK.
        return results.getJSONObject(0).getObject("points", float[].class);
    }

    @Test
    public void ocrFindsTheDarkBlockInBitmapAndFrame() {
        assertTrue(adaptor.init(4, models("ocr")));
        Bitmap image = image();
        JSONArray fromBitmap = results(adaptor.run(image, null, 0, false));
        assertFound(fromBitmap, "ocr-text", 600f / 3200);
        assertArrayEquals(BLOCK, points(fromBitmap), 0);
        // The 90-degree rotation leaves the points unchanged here.
        JSONArray fromFrame = results(adaptor.run(frame(), null, 90, false));
        assertFound(fromFrame, "ocr-text", 600f / 3200);
        assertArrayEquals(BLOCK, points(fromFrame), 0);
        // The same Bitmap object as the last Bitmap run, not a copy, and the frame run in between
        // does not replace it.
        assertSame(image, adaptor.getFullImage());
        assertEquals(80, adaptor.getRoiImage().getWidth());
        adaptor.release();
    }

    @Test
    public void ocrHonoursTheCrop() {
        assertTrue(adaptor.init(4, models("ocr")));
        // The crop keeps x 40..80, y 0..20, 800 pixels; the block covers x 40..50, y 10..20 of it,
        // 100 pixels, and the points stay in full-image coordinates.
        JSONArray half = results(adaptor.run(image(), new float[] {0.5f, 0f, 1f, 0.5f}, 0, false));
        assertFound(half, "ocr-text", 100f / 800);
        assertArrayEquals(new float[] {40, 10, 50, 10, 50, 20, 40, 20}, points(half), 0);
        assertEquals(40, adaptor.getRoiImage().getWidth());
        assertEquals(20, adaptor.getRoiImage().getHeight());
        // x 60..80 lies wholly right of the block, which ends at x 50, so nothing is found.
        assertTrue(results(adaptor.run(frame(), new float[] {0.75f, 0f, 1f, 1f}, 0, false)).isEmpty());
    }

    @Test
    public void ocrNeedsTheConfigFromTheFiveFile() {
        String[] paths = models("ocr");
        // The ocr folder holds 1_model and 5_config.json, so exactly one path is dropped.
        String[] withoutConfig = Arrays.stream(paths).filter(p -> !p.contains("5_")).toArray(String[]::new);
        assertEquals(paths.length - 1, withoutConfig.length);
        assertFalse(adaptor.init(4, withoutConfig));
        // A config path that does not exist fails init even though both real files are passed too.
        assertFalse(adaptor.init(4, new String[] {paths[0], paths[1], "/missing/5_config.json"}));
    }

    @Test
    public void classifyDetectAndGestureRunOnAFrame() {
        assertTrue(adaptor.init(2, models("classify")));
        JSONArray classified = results(adaptor.run(frame(), null, 0, false));
        assertFound(classified, "idcard", 600f / 3200);
        // A classify hit has a label and conf but no box.
        assertFalse(classified.getJSONObject(0).containsKey("points"));
        adaptor.release();

        assertTrue(adaptor.init(1, models("detect")));
        JSONArray detected = results(adaptor.run(frame(), null, 0, false));
        assertFound(detected, "card", 600f / 3200);
        assertArrayEquals(BLOCK, points(detected), 0);
        adaptor.release();

        assertTrue(adaptor.init(513, models("gesture")));
        JSONArray gestures = results(adaptor.run(frame(), null, 0, false));
        assertFound(gestures, "palm", 600f / 3200);
        assertArrayEquals(BLOCK, points(gestures), 0);
        // This crop keeps x 0..16, short of the block, which starts at x 20.
        assertTrue(results(adaptor.run(frame(), new float[] {0f, 0f, 0.2f, 1f}, 0, false)).isEmpty());
        adaptor.release();
    }

    @Test
    public void unsupportedTypeGivesEmptyResultsAndReleasesTwice() {
        // A failed init still leaves run answering with a cost and empty results rather than
        // throwing, and release may be called twice.
        assertFalse(adaptor.init(3, models("ocr")));
        assertTrue(results(adaptor.run(image(), null, 0, false)).isEmpty());
        assertTrue(results(adaptor.run(frame(), null, 0, false)).isEmpty());
        adaptor.release();
        adaptor.release();
    }

    static class Probe {
        /**
         * Private, so only a call that overrides access can reach it.
         */
        private String secret() {
            return "found";
        }
    }

    @Test
    public void reflectInvokeVCallsOnlyMethodsDeclaredOnTheClass() {
        assertEquals("found", AlgorithmAdaptor.reflectInvokeV(new Probe(), "secret"));
        assertNull(AlgorithmAdaptor.reflectInvokeV(new Probe(), "missing"));
        // toString is inherited from Object, not declared on Probe, so it is not found and null
        // comes back.
        assertNull(AlgorithmAdaptor.reflectInvokeV(new Probe(), "toString"));
    }
}
