/*
 * Prescription header returned by OutPrescriptionMapper.selectOneByPrescriptionId; print_count in
 * the table is raised by updatePrientCount.
 */
package com.eltavel.sdk.entity.ve;

import lombok.Data;

/**
 * 门诊处方
 */
@Data
public class OutPrescription {
    private String prescriptionNo;
    // 出库药房
    private String outboundWarehouse;
    private String patientSource;
    private String patientName;
    private String sex;
    private Integer age;
    private Integer printCount;
}
