// Stands in for the Alipay face-pay SDK's answer callback (com.alipay.zoloz.smile2pay.service): own code.
package com.alipay.zoloz.smile2pay.service;

import java.util.Map;

public interface ZolozCallback {
    void response(Map resp);
}
