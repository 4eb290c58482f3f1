/*
 * Checks AliyunVerifyModule the way the Weex host uses it: a fresh module with a Weex instance per
 * test, options as fastjson objects, and every callback payload gathered in a list. An answer
 * carries code 1 and "not installed" before getMetaInfo has run, and code 2 with a message naming
 * the flow, certifyId and extParams after it, so the tests assert on that message prefix. Flows
 * given no options or no certifyId must not answer at all. NAME_ASCENDING sorts the a_ test before
 * every other name here.
 */
package com.aliyun.aliyunverify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The module as the Weex host joins it; the install flag is static, so the not-installed case runs first. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AliyunVerifyModuleTest {
    private final List<Object> answers = new ArrayList<>();
    /**
     * Each payload is appended in call order, so answers.size() counts the callbacks.
     */
    private final JSCallback callback = answers::add;
    private AliyunVerifyModule module;

    @Before
    public void setUp() {
        module = new AliyunVerifyModule();
        module.mWXSDKInstance = new WXSDKInstance(RuntimeEnvironment.getApplication());
    }

    /** The single answer's message, after checking that it is the installed platform's. */
    private String answer() {
        // Exactly one answer is expected, and it is removed so the next flow in the same test
        // starts from an empty list.
        assertEquals(1, answers.size());
        JSONObject response = (JSONObject) answers.remove(0);
        assertEquals(2, response.getIntValue("code"));
        return response.getString("message");
    }

    @Test
    public void a_flowStartedBeforeGetMetaInfoIsAnsweredNotInstalled() {
        // No getMetaInfo call here, which is the whole point of this case.
        module.faceVerify(JSON.parseObject("{\"certifyId\":\"c1\"}"), callback);
        assertEquals(1, answers.size());
        JSONObject response = (JSONObject) answers.get(0);
        assertEquals(1, response.getIntValue("code"));
        assertEquals("not installed", response.getString("message"));
    }

    @Test
    public void getMetaInfoReturnsTheMetaInfoAndInstalls() {
        // packageName comes from the context, which under Robolectric is the application of this
        // test package.
        JSONObject meta = JSON.parseObject(module.getMetaInfo());
        assertEquals("com.aliyun.aliyunverify", meta.getString("packageName"));
        module.faceVerify(JSON.parseObject("{\"certifyId\":\"c1\"}"), callback);
        assertTrue(answer().startsWith("faceVerify certifyId=c1"));
    }

    @Test
    public void idCardVerifyTakesTheTypeFromOcrMode() {
        module.getMetaInfo();
        // Lowercase "ocrbank" selects IT_BANK; "OcrFace" or no mode falls back to IT_IDCARD, and a
        // missing extParams reaches the flow as null.
        module.idCardVerify(JSON.parseObject("{\"certifyId\":\"c1\",\"ocrMode\":\"ocrbank\"}"), callback);
        assertTrue(answer().startsWith("IT_BANK certifyId=c1 extParams=null"));
        module.idCardVerify(JSON.parseObject("{\"certifyId\":\"c1\",\"ocrMode\":\"OcrFace\"}"), callback);
        assertTrue(answer().startsWith("IT_IDCARD certifyId=c1"));
        module.idCardVerify(JSON.parseObject("{\"certifyId\":\"c1\"}"), callback);
        assertTrue(answer().startsWith("IT_IDCARD certifyId=c1"));
    }

    @Test
    public void idCardVerifyHandsExtParamsOnAsStrings() {
        module.getMetaInfo();
        // Nested values arrive as strings: the number 1 as "1" and the object as its JSON text
        // {"k":true}.
        module.idCardVerify(JSON.parseObject("{\"certifyId\":\"c1\",\"extParams\":{\"n\":1,\"o\":{\"k\":true}}}"), callback);
        String message = answer();
        assertTrue(message, message.contains("n=1"));
        assertTrue(message, message.contains("o={\"k\":true}"));
    }

    @Test
    public void idCardVerifyWithoutOptionsOrCertifyIdNeverCallsBack() {
        module.getMetaInfo();
        // null options, an empty object and an empty certifyId string are each treated as missing,
        // so nothing is answered.
        module.idCardVerify(null, callback);
        module.idCardVerify(new JSONObject(), callback);
        module.idCardVerify(JSON.parseObject("{\"certifyId\":\"\",\"ocrMode\":\"OcrBank\"}"), callback);
        assertEquals(0, answers.size());
    }

    @Test
    public void faceFlowsAnswerOnceWithTheirOwnName() {
        module.getMetaInfo();
        // One options object is reused for all three flows; {a=b} is the Map's toString form of
        // extParams.
        JSONObject options = JSON.parseObject("{\"certifyId\":\"c2\",\"extParams\":{\"a\":\"b\"}}");
        module.faceDetect(options, callback);
        assertTrue(answer().startsWith("faceDetect certifyId=c2 extParams={a=b}"));
        module.faceCompare(options, callback);
        assertTrue(answer().startsWith("faceCompare certifyId=c2 extParams={a=b}"));
        module.faceVerify(options, callback);
        assertTrue(answer().startsWith("faceVerify certifyId=c2 extParams={a=b}"));
    }

    @Test
    public void faceFlowsWithoutOptionsOrCertifyIdNeverCallBack() {
        module.getMetaInfo();
        // extParams alone is not enough; without a certifyId no flow answers.
        JSONObject noCertifyId = JSON.parseObject("{\"extParams\":{\"a\":\"b\"}}");
        module.faceDetect(null, callback);
        module.faceDetect(new JSONObject(), callback);
        module.faceCompare(null, callback);
        module.faceCompare(noCertifyId, callback);
        module.faceVerify(null, callback);
        module.faceVerify(noCertifyId, callback);
        assertEquals(0, answers.size());
    }
}
