/*
 * Starts the whole application on a random port and drives the checkup endpoints over HTTP. Each
 * test first saves a record through save, which posts the ID-card and ECG images encoded the way
 * the devices send them. It then reads the record back by id or by ID-card number.
 * assertImagesStored checks both the URL shape and that the bytes found under stubs/data/s3 equal
 * the original test resources, so the object store must write its files there.
 */
package com.eltavel.sdk.controller.checkup;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.eltavel.sdk.util.ResponseData;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CheckupMainControllerTest {
    /**
     * Bound to the random port, so the relative paths below reach this application.
     */
    @Resource
    private TestRestTemplate rest;
    @Value("${minio.endpoint}")
    private String endpoint;

    /**
     * Resolved against the working directory, so the tests must run from the project root.
     */
    private static byte[] file(String name) throws Exception {
        return Files.readAllBytes(Paths.get("src/test/resources", name));
    }

    /** base64 of a data URI, as the checkup devices send it */
    private static String image(String mime, String name) throws Exception {
        // The image is encoded twice: first into a data URI, then that whole URI string is
        // base64-encoded again.
        String uri = "data:" + mime + ";base64," + Base64.getEncoder().encodeToString(file(name));
        return Base64.getEncoder().encodeToString(uri.getBytes());
    }

    private ResponseData save(String idCard, String sfzData) throws Exception {
        JSONObject param = new JSONObject()
                .fluentPut("sfz", new JSONObject().fluentPut("idCard", idCard).fluentPut("data", sfzData))
                .fluentPut("ecg12", new JSONObject().fluentPut("data", image("image/jpeg", "ecg12.jpg")));
        return rest.postForObject("/checkup/saveAllMeasurementData", param, ResponseData.class);
    }

    private ResponseData save(String idCard) throws Exception {
        return save(idCard, image("image/bmp", "sfz.bmp"));
    }

    /** the record holds MinIO URLs whose files are the uploaded images */
    private void assertImagesStored(JSONObject record) throws Exception {
        String sfzUrl = record.getJSONObject("sfz").getString("data");
        String ecgUrl = record.getJSONObject("ecg12").getString("data");
        // Expects keys sfz_<digits>.bmp and ecg12_<digits>.jpg in the checkup bucket; the failing
        // URL is shown as the message.
        assertTrue(sfzUrl.matches(endpoint + "/checkup/sfz_\\d+\\.bmp"), sfzUrl);
        assertTrue(ecgUrl.matches(endpoint + "/checkup/ecg12_\\d+\\.jpg"), ecgUrl);
        // Stripping the endpoint leaves /checkup/sfz_<digits>.bmp, which, appended to
        // stubs/data/s3, names the stored file on disk.
        assertArrayEquals(file("sfz.bmp"), Files.readAllBytes(Paths.get("stubs/data/s3" + sfzUrl.substring(endpoint.length()))));
        assertArrayEquals(file("ecg12.jpg"), Files.readAllBytes(Paths.get("stubs/data/s3" + ecgUrl.substring(endpoint.length()))));
    }

    @Test
    void saveAllMeasurementData() throws Exception {
        ResponseData answer = save("330100199001011234");
        assertEquals("200", answer.getCode());
        // Jackson decodes a JSON number that fits an int as Integer, so the new record id arrives
        // as one.
        assertTrue(answer.getData() instanceof Integer);
    }

    @Test
    void queryCheckupAllInfo() throws Exception {
        Object id = save("330100199001011234").getData();
        ResponseData answer = rest.getForObject("/checkup/queryCheckupAllInfo?id=" + id, ResponseData.class);
        // Jackson returns nested maps; JSON.toJSON turns them into a fastjson JSONObject so fields
        // can be navigated.
        JSONObject record = (JSONObject) JSON.toJSON(answer.getData());
        // Both ids are Integer here, so equals compares their values.
        assertEquals(id, record.get("id"));
        assertEquals("330100199001011234", record.getJSONObject("sfz").getString("idCard"));
        assertImagesStored(record);
    }

    @Test
    void checkupMainRecord() throws Exception {
        // A fresh number each run keeps records saved by earlier runs from making the count differ
        // from 1.
        String idCard = "T" + System.nanoTime();
        Object id = save(idCard).getData();
        ResponseData answer = rest.getForObject("/checkup/CheckupMainRecord?idCard=" + idCard, ResponseData.class);
        JSONArray records = (JSONArray) JSON.toJSON(answer.getData());
        assertEquals(1, records.size());
        assertEquals(id, records.getJSONObject(0).get("id"));
        assertImagesStored(records.getJSONObject(0));
    }

    @Test
    void saveAnswersErrors() throws Exception {
        ResponseData refused = save("");
        assertEquals("500", refused.getCode());
        assertEquals("身份证号不能为空", refused.getMsg());

        // Text that is not base64 must fail while saving; only the prefix of the message is fixed,
        // so the rest may vary.
        ResponseData badImage = save("330100199001011234", "not base64!");
        assertEquals("500", badImage.getCode());
        assertTrue(badImage.getMsg().startsWith("新增失败："), badImage.getMsg());
    }
}
