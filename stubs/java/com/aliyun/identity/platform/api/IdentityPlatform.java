// Stand-in for the identity platform. The real one drives a camera and a verification server, and
// neither can be had here: each flow answers its callback once, at once, with code 1 ("not
// installed") before install, else code 2 and a message naming the flow and what it received.
package com.aliyun.identity.platform.api;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class IdentityPlatform {
    public enum IdentityType { IT_IDCARD, IT_BANK }

    private static final IdentityPlatform INSTANCE = new IdentityPlatform();
    private boolean installed;

    public static IdentityPlatform getInstance() {
        return INSTANCE;
    }

    public void install(Context context) {
        installed = true;
    }

    public static String getMetaInfo(Context context) {
        JSONObject meta = new JSONObject(true);
        meta.put("packageName", context.getPackageName());
        meta.put("model", Build.MODEL);
        meta.put("osVersion", Build.VERSION.RELEASE);
        return meta.toJSONString();
    }

    public void verify(String certifyId, Map<String, String> extParams, IdentityType type, IdentityCallback callback) {
        answer(type.name(), certifyId, extParams, callback);
    }

    public void faceDetect(String certifyId, Map<String, String> extParams, IdentityCallback callback) {
        answer("faceDetect", certifyId, extParams, callback);
    }

    public void faceCompare(String certifyId, Map<String, String> extParams, IdentityCallback callback) {
        answer("faceCompare", certifyId, extParams, callback);
    }

    public void faceVerify(String certifyId, Map<String, String> extParams, IdentityCallback callback) {
        answer("faceVerify", certifyId, extParams, callback);
    }

    private void answer(String flow, String certifyId, Map<String, String> extParams, IdentityCallback callback) {
        IdentityResponse response = new IdentityResponse();
        if (!installed) {
            response.code = 1;
            response.message = "not installed";
        } else {
            response.code = 2;
            response.message = flow + " certifyId=" + certifyId + " extParams=" + extParams
                    + ": no camera or verification server here";
        }
        callback.response(response);
    }
}
