package app.ocr.parse;

import static app.ocr.parse.ScanScreen.IMAGE;
import static app.ocr.parse.ScanScreen.ocr;
import static app.ocr.parse.ScanScreen.result;
import static app.ocr.parse.ScanScreen.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.xt.ocr.sdk.ui.ScanActivity;
import com.xt.ocr.vision.OCRResult;

import config.OcrConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One scan per document type (0 to 13) on good text: the parser FrameAnalyzer picks for the type
 * gets the text OCRResult builds and reports through the screen's ScanResultHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    @Test
    public void type0GeneralTextItemsWithTheirBoxes() {
        ScanActivity activity = start(0);
        OCRResult ocr = ocr("收据", "合计 100.00");
        ResultDispatcher.instance.dispatchResult(IMAGE, ocr);
        JSONObject item = result(activity).getJSONArray("textItems").getJSONObject(1);
        assertEquals("合计 100.00", item.getString("text"));
        assertEquals(40, item.getJSONObject("firstPoint").getIntValue("y"));
        assertEquals(200, item.getJSONObject("secondPoint").getIntValue("x"));
        assertEquals(65, item.getJSONObject("secondPoint").getIntValue("y"));
    }

    @Test
    public void type1IdCardFront() {
        ScanActivity activity = start(1);
        OCRResult ocr = ocr("姓名张三", "性别男", "民族汉", "出生1990年1月1日", "住址北京市朝阳区建国路1号", "公民身份号码110101199001011234");
        IdCardParser.getInstance().parseFrontSide(ocr.mIdResult, IMAGE, ocr);
        JSONObject json = result(activity);
        assertEquals("110101199001011234", json.getString("idNo"));
        assertEquals("张三", json.getString("name"));
        assertEquals("男", json.getString("sex"));
        assertEquals("汉", json.getString("nation"));
        assertEquals("1990年1月1日", json.getString("birthday"));
        assertEquals("北京市朝阳区建国路1号", json.getString("address"));
    }

    @Test
    public void type2IdCardBack() {
        ScanActivity activity = start(2);
        OCRResult ocr = ocr("中华人民共和国", "居民身份证", "签发机关北京市公安局朝阳分局", "有效期限2015.01.01-2035.01.01");
        assertTrue(IdCardParser.getInstance().parseBackSide(ocr.mIdResult, IMAGE, ocr));
        JSONObject json = result(activity);
        assertEquals("北京市公安局朝阳分局", json.getString("issueOrg"));
        assertEquals("2015.01.01-2035.01.01", json.getString("validPeriod"));
    }

    @Test
    public void type3LicensePlate() {
        ScanActivity activity = start(3);
        OCRResult ocr = ocr("京A·12345");
        LicensePlateProcessor.getInstance().recognize(ocr.mResult, IMAGE, ocr, false);
        JSONObject json = result(activity);
        assertEquals("京A12345", json.getString("licensePlate"));
        assertEquals(3, json.getIntValue("licensePlateType"));
    }

    @Test
    public void type4BankCardNumber() {
        ScanActivity activity = start(4);
        OCRResult ocr = ocr("中国银行", "6217 8500 0001 2345 678", "06/28");
        BankCardParser.getInstance().parse(ocr.mResult, IMAGE, ocr);
        JSONObject json = result(activity);
        assertEquals("6217850000012345678", json.getString("bankCardNo"));
        assertTrue(json.containsKey("imagePath"));
    }

    @Test
    public void type5BusinessLicence() {
        ScanActivity activity = start(5);
        OCRResult ocr = ocr("营业执照", "统一社会信用代码", "91110105MA01ABCD1X", "名称", "北京某某科技有限公司", "类型", "有限责任公司",
                "法定代表人", "张三丰", "注册资本", "100万元", "成立日期", "2015年05月20日", "营业期限", "2015年06月01日至长期",
                "住所", "北京市朝阳区建国路1号", "经营范围", "技术开发；技术咨询。", "登记机关", "北京市朝阳区市场监督管理局");
        BusinessLicenseParser.getInstance().parse(ocr.mResult, IMAGE, ocr);
        JSONObject json = result(activity);
        assertEquals("91110105MA01ABCD1X", json.getString("socialCreditCode"));
        assertEquals("北京某某科技有限公司", json.getString("businessName"));
        assertEquals("有限责任公司", json.getString("businessType"));
        assertEquals("张三丰", json.getString("legalPeople"));
        assertEquals("100万元", json.getString("registerMoney"));
        assertEquals("2015年05月20日", json.getString("createDate"));
        assertEquals("2015年06月01日至长期", json.getString("validDate"));
        assertEquals("北京市朝阳区建国路1号", json.getString("businessAddress"));
        assertEquals("经营范围技术开发；技术咨询。", json.getString("businessArea"));
    }

    @Test
    public void type6CustomisedLicenceOpensTheFieldPicker() {
        OcrConfig config = new OcrConfig();
        config.type = 6;
        config.modelName = "营业执照###名称";
        config.labelPath = "[{\"typeTag\":\"businessName\",\"typeName\":\"名称\"}]";
        ScanActivity activity = start(config);
        OCRResult ocr = ocr("营业执照", "名称", "北京某某科技有限公司");
        CustomizedLicenseParser.instance.parse(config.modelName, ocr.mResult, config.modelName, IMAGE, ocr);
        assertEquals(View.VISIBLE, activity.licensePickView.getVisibility());
        assertEquals(View.GONE, activity.maskView.getVisibility());
        assertNull(result(activity));
    }

    @Test
    public void type7SocialSecurityNumber() {
        ScanActivity activity = start(7);
        OCRResult ocr = ocr("中华人民共和国社会保障卡", "姓名张三", "社会保障号码11010119900101123X");
        QrResultHandler.getInstance().handle(ocr.mResult, IMAGE, ocr);
        assertEquals("11010119900101123X", result(activity).getString("securityNo"));
    }

    @Test
    public void type8Invoice() {
        ScanActivity activity = start(8);
        OCRResult ocr = ocr("发票代码：011001900111", "校验码", "12345678901234567890", "开票日期：2020年01月15日",
                "名称：北京买方科技有限公司", "纳税人识别号：91110105MA01ABCD1X", "地址、电话：北京市朝阳区建国路1号01012345678",
                "开户行及账号：中国银行北京分行1234567890", "*信息技术服务*软件开发", "1000.00", "6%", "60.00",
                "价税合计（大写）", "壹仟零陆拾圆整", "（小写）¥1060.00",
                "名称：上海卖方贸易有限公司", "纳税人识别号：91310115MA1K4XYZ2B", "地址、电话：上海市浦东新区世纪大道100号02187654321",
                "开户行及账号：招商银行上海分行9876543210");
        InvoiceParser.instance.parseInvoice(ocr.mResult, IMAGE, ocr);
        JSONObject json = result(activity);
        assertEquals("011001900111", json.getString("invoiceCode"));
        assertEquals("12345678901234567890", json.getString("VerificationCode"));
        assertEquals("2020年01月15日", json.getString("invoiceDate"));
        assertEquals("北京买方科技有限公司", json.getString("purchaserName"));
        assertEquals("上海卖方贸易有限公司", json.getString("sellerName"));
        assertEquals("91110105MA01ABCD1X", json.getString("purchaserTIN"));
        assertEquals("91310115MA1K4XYZ2B", json.getString("sellerTIN"));
        assertEquals("壹仟零陆拾圆整", json.getString("priceUpper"));
        assertEquals(1060f, json.getFloatValue("price"), 0f);
        assertEquals("6%", json.getString("taxRate"));
        assertEquals("*信息技术服务*软件开发", json.getJSONArray("goods").getString(0));
        assertEquals("上海市浦东新区世纪大道100号02187654321", json.getString("sellerADDR"));
        assertEquals("中国银行北京分行1234567890", json.getString("purchaserBankInfo"));
    }

    @Test
    public void type9Vin() {
        ScanActivity activity = start(9);
        OCRResult ocr = ocr("车辆识别代号", "LSVAB4189E2010934");
        VinParser.instance.parseVin(ocr.mResult, IMAGE, ocr, false);
        assertEquals("LSVAB4189E2010934", result(activity).getString("vin"));
    }

    @Test
    public void type10VehicleDrivingLicence() {
        ScanActivity activity = start(10);
        OCRResult ocr = ocr("号牌号码", "京A12345", "车辆类型", "小型轿车", "所有人", "张三丰", "住址", "北京市朝阳区建国路1号",
                "品牌型号", "大众汽车牌SVW71", "车辆识别代号", "LSVAB4189E2010934", "发动机号码", "123456A",
                "注册日期", "2015年06月01日", "发证日期", "2015年06月08日");
        DriveLicenseParser.instance.parse(ocr.mResult, IMAGE, ocr, false);
        JSONObject json = result(activity);
        assertEquals("LSVAB4189E2010934", json.getString("vin"));
        assertEquals("京A12345", json.getString("licensePlate"));
        assertEquals("北京市朝阳区建国路1号", json.getString("address"));
        assertEquals("张三丰", json.getString("owner"));
        assertEquals("123456A", json.getString("engineNo"));
        assertEquals("大众汽车牌SVW71", json.getString("bandType"));
        assertEquals("小型轿车", json.getString("vehicleType"));
        assertEquals("2015年06月01日", json.getString("registerDate"));
        assertEquals("2015年06月08日", json.getString("issueDate"));
    }

    @Test
    public void type11PhoneNumbers() {
        ScanActivity activity = start(11);
        OCRResult ocr = ocr("张三 138-1234-5678", "李四 13912345678");
        PhoneNumberProcessor.instance.parsePhoneNumbers(ocr.mResult, IMAGE, ocr);
        assertEquals("[\"13812345678\",\"13912345678\"]", result(activity).getJSONArray("phoneNumbers").toJSONString());
    }

    @Test
    public void type12BicyclePlate() {
        ScanActivity activity = start(12);
        OCRResult ocr = ocr("苏A", "12345");
        BicyclePlateParser.instance.parse(ocr.mResult, IMAGE, ocr);
        assertEquals("苏A12345", result(activity).getString("bicyclePlate"));
    }

    @Test
    public void type13BoardingPass() {
        ScanActivity activity = start(13);
        OCRResult ocr = ocr("登机牌 BOARDING PASS", "12JAN", "CA1234", "03A", "0948");
        FlightTicketParser.instance.parse(ocr.mResult, IMAGE, ocr, false);
        JSONObject json = result(activity);
        assertEquals("CA1234", json.getString("flightNo"));
        assertEquals("12JAN", json.getString("flightDate"));
        assertEquals("03A", json.getString("seatNo"));
        assertEquals("0948", json.getString("flightTime"));
    }
}
