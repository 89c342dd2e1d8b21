// Stand-in for uni-app's Weex runtime (com.taobao.weex): the callback through which a module answers
// the page's script.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
