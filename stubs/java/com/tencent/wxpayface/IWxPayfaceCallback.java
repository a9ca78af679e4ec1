// Stands in for the WeChat face-pay SDK's answer callback (com.tencent.wxpayface): own code.
package com.tencent.wxpayface;

import java.util.Map;

public interface IWxPayfaceCallback {
    void response(Map info);
}
