/*
 * Queries that list a visit's prescriptions and each prescription's drug lines.
 */
package com.eltavel.sdk.mapper;

import com.eltavel.sdk.entity.ve.OutPrescriptionDrug;

import java.util.List;

import org.apache.ibatis.annotations.Select;

public interface OutPrescriptionDrugMapper {
    /**
     * Joins every prescription number of the visit into one sorted, comma-separated string, e.g.
     * CF1001,CF1002; with no rows GROUP_CONCAT gives NULL.
     */
    @Select("SELECT GROUP_CONCAT(prescription_no ORDER BY prescription_no) FROM out_prescription WHERE outpatient_no = #{id}")
    String selectTakeDrug(String id);

    @Select("SELECT * FROM out_prescription_drug WHERE prescription_no = #{prescriptionNo} ORDER BY id")
    List<OutPrescriptionDrug> selectPrescriptionDrug(String prescriptionNo);
}
