/*
 * Input shared by every FPrinterService method; each method reads only some of these fields.
 */
package com.eltavel.sdk.entity.drug;

import lombok.Data;

/**
 * 打印入参
 */
@Data
public class SysEasyEntity {
    // 门诊号
    private String id;
    // 处方号
    private String[] ids;
    // 支付订单号
    private String code;
    // 1：院内，2：药店自取，3：配送
    private String type;
    // 打印机编号
    private String printSn;
    /**
     * In the tests this is a sequence number for printerReceipt and address text for
     * printerReceiptByHy.
     */
    private String bakValue;
    private String bakJsonStr;
    private String sourceName;
}
