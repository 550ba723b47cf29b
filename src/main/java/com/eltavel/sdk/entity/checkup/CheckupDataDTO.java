/*
 * Request body for saving checkup measurements; in the tests each data field carries a
 * base64-encoded image data URI on save and a stored file URL when read back.
 */
package com.eltavel.sdk.entity.checkup;

import lombok.Data;

/**
 * 体检测量数据
 */
@Data
public class CheckupDataDTO {
    private SfzDTO sfz;
    private Ecg12DTO ecg12;

    /**
     * 身份证读卡信息
     */
    @Data
    public static class SfzDTO {
        // 身份证照片
        private String data;
        private String idCard;
    }

    /**
     * 12导联心电图
     */
    @Data
    public static class Ecg12DTO {
        private String data;
    }
}
