/*
 * Request body holding the card side, front and back images as base64, and a token. It is filled
 * only through its setters.
 */
package com.tencent.ocr.sdk.entity;

/**
 * 增强模式卡证识别请求体，Gson 以字段名作为请求 json 的 key
 */
public class OcrModeReq {

    private String cardSide;
    private String frontImageBase64;
    private String backImageBase64;
    private String token;

    public void setCardSide(String cardSide) {
        this.cardSide = cardSide;
    }

    public void setFrontImageBase64(String frontImageBase64) {
        this.frontImageBase64 = frontImageBase64;
    }

    public void setBackImageBase64(String backImageBase64) {
        this.backImageBase64 = backImageBase64;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The token is left out and the images are printed as lengths; for example a 4000-character
     * image prints 4000, and null prints 0.
     */
    @Override
    public String toString() {
        // 图片只打印长度
        return "OcrModeReq{cardSide=" + cardSide
                + ", frontImageBase64=" + (frontImageBase64 == null ? 0 : frontImageBase64.length())
                + ", backImageBase64=" + (backImageBase64 == null ? 0 : backImageBase64.length()) + "}";
    }
}
