// Stand-in for the Weex host's page instance: the host is not available here, so this only holds
// the context that a module reads through getContext().
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {
    private final Context mContext;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
