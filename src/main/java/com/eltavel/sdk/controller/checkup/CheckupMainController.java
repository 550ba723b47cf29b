/*
 * Accepts a checkup record whose sfz and ecg12 images arrive as base64 text, turns each image into
 * an in-memory upload, stores it through minioUtil, and swaps the image text in the DTO for the
 * returned URL. The DTO is then forwarded to the outpatient service through Feign. The two query
 * endpoints pass their argument straight to the same Feign client. Every endpoint catches any
 * exception and answers with ResponseData.error carrying the exception message.
 */
package com.eltavel.sdk.controller.checkup;

import com.alibaba.fastjson.JSONObject;
import com.eltavel.sdk.config.minio.MinioUtil;
import com.eltavel.sdk.entity.checkup.CheckupDataDTO;
import com.eltavel.sdk.feign.sys.OutpatientServiceFeign;
import com.eltavel.sdk.util.ResponseData;

import io.swagger.annotations.ApiOperation;

import java.io.ByteArrayInputStream;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 体检Controller
 */
@RestController
@RequestMapping("/checkup")
public class CheckupMainController {
    private static final Logger log = LoggerFactory.getLogger(CheckupMainController.class);
    @Resource
    private OutpatientServiceFeign outpatientServiceFeign;
    // 定义固定的身份证图像格式
    private static final String SFZ_FORMAT = "bmp";
    // 定义固定的ECG格式
    private static final String ECG_FORMAT = "bmp";
    // 定义固定的ECG12格式
    private static final String ECG12_FORMAT = "jpg";
    // 定义固定的BMD格式
    private static final String BMD_FORMAT = "png";
    @Resource
    private MinioUtil minioUtil;
    /**
     * base64保存体检记录
     *
     * @return
     */
    @PostMapping("/saveAllMeasurementData")
    @ApiOperation("保存所有测量数据")
    public ResponseData saveAllMeasurementData(@RequestBody CheckupDataDTO param) {
        try {
            log.info("体检入参：{}", JSONObject.toJSONString(param));
            CheckupDataDTO.SfzDTO sfz = param.getSfz();
            // A null sfz or null sfz data throws here, and the catch below turns it into an error
            // response. The file name is prefix, current millis and extension, e.g.
            // sfz_<millis>.bmp.
            MultipartFile multipartFile = CheckupMainController.base64ToMultipart(sfz.getData(), "sfz_" + System.currentTimeMillis() + "." + SFZ_FORMAT, "image/bmp");
            cn.hutool.json.JSONObject jsonObject = minioUtil.upload(multipartFile);
            String fileUrl = jsonObject.getStr("url");//返回的URL
            // Overwriting the data in place makes the Feign call send the stored URL rather than
            // the image text.
            param.getSfz().setData(fileUrl);
            MultipartFile multipartFile2 = CheckupMainController.base64ToMultipart(param.getEcg12().getData(), "ecg12_" + System.currentTimeMillis() + "." + ECG12_FORMAT, "image/jpeg");
            cn.hutool.json.JSONObject jsonObject2 = minioUtil.upload(multipartFile2);
            String fileUrl2 = jsonObject2.getStr("url");//返回的URL
            param.getEcg12().setData(fileUrl2);
            ResponseData responseData = outpatientServiceFeign.saveAllMeasurementData(param);
            // Success is detected only by the code string "200". Any other code is re-wrapped as a
            // fresh error with the downstream message, which drops its data.
            if(!"200".equals(responseData.getCode())){
                log.info("体检错误出参:{}",responseData.getMsg());
               return ResponseData.error(responseData.getMsg());
            }
            log.info("体检回参：{}",responseData.getData());
            return responseData;

        } catch (Exception e) {
            return ResponseData.error("新增失败：" + e.getMessage());
        }
    }
    /**
     * 根据id查询
     *
     * @return
     */
    @GetMapping("/queryCheckupAllInfo")
    @ApiOperation("查询所有测量数据明细")
    public ResponseData queryCheckupAllInfo(Long id) {
        try {
            return  ResponseData.success(outpatientServiceFeign.queryCheckupAllInfo(id) );
        } catch (Exception e) {
            return ResponseData.error("查询失败：" + e.getMessage());
        }
    }
    /**
     * 根据身份证号查询健康记录
     *
     * @return
     */
    @GetMapping("/CheckupMainRecord")
    @ApiOperation("查询健康记录")
    public ResponseData CheckupMainRecord(String idCard) {
        try {
            return  ResponseData.success(outpatientServiceFeign.CheckupMainRecord(idCard) );
        } catch (Exception e) {
            return ResponseData.error("查询失败：" + e.getMessage());
        }
    }
    /**
     * The input is base64 of text that may itself be a data URI. For example, outer decoding
     * yields "data:image/bmp;base64,Qk0..." and the part after the comma is decoded again; text
     * without a comma is decoded whole. Any failure becomes a RuntimeException with the cause
     * message appended directly to the fixed text.
     */
    public static MultipartFile base64ToMultipart(String base64Str,String fileName,String contentType) {
        try {
            // 外层base64解码后得到可能带前缀的data URI，再解码其数据部分
            byte[] bytes = java.util.Base64.getDecoder().decode(base64Str);

            String text = new String(bytes);

            String text2 =  text.contains(",") ? text.split(",")[1] : text;

            // The MIME decoder ignores line breaks and other characters outside the base64
            // alphabet inside the inner payload.
            byte[] bytes2 = java.util.Base64.getMimeDecoder().decode(text2);

            ByteArrayInputStream bis = new ByteArrayInputStream(bytes2);

            return new MockMultipartFile(fileName,fileName,contentType,bis);
        } catch (Exception e) {
            throw new RuntimeException("base64 转 MultipartFile 失败"+e.getMessage());
        }
    }
}
