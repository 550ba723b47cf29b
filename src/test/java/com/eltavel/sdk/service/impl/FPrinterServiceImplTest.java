/*
 * Runs the print service against the real database and reads what it printed back from a file.
 * Before each test the MZ1001 visit is rebuilt, so rows and counters start fresh. Each test gives
 * its entity a new printer serial, so printed picks only that test's receipts from the shared
 * file. The tests cover the four receipt layouts, the print counter, the warehouse rule and the
 * messages thrown when the registration or payment order is missing.
 */
package com.eltavel.sdk.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.eltavel.sdk.entity.drug.SysEasyEntity;
import com.eltavel.sdk.service.FPrinterService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class FPrinterServiceImplTest {
    /** the printer stand-in's paper: one JSON line a receipt */
    private static final Path PAPER = Paths.get("stubs/data/paper.txt");
    @Resource
    private FPrinterService fPrinterService;
    @Resource
    private JdbcTemplate jdbcTemplate;

    /** admission MZ1001 (the one stubs/orders.json names) with CF1001 from the dispensing warehouse and CF1002 from another */
    @BeforeEach
    void insertRows() {
        // Child rows go first: drug lines, then prescriptions, then the registration, so leftovers
        // from earlier runs are removed without tripping any foreign keys.
        jdbcTemplate.update("DELETE FROM out_prescription_drug WHERE prescription_no IN ('CF1001', 'CF1002')");
        jdbcTemplate.update("DELETE FROM out_prescription WHERE outpatient_no = 'MZ1001'");
        jdbcTemplate.update("DELETE FROM out_admission WHERE outpatient_no = 'MZ1001'");
        // This phone is what the pharmacy receipt must print.
        jdbcTemplate.update("INSERT INTO out_admission (outpatient_no, phone) VALUES ('MZ1001', '13800000000')");
        // print_count is left to the column default; the tests expect it to read 0 before any
        // print.
        jdbcTemplate.update("INSERT INTO out_prescription (prescription_no, outpatient_no, outbound_warehouse, patient_source,"
                + " patient_name, sex, age) VALUES ('CF1001', 'MZ1001', '202401290919222322', '门诊', '张三', '男', 30),"
                + " ('CF1002', 'MZ1001', '202401290919220000', '门诊', '张三', '男', 30)");
        // CF1001 has unit price 12.5 and quantity 2 with total 25, which the pharmacy receipt must
        // show as 12.50 and 25.00.
        jdbcTemplate.update("INSERT INTO out_prescription_drug (prescription_no, drug_name, manufacturer, frequency, single_dose,"
                + " dose_unit, drug_usage, specification, quantity, quantity_unit, drug_price_amount, total_drug_amount) VALUES"
                + " ('CF1001', '阿莫西林胶囊', '示例药业', '每日三次', '0.5', 'g', '口服', '0.25g*24粒', 2, '盒', 12.5, 25),"
                + " ('CF1002', '布洛芬缓释胶囊', '示例药业', '每日两次', '0.3', 'g', '口服', '0.3g*20粒', 1, '盒', 18, 18)");
    }

    /**
     * With no ids the array is empty, which the printerReceipt and getDetail tests use to select
     * by visit alone.
     */
    private static SysEasyEntity entity(String... ids) {
        SysEasyEntity entity = new SysEasyEntity();
        entity.setId("MZ1001");
        entity.setIds(ids);
        // nanoTime gives each entity its own serial, so receipts left in the file by other tests
        // or runs are ignored.
        entity.setPrintSn("SN" + System.nanoTime());
        return entity;
    }

    /** the receipts printed on this printer */
    private static List<String> printed(SysEasyEntity entity) throws Exception {
        // No file yet means nothing has been printed at all.
        if (!Files.exists(PAPER)) {
            return List.of();
        }
        // Each line is parsed as JSON, kept only if its sn matches this entity's serial, and
        // reduced to its content text.
        return Files.readAllLines(PAPER).stream().map(JSON::parseObject)
                .filter(receipt -> entity.getPrintSn().equals(receipt.getString("sn")))
                .map(receipt -> receipt.getString("content")).collect(Collectors.toList());
    }

    private int printCount(String prescriptionNo) {
        // queryForObject throws if the prescription row is missing, and unboxing to int throws if
        // the column is NULL.
        return jdbcTemplate.queryForObject("SELECT print_count FROM out_prescription WHERE prescription_no = ?", Integer.class, prescriptionNo);
    }

    @Test
    void printerReceipt() throws Exception {
        SysEasyEntity entity = entity();
        entity.setBakValue("A12");
        fPrinterService.printerReceipt(entity);
        List<String> receipts = printed(entity);
        assertEquals(1, receipts.size(), "only the dispensing warehouse's prescription is printed");
        String receipt = receipts.get(0);
        // The bakValue shows up as the sequence number, and the visit number goes inside the QR
        // tag.
        assertTrue(receipt.contains("序号：A12") && receipt.contains("处方号:CF1001") && receipt.contains("<QR>MZ1001</QR>"), receipt);
        // The spec line joins specification, two spaces, x, quantity and quantity unit: 0.25g*24粒
        // with 2 and 盒.
        assertTrue(receipt.contains("<BOLD>阿莫西林胶囊</BOLD>") && receipt.contains("0.25g*24粒  x2盒"), receipt);
    }

    @Test
    void printerReceiptByHy() throws Exception {
        SysEasyEntity entity = entity("CF1001");
        entity.setSourceName("示例大药房");
        entity.setBakValue("示例路8号");
        fPrinterService.printerReceiptByHy(entity);
        String receipt = printed(entity).get(0);
        assertTrue(receipt.contains("# 示例大药房") && receipt.contains("电话:13800000000") && receipt.contains("示例路8号"), receipt);
        // 12.5 and 25 are printed with two decimals; the total over all lines is 25.00 since
        // CF1001 has one drug.
        assertTrue(receipt.contains("单价：12.50  总价：25.00") && receipt.contains("药品总价：25.00"), receipt);
        // One print raises the counter from 0 to 1.
        assertEquals(1, printCount("CF1001"));
    }

    @Test
    void printerReceiptDelivery() throws Exception {
        SysEasyEntity entity = entity("CF1001");
        // Recipient JSON; province, city and district are expected joined with dashes, and
        // detailsAddress printed after 详细地址.
        entity.setBakJsonStr("{\"name\":\"王五\",\"phone\":\"13700000000\",\"province\":\"浙江省\",\"city\":\"杭州市\","
                + "\"district\":\"西湖区\",\"address\":\"文三路\",\"detailsAddress\":\"1号\"}");
        fPrinterService.printerReceiptDelivery(entity);
        String receipt = printed(entity).get(0);
        assertTrue(receipt.contains("收件人:王五") && receipt.contains("地区：浙江省-杭州市-西湖区") && receipt.contains("详细地址：1号"), receipt);
        assertTrue(receipt.contains("处方号:CF1001") && receipt.endsWith("送货上门"), receipt);
    }

    @Test
    void printerReceiptRepair() throws Exception {
        SysEasyEntity entity = entity("CF1001");
        // No bakJsonStr is set, so the recipient and address asserted below must come from the
        // payment order looked up by this code.
        entity.setCode("PAY1003");
        fPrinterService.printerReceiptRepair(entity);
        String receipt = printed(entity).get(0);
        assertTrue(receipt.contains("收件人:李四") && receipt.contains("详细地址：88号2单元"), receipt);
    }

    @Test
    void getDetail() {
        List<JSONObject> detail = fPrinterService.getDetail(entity());
        // Keys are raw column names, and rows follow prescription_no order.
        assertEquals(List.of("CF1001", "CF1002"), detail.stream().map(row -> row.getString("prescription_no")).collect(Collectors.toList()));
    }

    @Test
    void rulesAndErrors() throws Exception {
        // CF1002 belongs to another warehouse, so nothing prints and its counter stays at 0.
        SysEasyEntity otherWarehouse = entity("CF1002");
        fPrinterService.printerReceiptByHy(otherWarehouse);
        assertEquals(List.of(), printed(otherWarehouse));
        assertEquals(0, printCount("CF1002"));

        // An unknown visit number must throw, naming that number in the message.
        SysEasyEntity unknownAdmission = entity("CF1001");
        unknownAdmission.setId("MZ0000");
        assertEquals("未查询到门诊号：MZ0000的挂号信息",
                assertThrows(RuntimeException.class, () -> fPrinterService.printerReceiptByHy(unknownAdmission)).getMessage());

        // An unknown payment order must throw before anything is printed.
        SysEasyEntity unknownOrder = entity("CF1001");
        unknownOrder.setCode("PAY0000");
        assertEquals("未查询到订单：PAY0000",
                assertThrows(RuntimeException.class, () -> fPrinterService.printerReceiptRepair(unknownOrder)).getMessage());
        assertEquals(List.of(), printed(unknownOrder));

        // Removing MZ1001's registration makes the reprint for order PAY1002 fail at the
        // registration lookup; insertRows restores the row for the next test.
        jdbcTemplate.update("DELETE FROM out_admission WHERE outpatient_no = 'MZ1001'");
        SysEasyEntity failedReprint = entity("CF1001");
        failedReprint.setCode("PAY1002");
        assertEquals("未查询到门诊号：MZ1001的挂号信息",
                assertThrows(RuntimeException.class, () -> fPrinterService.printerReceiptRepair(failedReprint)).getMessage());
    }
}
