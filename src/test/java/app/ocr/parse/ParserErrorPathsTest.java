/*
 * Checks that the parsers report nothing to the scan screen for empty or incomplete text. Each
 * test starts screens of the parsers' types with start, so bindParsers points those parsers at the
 * screens' handlers. It then feeds text built by ocr straight into the parse methods and asserts
 * that the screens still hold no result. Boolean parse methods are also asserted false.
 */
package app.ocr.parse;

import static app.ocr.parse.ScanScreen.IMAGE;
import static app.ocr.parse.ScanScreen.ocr;
import static app.ocr.parse.ScanScreen.result;
import static app.ocr.parse.ScanScreen.start;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.xt.ocr.sdk.ui.ScanActivity;
import com.xt.ocr.vision.OCRResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The checks each parser makes before it reports: empty text, and text without the document's
 * labels or numbers, end the parse with no result for the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ParserErrorPathsTest {

    @Test
    public void emptyTextGivesNoResult() {
        OCRResult empty = ocr();
        // Type 1 makes bindParsers point IdCardParser at this screen's result handler, so a report
        // from any ID-card parse below would reach it.
        ScanActivity activity = start(1);
        assertFalse(IdCardParser.getInstance().parseFrontSide("", IMAGE, empty));
        assertFalse(IdCardParser.getInstance().parseBackSide("", IMAGE, empty));
        // Calls without an assertion are checked only through the null result at the end of the
        // test.
        IdCardParser.getInstance().parseForeignId("", IMAGE, empty);
        assertFalse(LicensePlateProcessor.getInstance().recognize("", IMAGE, empty, false));
        assertFalse(BankCardParser.getInstance().parse("", IMAGE, empty));
        BusinessLicenseParser.getInstance().parse("", IMAGE, empty);
        assertFalse(new CustomizedLicenseParser().parse("名称", "", "名称", IMAGE, empty));
        assertFalse(QrResultHandler.getInstance().handle("", IMAGE, empty));
        new InvoiceParser().parseInvoice("", IMAGE, empty);
        assertFalse(new VinParser().parseVin("", IMAGE, empty, false));
        assertFalse(new DriveLicenseParser().parse("", IMAGE, empty, false));
        assertFalse(new PhoneNumberProcessor().parsePhoneNumbers("", IMAGE, empty));
        assertFalse(new BicyclePlateParser().parse("", IMAGE, empty));
        assertFalse(new FlightTicketParser().parse("", IMAGE, empty, false));
        // A null result here means none of the parses above reported through the screen's handler.
        assertNull(result(activity));
    }

    @Test
    public void idCardTextWithoutItsLabelsInOrderGivesNoResult() {
        ScanActivity activity = start(1);
        IdCardParser parser = IdCardParser.getInstance();
        // No 公民身份号码 label; an out-of-order label; the number only in the address; an empty field
        OCRResult noLabel = ocr("姓名张三", "性别男", "民族汉", "出生1990年1月1日", "住址北京市朝阳区110101199001011234");
        OCRResult outOfOrder = ocr("性别男", "姓名张三", "民族汉", "出生1990年1月1日", "住址北京市", "公民身份号码110101199001011234");
        OCRResult numberInAddress = ocr("姓名张三", "性别男", "民族汉", "出生1990年1月1日", "住址110101199001011234", "公民身份号码");
        OCRResult emptyNation = ocr("姓名张三", "性别男", "民族", "出生1990年1月1日", "住址北京市", "公民身份号码110101199001011234");
        OCRResult backWithoutPeriod = ocr("中华人民共和国", "居民身份证", "签发机关北京市公安局");
        // ID parsing reads mIdResult, the lines joined with nothing between them and ending in the
        // end marker, e.g. 姓名张三性别男…##end##, so each field runs up to the next label.
        assertFalse(parser.parseFrontSide(noLabel.mIdResult, IMAGE, noLabel));
        assertFalse(parser.parseFrontSide(outOfOrder.mIdResult, IMAGE, outOfOrder));
        assertFalse(parser.parseFrontSide(numberInAddress.mIdResult, IMAGE, numberInAddress));
        assertFalse(parser.parseFrontSide(emptyNation.mIdResult, IMAGE, emptyNation));
        // The foreign-ID parse has no assertion of its own; only the final null result covers it.
        parser.parseForeignId(noLabel.mIdResult, IMAGE, noLabel);
        assertFalse(parser.parseBackSide(backWithoutPeriod.mIdResult, IMAGE, backWithoutPeriod));
        assertNull(result(activity));
    }

    @Test
    public void textWithoutTheDocumentsNumbersGivesNoResult() {
        // Starting these types first creates the shared instances used below, such as
        // VinParser.instance, and binds each parser to its own screen's handler.
        int[] types = {3, 4, 7, 9, 10, 11, 12, 13};
        ScanActivity[] screens = new ScanActivity[types.length];
        for (int i = 0; i < types.length; i++) {
            screens[i] = start(types[i]);
        }
        // A 15-digit card number, a VIN cut short, a flight number only inside a longer item
        OCRResult ocr = ocr("中国银行", "6228 4800 2000 006", "车辆识别代号", "LSVAB4189E201", "12JAN", "航班CA1234", "03A");
        // Every parser here gets mResult, each line followed by ###, e.g. 中国银行###6228 4800 2000
        // 006###….
        assertFalse(LicensePlateProcessor.getInstance().recognize(ocr.mResult, IMAGE, ocr, false));
        assertFalse(BankCardParser.getInstance().parse(ocr.mResult, IMAGE, ocr));
        assertFalse(QrResultHandler.getInstance().handle(ocr.mResult, IMAGE, ocr));
        assertFalse(VinParser.instance.parseVin(ocr.mResult, IMAGE, ocr, false));
        assertFalse(DriveLicenseParser.instance.parse(ocr.mResult, IMAGE, ocr, false));
        PhoneNumberProcessor.instance.parsePhoneNumbers(ocr.mResult, IMAGE, ocr);
        BicyclePlateParser.instance.parse(ocr.mResult, IMAGE, ocr);
        assertFalse(FlightTicketParser.instance.parse(ocr.mResult, IMAGE, ocr, false));
        // Each type's screen is checked separately, and the message names the type that got a
        // result.
        for (int i = 0; i < types.length; i++) {
            assertNull("type " + types[i], result(screens[i]));
        }
    }

    @Test
    public void textMissingAKeywordOrAPartyGivesNoResult() {
        ScanActivity activity = start(6);
        OCRResult licence = ocr("营业执照", "北京某某科技有限公司");
        // The text has 营业执照 but no 名称, so one of the two requested keywords is missing; the
        // keyword string uses the same ### separator as mResult.
        assertFalse(CustomizedLicenseParser.instance.parse("营业执照###名称", licence.mResult, "营业执照###名称", IMAGE, licence));
        ScanActivity invoiceScreen = start(8);
        // There is only one 名称 and one 纳税人识别号, so a single party is present.
        OCRResult oneParty = ocr("发票代码：011001900111", "12345678901234567890", "开票日期：2020年01月15日",
                "名称：北京买方科技有限公司", "纳税人识别号：91110105MA01ABCD1X", "壹仟零陆拾圆整");
        InvoiceParser.instance.parseInvoice(oneParty.mResult, IMAGE, oneParty);
        // Both the invoice screen and the type-6 screen must finish the test without a result.
        assertNull(result(invoiceScreen));
        assertNull(result(activity));
    }
}
