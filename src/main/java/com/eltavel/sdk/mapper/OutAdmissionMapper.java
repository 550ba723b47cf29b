/*
 * Looks up a visit's registration by outpatient number; MyBatis returns null when no row matches.
 */
package com.eltavel.sdk.mapper;

import com.eltavel.sdk.entity.ve.AdmissionEntity;

import org.apache.ibatis.annotations.Select;

public interface OutAdmissionMapper {
    @Select("SELECT * FROM out_admission WHERE outpatient_no = #{id}")
    AdmissionEntity getAdmission(String id);
}
