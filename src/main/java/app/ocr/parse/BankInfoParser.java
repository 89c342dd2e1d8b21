package app.ocr.parse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The licence plate search of LicensePlateProcessor, answered without publishing a result:
 * DriveLicenseParser reads the plate of a vehicle licence with it.
 */
public final class BankInfoParser {
    public static BankInfoParser instance;

    /**
     * The plate patterns in LicensePlateProcessor's order, with "桂" read as "挂" as there.
     */
    public final String findLicensePlate(String text) {
        String result = text.replace("桂", "挂");
        // The first pattern that finds a plate wins, so this order decides which of several
        // overlapping plate forms is returned.
        Pattern[] patterns = {LicensePlateProcessor.smallEnergyPlatePattern, LicensePlateProcessor.largeEnergyPlatePattern,
                LicensePlateProcessor.plainPlatePattern, LicensePlateProcessor.specialPlatePattern, LicensePlateProcessor.policePlatePattern,
                LicensePlateProcessor.hkMacauPlatePattern, LicensePlateProcessor.civilAviationPlatePattern};
        for (Pattern pattern : patterns) {
            Matcher matcher = pattern.matcher(result);
            if (matcher.find()) {
                String plate = matcher.group();
                // The province "挂" is turned back; a special plate's trailing "挂" is the trailer suffix.
                if (pattern != LicensePlateProcessor.specialPlatePattern || plate.startsWith("挂")) {
                    plate = plate.replaceFirst("挂", "桂");
                }
                return plate;
            }
        }
        // Null means that no pattern matched. text itself must be non-null, or replace throws.
        return null;
    }

    public static BankInfoParser getInstance() {
        if (instance == null) {
            instance = new BankInfoParser();
        }
        return instance;
    }
}
