/*
 * Bridges the identity platform SDK to the JavaScript side as a Weex module. getMetaInfo returns
 * the platform's meta info string directly; the other four methods each start one SDK call
 * (verify, faceDetect, faceCompare or faceVerify) and report through a JS callback. Each of those
 * four checks the options object, copies its optional extParams into a string map and passes both,
 * with the certifyId, to the SDK singleton. The SDK response is converted to JSON before it is
 * handed to the callback. The only shared state is the static initOK flag, which getMetaInfo sets
 * after installing the platform.
 */
package com.aliyun.aliyunverify;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.identity.platform.api.IdentityCallback;
import com.aliyun.identity.platform.api.IdentityPlatform;
import com.aliyun.identity.platform.api.IdentityResponse;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AliyunVerifyModule extends WXModule {

    private static String TAG = "aliyunLog";
    /**
     * Static, so once it is set, later getMetaInfo calls from any module instance skip the
     * install. None of the verify methods read or set it.
     */
    private static boolean initOK = false;

    /**
     * Marked uiThread = false, so the String result goes straight back to JS as a return value
     * rather than through a callback. The first call installs the platform with the instance
     * context before meta info is read.
     */
    @JSMethod(uiThread = false)
    public String getMetaInfo() {
        Log.d(TAG, "enter uni getMetaInfo");
        if(!initOK) {
            IdentityPlatform.getInstance().install(mWXSDKInstance.getContext());
            initOK = true;
        }
        return IdentityPlatform.getMetaInfo(mWXSDKInstance.getContext());
    }

    /**
     * Null or empty options, or a missing or empty certifyId, only log an error and return, so the
     * JS callback is never invoked in those cases.
     */
    @JSMethod(uiThread = true)
    public void idCardVerify(JSONObject param, final JSCallback callback){
        IdentityPlatform.IdentityType type = IdentityPlatform.IdentityType.IT_IDCARD;

        Log.d(TAG, "enter uni idCardVerify");

        if(param == null || param.isEmpty()){
            Log.e(TAG, "options is null.");
            return;
        }

        String certifyId = param.getString("certifyId");
        if(certifyId == null || certifyId.isEmpty()){
            Log.e(TAG, "certifyId is null.");
            return;
        }
        Log.d(TAG, "certifyId: " + certifyId);

        // Stays null when extParams is absent, so the SDK gets null rather than an empty map. Each
        // value is turned into a string by getString; for example, {"a":1,"b":true} becomes a→"1"
        // and b→"true".
        Map<String,String> extParamMap = null;
        JSONObject extParamsObj = param.getJSONObject("extParams");
        if(extParamsObj != null){
            extParamMap = new HashMap<>();
            Set<String> keySet = extParamsObj.keySet();
            Iterator<String> it = keySet.iterator();
            while(it.hasNext()) {
                String key = it.next();
                String value = extParamsObj.getString(key);
                extParamMap.put(key, value);
            }
        }

        // 是否识别银行卡
        String ocrMode = param.getString("ocrMode");
        // The match ignores case, so "ocrbank" and "OCRBANK" both select IT_BANK. Any other value,
        // or none, keeps IT_IDCARD.
        if (ocrMode != null && !ocrMode.isEmpty()) {

            if (ocrMode.compareToIgnoreCase("OcrBank") == 0) {
                type = IdentityPlatform.IdentityType.IT_BANK;
            }
        }

        // JSON.toJSON turns the SDK response into a JSON value before it crosses the bridge
        // through the captured JS callback, and the handler returns true to the SDK.
        IdentityPlatform.getInstance().verify(certifyId, extParamMap, type, new IdentityCallback() {
            @Override
            public boolean response(IdentityResponse r) {
                callback.invoke(JSON.toJSON(r));
                return true;
            }
        });
    }

    @JSMethod(uiThread = true)
    public void faceDetect(JSONObject param, final JSCallback callback) {
        Log.d(TAG, "enter uni faceDetect");

        // Only null is rejected here. An empty object still stops at the certifyId check, because
        // getString then yields null.
        if(param == null){
            Log.e(TAG, "options is null.");
            return;
        }

        String certifyId = param.getString("certifyId");
        if(certifyId == null || certifyId.isEmpty()){
            Log.e(TAG, "certifyId is null.");
            return;
        }
        Log.d(TAG, "certifyId: " + certifyId);

        // Same conversion as in idCardVerify: null when extParams is absent, otherwise every value
        // as a string.
        Map<String,String> extParamMap = null;
        JSONObject extParamsObj = param.getJSONObject("extParams");
        if(extParamsObj != null){
            extParamMap = new HashMap<>();
            Set<String> keySet = extParamsObj.keySet();
            Iterator<String> it = keySet.iterator();
            while(it.hasNext()) {
                String key = it.next();
                String value = extParamsObj.getString(key);
                extParamMap.put(key, value);
            }
        }

        IdentityPlatform.getInstance().faceDetect(certifyId, extParamMap, new IdentityCallback() {
            @Override
            public boolean response(IdentityResponse r) {
                callback.invoke(JSON.toJSON(r));
                return true;
            }
        });
    }

    /**
     * Same validation and extParams handling as faceDetect; only the SDK entry point differs.
     */
    @JSMethod(uiThread = true)
    public void faceCompare(JSONObject param, final JSCallback callback) {

        Log.d(TAG, "enter uni faceCompare");

        if(param == null){
            Log.e(TAG, "options is null.");
            return;
        }

        String certifyId = param.getString("certifyId");
        if(certifyId == null || certifyId.isEmpty()){
            Log.e(TAG, "certifyId is null.");
            return;
        }
        Log.d(TAG, "certifyId: " + certifyId);

        Map<String,String> extParamMap = null;
        JSONObject extParamsObj = param.getJSONObject("extParams");
        if(extParamsObj != null){
            extParamMap = new HashMap<>();
            Set<String> keySet = extParamsObj.keySet();
            Iterator<String> it = keySet.iterator();
            while(it.hasNext()) {
                String key = it.next();
                String value = extParamsObj.getString(key);
                extParamMap.put(key, value);
            }
        }

        IdentityPlatform.getInstance().faceCompare(certifyId, extParamMap, new IdentityCallback() {
            @Override
            public boolean response(IdentityResponse r) {
                callback.invoke(JSON.toJSON(r));
                return true;
            }
        });
    }

    /**
     * Same validation and extParams handling as faceDetect, ending in the SDK's faceVerify call.
     */
    @JSMethod(uiThread = true)
    public void faceVerify(JSONObject param, final JSCallback callback) {
        Log.d(TAG, "enter uni faceVerify");

        if(param == null){
            Log.e(TAG, "options is null.");
            return;
        }

        String certifyId = param.getString("certifyId");
        if(certifyId == null || certifyId.isEmpty()){
            Log.e(TAG, "certifyId is null.");
            return;
        }
        Log.d(TAG, "certifyId: " + certifyId);

        Map<String,String> extParamMap = null;
        JSONObject extParamsObj = param.getJSONObject("extParams");
        if(extParamsObj != null){
            extParamMap = new HashMap<>();
            Set<String> keySet = extParamsObj.keySet();
            Iterator<String> it = keySet.iterator();
            while(it.hasNext()) {
                String key = it.next();
                String value = extParamsObj.getString(key);
                extParamMap.put(key, value);
            }
        }

        IdentityPlatform.getInstance().faceVerify(certifyId, extParamMap, new IdentityCallback() {
            @Override
            public boolean response(IdentityResponse r) {
                callback.invoke(JSON.toJSON(r));
                return true;
            }
        });
    }
}
