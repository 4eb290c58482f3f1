// Stand-in for the identity platform's callback: a flow hands its response here once.
package com.aliyun.identity.platform.api;

public interface IdentityCallback {
    boolean response(IdentityResponse r);
}
