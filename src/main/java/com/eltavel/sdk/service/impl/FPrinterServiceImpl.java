/*
 * Builds receipt markup for prescriptions and posts it as a form to the printer endpoint at
 * printerUrl. There are three layouts. In-hospital pickup gets its prescription ids from a mapper
 * lookup by registration id, pharmacy self-pickup adds prices and a total and raises the print
 * count, and home delivery prints recipient fields from a JSON string. Each layout keeps only
 * prescriptions from one fixed outbound warehouse, loads their drug lines, stamps an FEEntity with
 * a millisecond timestamp and a SHA-1 signature, and sends one request per prescription.
 * printerReceiptRepair asks a central service which layout applies, fills the entity fields that
 * layout reads, then calls it.
 */
package com.eltavel.sdk.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.eltavel.sdk.entity.FEEntity;
import com.eltavel.sdk.entity.drug.SysEasyEntity;
import com.eltavel.sdk.entity.ve.AdmissionEntity;
import com.eltavel.sdk.entity.ve.OutPrescription;
import com.eltavel.sdk.entity.ve.OutPrescriptionDrug;
import com.eltavel.sdk.mapper.OutAdmissionMapper;
import com.eltavel.sdk.mapper.OutPrescriptionDrugMapper;
import com.eltavel.sdk.mapper.OutPrescriptionMapper;
import com.eltavel.sdk.service.FPrinterService;
import com.eltavel.sdk.util.BeanUtil;
import com.eltavel.sdk.util.DateUtils;
import com.eltavel.sdk.util.ExceptionUtils;
import com.eltavel.sdk.util.HttpUtils;
import com.eltavel.sdk.util.JsonUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Service
public class FPrinterServiceImpl implements FPrinterService {
    private static final Logger log = LoggerFactory.getLogger(FPrinterServiceImpl.class);
    @Resource
    private OutPrescriptionDrugMapper outPrescriptionDrugMapper;
    @Autowired
    private OutPrescriptionMapper outPrescriptionMapper;
    @Qualifier("outAdmissionMapper")
    @Autowired
    private OutAdmissionMapper outAdmissionMapper;
    /**
     * Used as a plain string prefix, so it must end with a slash for the queryDeliveryInfo path to
     * join correctly.
     */
    @Value("${center.baseUrl}")
    private String centerBaseUrl;
    @Value("${printer.url}")
    private String printerUrl;
    /**
     * @Description: 院内打印
     * @param: entity
     * @return: void
     */
    @Override
    public void printerReceipt(SysEasyEntity entity) {
        //根据挂号id查询领取的处方，
        String prescriptionId = outPrescriptionDrugMapper.selectTakeDrug(entity.getId());
        // A null or empty result means nothing is printed and no error is raised.
        if(null==prescriptionId||prescriptionId.isEmpty()){
            return;
        }
        // The mapper returns comma-separated prescription ids, so "P1,P2" yields two separately
        // signed print requests.
        String[] ids = prescriptionId.split(",");
        for (String id : ids) {
            OutPrescription outPrescription = outPrescriptionMapper.selectOneByPrescriptionId(id);
            // Prescriptions that are missing, or whose outbound warehouse differs from this fixed
            // code, are skipped without notice. The same filter appears in all three layouts.
            if(Objects.isNull(outPrescription)||!"202401290919222322".equals(outPrescription.getOutboundWarehouse())){
                continue;
            }
            //获取处方下的药品信息
            List<OutPrescriptionDrug> outPrescriptionDrug =outPrescriptionDrugMapper.selectPrescriptionDrug(id);
            //调用飞蛾云打印方法
            try {
                FEEntity feEntity =new FEEntity();
                // Epoch milliseconds as text. It must be set before the signature is built because
                // the signature hashes it.
                feEntity.setStime(String.valueOf(new Date().getTime()));
                //组装打印信息
                StringBuilder content=new StringBuilder();
                content.append("<CB># 示例门诊部</CB><BR>");
                // In this layout bakValue is printed as the sequence number line, and only when it
                // is not blank.
                if (StringUtils.isNotBlank(entity.getBakValue())){
                    content.append("<CB>序号：" + entity.getBakValue() + "</CB><BR>");
                }
                //处方来源
                content.append("<CB>===取药("+outPrescription.getPatientSource()+")===</CB><BR>")
                        //患者+性别+年龄
                        .append("<BOLD><B>"+outPrescription.getPatientName()+"("+outPrescription.getSex()+")("+outPrescription.getAge()+"岁)</B></BOLD><BR>")
                        .append("签到时间:"+DateUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm:ss") +"<BR>")
                        .append("处方号:" +id+ "<BR><BR>")
                        .append("<C>============ 药品 ============</C><BR>");

                for (OutPrescriptionDrug drug : outPrescriptionDrug) {
                    content.append("<BOLD>" +drug.getDrugName()+ "</BOLD><BR>")
                            .append("【厂商】" +drug.getManufacturer()+ "<BR>")
                            .append("【用法】" +drug.getFrequency()+"；每次"+drug.getSingleDose()+drug.getDoseUnit()+"；"+drug.getDrugUsage()+ "<BR>")
                            .append(drug.getSpecification()+"  x" +drug.getQuantity()+drug.getQuantityUnit()+ "<BR>")
                            .append("<C>-----------------------------</C><BR>");
                }
                // The QR code carries the registration id from entity.getId(), not the
                // prescription id.
                content.append("<QR>" +entity.getId()+ "</QR>")
                        .append("<C>-----------扫码叫号-----------</C><BR>")
                ;

                content.append("<BR>院内签到自提");

                //签名：原签名拼接时间戳后做SHA1
                feEntity.setSig(feEntity.getSig()+feEntity.getStime());
                // The signature is SHA-1 over FEEntity's existing sig value followed by stime,
                // written as 40 lowercase hex characters, and it replaces the sig field. Setting
                // stime later would hash a different string.
                String sig = shaUtil(feEntity.getSig());
                feEntity.setSig(sig);
                feEntity.setSn(entity.getPrintSn());
                feEntity.setContent(content.toString());
                //发起打印
                System.out.println(123);
              // Each prescription is sent on its own. An exception from building or sending is
              // printed and passed to ExceptionUtils.createException with code 500.
              send(printerUrl, feEntity);

            } catch (Exception e) {
                e.printStackTrace();
                ExceptionUtils.createException(log,true,"500",e.getMessage());
            }
        }
    }
    /**
     * @Description: 药店自取打印
     * @param: entity
     * @return: void
     */
    @Override
    public void printerReceiptByHy(SysEasyEntity entity) {
        //查询挂号id
        AdmissionEntity admissionEntity =outAdmissionMapper.getAdmission(entity.getId());
        // The admission record is checked here because its phone number is printed below.
        ExceptionUtils.createException(log,Objects.isNull(admissionEntity),"未查询到门诊号："+entity.getId()+"的挂号信息");
        // Unlike printerReceipt, this layout takes its prescription ids from the caller rather
        // than from a lookup.
        String[] ids = entity.getIds();
        for (String id : ids) {
            OutPrescription outPrescription = outPrescriptionMapper.selectOneByPrescriptionId(id);
            if(Objects.isNull(outPrescription)||!"202401290919222322".equals(outPrescription.getOutboundWarehouse())){
                continue;
            }
            //获取处方下的药品信息
            List<OutPrescriptionDrug> outPrescriptionDrug =outPrescriptionDrugMapper.selectPrescriptionDrug(id);
            //调用飞蛾云打印方法
            try {
                FEEntity feEntity =new FEEntity();
                feEntity.setStime(String.valueOf(new Date().getTime()));
                //组装打印信息
                StringBuilder content=new StringBuilder();
                content.append("<CB># " + entity.getSourceName() + "</CB><BR>")
                        //患者+性别+年龄
                        .append("<BOLD><B>" + outPrescription.getPatientName()
                                + "(" + outPrescription.getSex()
                                + ")(" + outPrescription.getAge() + "岁)</B></BOLD><BR><BR>")
                        .append("电话:"+admissionEntity.getPhone()+"<BR>")
                        .append("打印时间:"+DateUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm:ss") +"<BR>")
                        .append("处方号:"  +id+ "<BR><BR>")
                        .append("<C>============ 药品 ============</C><BR>");
                // Running total of each line's total amount. The unit price is rounded to two
                // places HALF_UP, so 3.145 prints as 3.15, while line totals and the sum print
                // unrounded; lines of 12.50 and 7.30 give 19.80.
                BigDecimal amount = BigDecimal.ZERO;
                for (OutPrescriptionDrug drug : outPrescriptionDrug) {
                    content.append("<BOLD>" +drug.getDrugName()+ "</BOLD><BR>")
                            .append("【厂商】" +drug.getManufacturer()+ "<BR>")
                            .append("【用法】" +drug.getFrequency()+"；每次"+drug.getSingleDose()+drug.getDoseUnit()+"；"+drug.getDrugUsage()+ "<BR>")
                            .append(drug.getSpecification()+"  x" +drug.getQuantity()+drug.getQuantityUnit()+ "<BR>")
                            .append("单价："+drug.getDrugPriceAmount().setScale(2, RoundingMode.HALF_UP)+"  总价："+drug.getTotalDrugAmount()+ "<BR>")
                            .append("<C>-----------------------------</C><BR>");
                    amount=amount.add(drug.getTotalDrugAmount());
                }
                content.append("药品总价："+amount+ "<BR>");
                // Here bakValue is printed as the address block, not as the sequence number it is
                // in printerReceipt.
                content.append("<C>============ 地址 ============</C><BR>")
                        .append(entity.getBakValue()+ "<BR>");
                content.append("<BR>药店自取");


                //签名：原签名拼接时间戳后做SHA1
                feEntity.setSig(feEntity.getSig()+feEntity.getStime());
                String sig = shaUtil(feEntity.getSig());
                feEntity.setSig(sig);
                feEntity.setSn(entity.getPrintSn());
                feEntity.setContent(content.toString());
                //发起打印
                System.out.println(123);
                send(printerUrl, feEntity);
                // The print count is raised only after send returns without an exception, and only
                // in this layout.
                setPrintCount(outPrescription);
            } catch (Exception e) {
                e.printStackTrace();
                ExceptionUtils.createException(log,true,"500",e.getMessage());
            }
        }
    }
    /**
     * @Description: 药店配送
     * @param: entity
     * @return: void
     */
    @Override
    public void printerReceiptDelivery(SysEasyEntity entity) {
        // bakJsonStr is parsed once for all prescriptions. Any key missing from it prints as the
        // text null on the receipt.
        JSONObject json =JSONObject.parseObject(entity.getBakJsonStr());
        String[] ids = entity.getIds();
        for (String id : ids) {
            OutPrescription outPrescription = outPrescriptionMapper.selectOneByPrescriptionId(id);
            if(Objects.isNull(outPrescription)||!"202401290919222322".equals(outPrescription.getOutboundWarehouse())){
                continue;
            }
            //获取处方下的药品信息
            List<OutPrescriptionDrug> outPrescriptionDrug =outPrescriptionDrugMapper.selectPrescriptionDrug(id);
            //调用飞蛾云打印方法
            try {
                FEEntity feEntity =new FEEntity();
                feEntity.setStime(String.valueOf(new Date().getTime()));
                //组装打印信息
                StringBuilder content=new StringBuilder();
                // This layout has no header line and labels the name as the patient's.
                content
                        .append("<BOLD><B>" + outPrescription.getPatientName()
                                + "（患者姓名）</B></BOLD><BR><BR>")
                        .append("打印时间:"+DateUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm:ss") +"<BR>")
                        .append("处方号:" +id+ "<BR><BR>")
                        .append("收件人:"  +json.get("name")+ "<BR>")
                        .append("联系电话:" + json.get("phone")+ "<BR>")
                        .append("地区："  +json.get("province")+"-"+ json.get("city")+"-"+json.get("district")+"<BR>")
                        .append("地址：" + json.get("address")+ "<BR>")
                        .append("详细地址：" + json.get("detailsAddress")+ "<BR><BR>")
                        .append("<C>============ 药品 ============</C><BR>");
                for (OutPrescriptionDrug drug : outPrescriptionDrug) {
                    content.append("<BOLD>" +drug.getDrugName()+ "</BOLD><BR>")
                            .append("【厂商】" +drug.getManufacturer()+ "<BR>")
                            .append("【用法】" +drug.getFrequency()+"；每次"+drug.getSingleDose()+drug.getDoseUnit()+"；"+drug.getDrugUsage()+ "<BR>")
                            .append(drug.getSpecification()+"  x" +drug.getQuantity()+drug.getQuantityUnit()+ "<BR>")
                            .append("<C>-----------------------------</C><BR>");
                }
                content.append("<BR>送货上门");

                //签名：原签名拼接时间戳后做SHA1
                feEntity.setSig(feEntity.getSig()+feEntity.getStime());
                String sig = shaUtil(feEntity.getSig());
                feEntity.setSig(sig);
                feEntity.setSn(entity.getPrintSn());
                feEntity.setContent(content.toString());
                //发起打印
                send(printerUrl, feEntity);

            } catch (Exception e) {
                e.printStackTrace();
                ExceptionUtils.createException(log,true,"500",e.getMessage());
            }
        }

    }
    /**
     * @Description: 查询配送信息，按途径补打小票
     * @param: entity
     * @return: void
     */
    @Override
    public void printerReceiptRepair(SysEasyEntity entity) {
        //根据处方获取数据
        //1：院内，2：药店自取，3：配送
        JSONObject jsonObject=new JSONObject();
        // The request body pairs outpatientNo with the entity id and payOrderNo with the entity
        // code.
        jsonObject.put("outpatientNo",entity.getId());
        jsonObject.put("payOrderNo",entity.getCode());
        try {
            String httpResult =HttpUtils.post(centerBaseUrl+"internetHospital/queryDeliveryInfo",jsonObject.toJSONString());
            jsonObject =JSONObject.parseObject(httpResult);
            // The response code is compared as text, so a numeric 200 and a string "200" both
            // pass. Any other code is reported with the response msg.
            ExceptionUtils.createException(log,!"200".equals(String.valueOf(jsonObject.get("code"))),String.valueOf(jsonObject.get("msg")));
            //解析返回数据
            Object  callBackObj = JsonUtils.create(jsonObject).getObjectValue("data").getObject();
            // The data value is turned back into text and reparsed, which yields a JSONObject
            // whatever type it was deserialized as.
            JSONObject callBackJson = JSON.parseObject(callBackObj.toString(), JSONObject.class);
            //设置类型
            entity.setType(String.valueOf(callBackJson.get("type")));
            // Only type 3 needs bakJsonStr, and only type 2 needs sourceName and bakValue. Type 1
            // uses the id and bakValue already on the entity. A missing type becomes the text null
            // and matches no branch, so nothing prints.
            if("3".equals(entity.getType())){
                entity.setBakJsonStr(String.valueOf(callBackJson.get("bakJsonStr")));
            }else if("2".equals(entity.getType())){
                entity.setSourceName(String.valueOf(callBackJson.get("sourceName")));
                entity.setBakValue(String.valueOf(callBackJson.get("bakValue")));
            }
            //按类型打印
            if("1".equals(entity.getType())){
                printerReceipt(entity);
            }else if("2".equals(entity.getType())){
                printerReceiptByHy(entity);
            }else if("3".equals(entity.getType())){
                printerReceiptDelivery(entity);
            }
        } catch (Exception e) {
            // If the HTTP call itself threw, jsonObject still holds the request, which has no
            // code. The first check then sees "null" instead of "200".
            ExceptionUtils.createException(log,!"200".equals(String.valueOf(jsonObject.get("code"))),String.valueOf(jsonObject.get("msg")));
            ExceptionUtils.createException(log,true,"500",e.getMessage());
        }
    }
    /**
     * 修改打印记录
     *
     * @param outPrescription
     */
    private void setPrintCount(OutPrescription outPrescription) {
        //获取打印次数
        outPrescription.setPrintCount(outPrescription.getPrintCount() + 1);
        //进行修改
        int i = outPrescriptionMapper.updatePrientCount(outPrescription.getPrescriptionNo());
        // updatePrientCount receives only the prescription number, not the incremented count set
        // on the object above. Its int result is passed to ExceptionUtils.createException along
        // with the failure message.
        ExceptionUtils.createException(log,i,"更新处方："+outPrescription.getPrescriptionNo()+"打印次数失败");
    }
    /**
     * @Description: sha1摘要算法
     * @param: data
     * @return: java.lang.String
     */
    private  String shaUtil(String data) throws NoSuchAlgorithmException {
        /***MessageDigest类用于为应用程序提供信息摘要算法的功能，如 MD5 或 SHA 算法。信息摘要是安全的单向哈希函数，它接收任意大小的数据，输出固定长度的哈希值***/
        MessageDigest messageDigest;
        //指定算法名称
        messageDigest = MessageDigest.getInstance("SHA-1");
        //传递数组进行信息摘要
        messageDigest.update(data.getBytes());
        //digest() 方法完成哈希计算，返回值为 byte[] 。
        byte[] digest = messageDigest.digest();
        // Converts the 20-byte digest to hex, so the result is always 40 characters. b & 0xFF
        // turns a negative byte such as -1 into 255 ("ff"), and a single digit such as 0x0a ("a")
        // gets a leading zero. data.getBytes uses the platform default charset.
        StringBuilder hexStr = new StringBuilder();
        String shaHex = "";
        for (byte b : digest) {
            // 处理负数,即截取字节最后八位
            shaHex = Integer.toHexString(b & 0xFF);
            if (shaHex.length() == 1) {
                hexStr.append('0');
            }
            hexStr.append(shaHex);
        }
        return hexStr.toString();
    }
    /**
     * Posts every property that BeanUtil.getObjMap returns for the FEEntity as a form-urlencoded
     * field, using each value's toString. A new RestTemplate is created for each call. All
     * backslashes are removed from the response body before it is returned.
     */
    public  String send(String url,FEEntity feEntity) {
        RestTemplate restTemplate = new RestTemplate();
        // 请求头设置
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        // body参数设置
        MultiValueMap<String, String> params= new LinkedMultiValueMap<>();
        Map<Object, Object> objMap = BeanUtil.getObjMap(feEntity);
        for (Map.Entry<Object, Object> entrySet : objMap.entrySet()) {
            params.add(entrySet.getKey().toString(), entrySet.getValue().toString());
        }
        HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(params, httpHeaders);
        String jsonResult = restTemplate.postForObject(url, request, String.class);
        return jsonResult.replace("\\", "");
    }

    @Override
    public List<JSONObject> getDetail(SysEasyEntity entity) {
        // Reprint detail rows come straight from the mapper by entity id.
        return outPrescriptionMapper.getDetailByRePrint(entity.getId());
    }
}
