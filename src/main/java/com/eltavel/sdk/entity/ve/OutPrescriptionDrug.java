/*
 * One drug line of a prescription, listed in id order by selectPrescriptionDrug.
 */
package com.eltavel.sdk.entity.ve;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 处方药品
 */
@Data
public class OutPrescriptionDrug {
    private String drugName;
    private String manufacturer;
    private String frequency;
    private String singleDose;
    private String doseUnit;
    private String drugUsage;
    private String specification;
    private Integer quantity;
    private String quantityUnit;
    /**
     * Amounts are BigDecimal so they stay exact; test data pairs unit price 12.5 and quantity 2
     * with total 25.
     */
    private BigDecimal drugPriceAmount;
    private BigDecimal totalDrugAmount;
}
