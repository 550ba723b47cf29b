/*
 * Queries on out_prescription: one prescription by number, a print counter bump, and a visit's
 * full list for reprints.
 */
package com.eltavel.sdk.mapper;

import com.alibaba.fastjson.JSONObject;
import com.eltavel.sdk.entity.ve.OutPrescription;

import java.util.List;

import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface OutPrescriptionMapper {
    @Select("SELECT * FROM out_prescription WHERE prescription_no = #{id}")
    OutPrescription selectOneByPrescriptionId(String id);

    /**
     * Returns the affected row count, 0 for an unknown number, which fits
     * ExceptionUtils.createException(log, rows, msg).
     */
    @Update("UPDATE out_prescription SET print_count = print_count + 1 WHERE prescription_no = #{prescriptionNo}")
    int updatePrientCount(String prescriptionNo);

    /**
     * Rows come back as maps keyed by column name, so callers read prescription_no rather than a
     * Java property.
     */
    @Select("SELECT * FROM out_prescription WHERE outpatient_no = #{id} ORDER BY prescription_no")
    List<JSONObject> getDetailByRePrint(String id);
}
