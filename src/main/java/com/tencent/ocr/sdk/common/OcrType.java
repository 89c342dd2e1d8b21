package com.tencent.ocr.sdk.common;

/**
 * 识别类型. The declaration order is the mask type switch of BaseFragment.onViewCreated:
 * 4 and 12 (VIN strips) take mask 3, 13 (plate) mask 2, 14-15 (passport, page) mask 4,
 * 16-17 (licence booklets) mask 5; every other type keeps the ID-card sized mask.
 */
public enum OcrType {
    /**
     * Types are matched by ordinal, so inserting or reordering a constant moves every later type
     * to another mask.
     */
    IDCardOCR_FRONT,
    IDCardOCR_BACK,
    BankCardOCR,
    BusinessCardOCR,
    VinOCR,
    HMT_RESIDENT_PERMIT_OCR,
    HMT_RESIDENT_PERMIT_OCR_BACK,
    Exit_Entry_HK_Macao_Card,
    IDCardOCR_HK03,
    IDCardOCR_HK18,
    IDCardOCR_MACAU,
    IDCardOCR_TAIWAN,
    /**
     * Ordinal 12, the second type that gets the VIN-strip mask.
     */
    GENERAL_VIN,
    LicensePlateOCR,
    MLID_PASSPORT,
    COMMON_OCR,
    DriverLicenseOCR_BACK,
    DriverLicenseOCR_JAPAN,
    DriverLicenseOCR_KOREA,
    DriverLicenseOCR_PHI,
    DriverLicenseOCR_ML,
    DriverLicenseOCR_THAI,
    DriverLicenseOCR_INDONESIA,
    DriverLicenseOCR_SINGAPORE,
    IDCardOCR_INDONESIA,
    IDCardOCR_ML,
    IDCardOCR_KOREA,
    IDCardOCR_TH,
    IDCardOCR_SINGAPORE,
    IDCardOCR_JAPAN,
    SSSID_PHI,
    UMID_PHI,
    TinID_PHI,
    VoteID_PHI
}
