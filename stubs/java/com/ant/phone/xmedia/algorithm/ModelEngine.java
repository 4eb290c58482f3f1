// Stand-in for the model engines' shared core. No model can run here: a "model" is a readable file
// whose first line is the label, and running it finds the dark pixels (luminance under 128) in the
// crop; conf is their share of the crop and points their bounding box, clockwise from top-left.
package com.ant.phone.xmedia.algorithm;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ant.phone.xmedia.params.AFrame;
import com.ant.phone.xmedia.params.AlgoResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class ModelEngine {
    private String label;

    boolean init(String[] modelPaths) {
        label = null;
        if (modelPaths == null || modelPaths.length == 0) {
            return false;
        }
        for (String path : modelPaths) {
            if (path == null || !new File(path).isFile() || !new File(path).canRead()) {
                return false;
            }
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(modelPaths[0]))) {
            String firstLine = reader.readLine();
            label = firstLine == null ? "" : firstLine;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    void release() {
        label = null;
    }

    /** Fills result and returns true when the crop holds dark pixels; false, and result untouched, when not. */
    boolean run(AFrame frame, float[] crop, AlgoResult result) {
        if (label == null || frame == null || frame.data == null) {
            return false;
        }
        int[] box = cropBox(frame.width, frame.height, crop);
        int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = -1, y1 = -1, dark = 0;
        for (int y = box[1]; y < box[3]; y++) {
            for (int x = box[0]; x < box[2]; x++) {
                if ((frame.data[y * frame.width + x] & 0xFF) < 128) {
                    dark++;
                    x0 = Math.min(x0, x);
                    y0 = Math.min(y0, y);
                    x1 = Math.max(x1, x + 1);
                    y1 = Math.max(y1, y + 1);
                }
            }
        }
        if (dark == 0) {
            return false;
        }
        result.label = label;
        result.conf = dark / (float) ((box[2] - box[0]) * (box[3] - box[1]));
        result.points = new float[] {x0, y0, x1, y0, x1, y1, x0, y1};
        return true;
    }

    /** The result in a list of one when the crop holds dark pixels, else an empty list. */
    <R extends AlgoResult> List<R> runToList(AFrame frame, float[] crop, R result) {
        List<R> results = new ArrayList<>();
        if (run(frame, crop, result)) {
            results.add(result);
        }
        return results;
    }

    /** {left, top, right, bottom} in pixels for a crop given as fractions; null is the whole frame. */
    static int[] cropBox(int width, int height, float[] crop) {
        if (crop == null) {
            return new int[] {0, 0, width, height};
        }
        int left = clamp((int) Math.floor(crop[0] * width), width);
        int top = clamp((int) Math.floor(crop[1] * height), height);
        int right = clamp((int) Math.ceil(crop[2] * width), width);
        int bottom = clamp((int) Math.ceil(crop[3] * height), height);
        return new int[] {left, top, Math.max(left, right), Math.max(top, bottom)};
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(max, value));
    }

    static AFrame toFrame(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        AFrame frame = new AFrame();
        frame.width = width;
        frame.height = height;
        frame.data = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            frame.data[i] = (byte) ((299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000);
        }
        return frame;
    }
}
