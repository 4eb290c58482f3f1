// Stand-in for the Weex host's bridge callback, through which a module answers script.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
