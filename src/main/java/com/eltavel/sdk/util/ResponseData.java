/*
 * Uniform response body: success carries code 200 with the payload, error carries code 500, the
 * given message and no data.
 */
package com.eltavel.sdk.util;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 统一返回结果
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ResponseData {
    private String code;
    private String msg;
    private Object data;

    public static ResponseData success(Object data) {
        return new ResponseData("200", "成功", data);
    }

    public static ResponseData error(String msg) {
        return new ResponseData("500", msg, null);
    }
}
