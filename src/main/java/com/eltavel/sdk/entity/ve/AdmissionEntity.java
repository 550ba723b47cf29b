/*
 * Registration row read from out_admission; only its phone column is carried.
 */
package com.eltavel.sdk.entity.ve;

import lombok.Data;

/**
 * 挂号信息
 */
@Data
public class AdmissionEntity {
    private String phone;
}
