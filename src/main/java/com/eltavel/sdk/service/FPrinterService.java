/*
 * Receipt printing contract: each print method takes a SysEasyEntity naming the visit,
 * prescriptions and printer, and getDetail returns a visit's prescriptions as JSON rows.
 */
package com.eltavel.sdk.service;

import com.alibaba.fastjson.JSONObject;
import com.eltavel.sdk.entity.drug.SysEasyEntity;

import java.util.List;

/**
 * 飞蛾云小票打印
 */
public interface FPrinterService {
    void printerReceipt(SysEasyEntity entity);

    void printerReceiptByHy(SysEasyEntity entity);

    void printerReceiptDelivery(SysEasyEntity entity);

    void printerReceiptRepair(SysEasyEntity entity);

    List<JSONObject> getDetail(SysEasyEntity entity);
}
