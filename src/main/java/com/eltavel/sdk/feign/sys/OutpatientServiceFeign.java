/*
 * Declarative HTTP client for the outpatient service at the outpatient.url base; each method calls
 * one checkup endpoint, sending the DTO as a JSON body or the id or ID-card number as a query
 * parameter.
 */
package com.eltavel.sdk.feign.sys;

import com.alibaba.fastjson.JSONObject;
import com.eltavel.sdk.entity.checkup.CheckupDataDTO;
import com.eltavel.sdk.util.ResponseData;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 门诊服务
 */
@FeignClient(name = "outpatientService", url = "${outpatient.url}")
public interface OutpatientServiceFeign {
    @PostMapping("/checkup/saveAllMeasurementData")
    ResponseData saveAllMeasurementData(@RequestBody CheckupDataDTO param);

    @GetMapping("/checkup/queryCheckupAllInfo")
    JSONObject queryCheckupAllInfo(@RequestParam("id") Long id);

    @GetMapping("/checkup/CheckupMainRecord")
    List<JSONObject> CheckupMainRecord(@RequestParam("idCard") String idCard);
}
