// Stand-in for the identity platform's response to a verification flow.
package com.aliyun.identity.platform.api;

public class IdentityResponse {
    public int code;
    public String message;
}
