package app.ocr.parse;

import static app.ocr.parse.ScanScreen.IMAGE;
import static app.ocr.parse.ScanScreen.ocr;
import static app.ocr.parse.ScanScreen.result;
import static app.ocr.parse.ScanScreen.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.xt.ocr.sdk.ui.ScanActivity;
import com.xt.ocr.vision.OCRResult;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the parsers rest on, related cases grouped.
 */
@RunWith(RobolectricTestRunner.class)
public class ParserRulesTest {

    @After
    public void resetSharedState() {
        VinParser.sMultiVerify = false;
        VinParser.sMultiVerifying.clear();
        FlightTicketParser.multiVerify = false;
        FlightTicketParser.seenFlightNos.clear();
        DriveLicenseParser.optionalTags.clear();
        BusinessLicenseParser.parseCount = 0;
        BusinessLicenseParser.validDateFound = false;
        BusinessLicenseParser.foundFields.clear();
    }

    private static String vin(String... lines) {
        ScanActivity activity = start(9);
        OCRResult ocr = ocr(lines);
        VinParser.instance.parseVin(ocr.mResult, IMAGE, ocr, false);
        return result(activity).getString("vin");
    }

    @Test
    public void vinTakesTheLReadingOrTheDelimitedOne() {
        // 18 characters: the first pattern reads the L and 16 more, the second the last 17
        assertEquals("LSVAB4189E2010934", vin("LSVAB4189E20109345"));
        assertEquals("WVWZZZ1JZXW000001", vin("车架号", "WVWZZZ1JZXW000001"));
    }

    @Test
    public void vinMultiVerifyWaitsForASecondEqualReading() {
        VinParser.sMultiVerify = true;
        ScanActivity activity = start(9);
        OCRResult first = ocr("LSVAB4189E2010934");
        OCRResult other = ocr("LSVAB4189E2010935");
        assertFalse(VinParser.instance.parseVin(first.mResult, IMAGE, first, false));
        assertFalse(VinParser.instance.parseVin(other.mResult, IMAGE, other, false));
        assertNull(result(activity));
        assertTrue(VinParser.instance.parseVin(first.mResult, IMAGE, first, false));
        assertEquals("LSVAB4189E2010934", result(activity).getString("vin"));
        assertTrue(VinParser.sMultiVerifying.isEmpty());
    }

    private static JSONObject plate(String line) {
        ScanActivity activity = start(3);
        OCRResult ocr = ocr(line);
        LicensePlateProcessor.getInstance().recognize(ocr.mResult, IMAGE, ocr, false);
        return result(activity);
    }

    @Test
    public void plateNewEnergyBeforePlainGuiAndTrailerOToZero() {
        JSONObject largeEnergy = plate("粤B12345D");
        assertEquals(2, largeEnergy.getIntValue("licensePlateType"));
        assertEquals("粤B12345D", largeEnergy.getString("licensePlate"));
        assertEquals("粤BD12345", plate("粤BD12345").getString("licensePlate"));
        assertEquals(1, plate("粤BD12345").getIntValue("licensePlateType"));
        assertEquals("桂A12345", plate("桂A12345").getString("licensePlate"));
        JSONObject trailer = plate("桂A1234挂");
        assertEquals(4, trailer.getIntValue("licensePlateType"));
        assertEquals("桂A1234挂", trailer.getString("licensePlate"));
        assertEquals("京A10234", plate("京A1O234").getString("licensePlate"));
    }

    @Test
    public void idBackPeriodMustBeTwentyOneCharacters() {
        ScanActivity activity = start(2);
        OCRResult longTerm = ocr("中华人民共和国", "居民身份证", "签发机关北京市公安局", "有效期限2015.01.01-长期");
        assertFalse(IdCardParser.getInstance().parseBackSide(longTerm.mIdResult, IMAGE, longTerm));
        assertNull(result(activity));
    }

    @Test
    public void foreignIdRemovesEachFieldBeforeTheNextSearch() {
        ScanActivity activity = start(1);
        // The validity range comes before the birth date, so the birthday is found only once the
        // range is removed.
        OCRResult ocr = ocr("外国人永久居留身份证", "姓名/Name", "WANG, LEI", "性别/Sex", "男/M",
                "有效期限/Period of Validity", "2020.01.01-2030.01.01", "出生日期/Date of Birth", "1985.03.12",
                "证件号码/Card No.", "931234198503120011");
        if (!IdCardParser.getInstance().parseFrontSide(ocr.mIdResult, IMAGE, ocr)) {
            IdCardParser.getInstance().parseForeignId(ocr.mIdResult, IMAGE, ocr);
        }
        JSONObject json = result(activity);
        assertEquals("931234198503120011", json.getString("idNo"));
        assertEquals("WANG, LEI", json.getString("name"));
        assertEquals("男/M", json.getString("sex"));
        assertEquals("1985.03.12", json.getString("birthday"));
        assertEquals("2020.01.01-2030.01.01", json.getString("validDate"));
    }

    @Test
    public void foreignIdWithoutTheNameLabelTakesAllBeforeTheSexLabel() {
        ScanActivity activity = start(1);
        OCRResult ocr = ocr("WANG, LEI", "性别/Sex", "男/M", "2020.01.01-2030.01.01", "1985.03.12", "931234198503120011");
        IdCardParser.getInstance().parseForeignId(ocr.mIdResult, IMAGE, ocr);
        assertEquals("WANG, LEI", result(activity).getString("name"));
    }

    private static JSONObject businessLicence(String type, String... extra) {
        ScanActivity activity = start(5);
        String[] lines = {"营业执照", "统一社会信用代码", "92110105MA01XYZW9K", "名称", "北京某某小吃店", "类型", type,
                "经营者", "李四", "经营场所", "北京市朝阳区建国路2号", "注册日期", "2018年03月15日", "经营范围", "餐饮服务。",
                "登记机关", "北京市朝阳区市场监督管理局"};
        String[] all = new String[extra.length + lines.length];
        System.arraycopy(extra, 0, all, 0, extra.length);
        System.arraycopy(lines, 0, all, extra.length, lines.length);
        OCRResult ocr = ocr(all);
        BusinessLicenseParser.getInstance().parse(ocr.mResult, IMAGE, ocr);
        return result(activity);
    }

    @Test
    public void businessLicenceGateAndTheSoleTraderExceptions() {
        // 个体: no registered capital nor validity needed; 经营者 and 经营场所 stand for the others
        JSONObject soleTrader = businessLicence("个体工商户");
        assertEquals("李四", soleTrader.getString("legalPeople"));
        assertEquals("北京市朝阳区建国路2号", soleTrader.getString("businessAddress"));
        assertEquals("2018年03月15日", soleTrader.getString("createDate"));
        assertEquals("经营范围餐饮服务。", soleTrader.getString("businessArea"));
        // A company needs its registered capital
        assertNull(businessLicence("有限责任公司"));
        // Without the credit code or register number nothing else is read
        int gatedFrames = BusinessLicenseParser.parseCount;
        ScanActivity activity = start(5);
        OCRResult noCode = ocr("营业执照", "名称", "北京某某小吃店", "类型", "个体工商户", "经营者", "李四", "注册日期", "2018年03月15日");
        BusinessLicenseParser.getInstance().parse(noCode.mResult, IMAGE, noCode);
        assertNull(result(activity));
        assertEquals(gatedFrames, BusinessLicenseParser.parseCount);
    }

    @Test
    public void businessLicenceFieldsOfAnEarlierFrameAndACodeAfterAColon() {
        Collections.addAll(BusinessLicenseParser.foundFields, "businessType", "validDate", "createDate");
        ScanActivity activity = start(5);
        // No registered capital and the type only from an earlier frame: not known as 个体, no result
        OCRResult noCapital = ocr("统一社会信用代码：91110105MA01ABCD1X", "名称", "北京某某科技有限公司");
        BusinessLicenseParser.getInstance().parse(noCapital.mResult, IMAGE, noCapital);
        assertNull(result(activity));
        OCRResult ocr = ocr("统一社会信用代码：91110105MA01ABCD1X", "名称", "北京某某科技有限公司", "注册资本", "100万元",
                "法定代表人", "张三丰", "住所", "北京市朝阳区建国路1号", "经营范围", "技术开发。", "登记机关", "北京市朝阳区市场监督管理局");
        BusinessLicenseParser.getInstance().parse(ocr.mResult, IMAGE, ocr);
        JSONObject json = result(activity);
        assertEquals("91110105MA01ABCD1X", json.getString("socialCreditCode"));
        assertEquals("经营范围技术开发。", json.getString("businessArea"));
    }

    private static final String[] DRIVING_LICENCE = {"号牌号码", "京A12345", "车辆类型", "小型轿车",
            "住址", "北京市朝阳区人民路1号", "所有人", "张三丰", "品牌型号", "大众汽车牌SVW71",
            "车辆识别代号", "LSVAB4189E2010934", "注册日期", "2015年06月01日", "发证日期", "2015年06月08日"};

    @Test
    public void drivingLicenceClaimsTheAddressBeforeTheOwnerAndSkipsObligatedTags() {
        ScanActivity activity = start(10);
        OCRResult ocr = ocr(DRIVING_LICENCE);
        // No engine number: rejected until engineNo is an obligated tag
        assertFalse(DriveLicenseParser.instance.parse(ocr.mResult, IMAGE, ocr, false));
        assertNull(result(activity));
        DriveLicenseParser.optionalTags.add("engineNo");
        assertTrue(DriveLicenseParser.instance.parse(ocr.mResult, IMAGE, ocr, false));
        JSONObject json = result(activity);
        assertEquals("北京市朝阳区人民路1号", json.getString("address"));
        assertEquals("张三丰", json.getString("owner"));
        assertFalse(json.containsKey("engineNo"));
    }

    @Test
    public void drivingLicenceKeepsTheDashesOfDatesOnly() {
        ScanActivity activity = start(10);
        OCRResult ocr = ocr("号牌号码", "粤A12345", "车辆类型", "小型轿车", "所有人", "陈大文", "住址", "广东省广州市天河区体育西路88号",
                "品牌型号", "大众汽车牌SVW71", "车辆识别代号", "LFV3A23C4K3012345", "发动机号码", "654-321B",
                "注册日期", "2019-03-15", "发证日期", "2019-03-20");
        assertTrue(DriveLicenseParser.instance.parse(ocr.mResult, IMAGE, ocr, false));
        JSONObject json = result(activity);
        assertEquals("654321B", json.getString("engineNo"));
        assertEquals("2019-03-15", json.getString("registerDate"));
        assertEquals("2019-03-20", json.getString("issueDate"));
    }

    @Test
    public void invoicePriceKeepsTheCentsOfMillions() {
        ScanActivity activity = start(8);
        OCRResult ocr = ocr("发票代码：011001900111", "12345678901234567890", "开票日期：2020年01月15日", "名称：北京买方科技有限公司",
                "纳税人识别号：91110105MA01ABCD1X", "壹佰贰拾叁万肆仟伍佰陆拾柒圆捌角玖分", "¥1234567.89", "名称：上海卖方贸易有限公司");
        InvoiceParser.instance.parseInvoice(ocr.mResult, IMAGE, ocr);
        assertEquals("1234567.89", result(activity).getString("price"));
    }

    @Test
    public void bicyclePlateLetterIsAnyButI() {
        ScanActivity noPlate = start(12);
        OCRResult withI = ocr("苏I", "12345");
        BicyclePlateParser.instance.parse(withI.mResult, IMAGE, withI);
        assertNull(result(noPlate));
        ScanActivity activity = start(12);
        OCRResult ocr = ocr("苏Z", "12345");
        BicyclePlateParser.instance.parse(ocr.mResult, IMAGE, ocr);
        assertEquals("苏Z12345", result(activity).getString("bicyclePlate"));
    }

    @Test
    public void flightNumberMustStandAloneAndMultiVerifyWaits() {
        FlightTicketParser.multiVerify = true;
        ScanActivity activity = start(13);
        OCRResult ocr = ocr("12JAN", "航班CA1234", "MU5678", "03A");
        assertFalse(FlightTicketParser.instance.parse(ocr.mResult, IMAGE, ocr, false));
        assertNull(result(activity));
        assertTrue(FlightTicketParser.instance.parse(ocr.mResult, IMAGE, ocr, false));
        assertEquals("MU5678", result(activity).getString("flightNo"));
    }

    @Test
    public void phoneNumberSeenTwiceIsReportedOnce() {
        ScanActivity activity = start(11);
        OCRResult ocr = ocr("13812345678", "手机 138 1234 5678", "13912345678");
        PhoneNumberProcessor.instance.parsePhoneNumbers(ocr.mResult, IMAGE, ocr);
        assertEquals("[\"13812345678\",\"13912345678\"]", result(activity).getJSONArray("phoneNumbers").toJSONString());
    }
}
