/*
 * Holds detection thresholds, built through a Builder that writes straight into one instance.
 * build() returns that same object, so setter calls made on the builder afterwards still change a
 * config already handed out. Edge padding and shake score have no builder setter, so they keep
 * their initial values of 10 and 0.5. Every other field stays zero unless it is set.
 */
package com.tencent.ocr.sdk.common;

/**
 * 检测阈值配置. Zero means "use the type's default" (10 for the edge padding).
 */
public class OcrStartupConfig {
    private float blurThreshold;
    private int validCountThreshold;
    private float targetAreaLowerRatio;
    private float targetAreaUpperRatio;
    private int edgeDetectInnerPadding = 10;
    private float shakeScore = 0.5F;

    public static Builder builder() {
        return new Builder();
    }

    public float getBlurThreshold() {
        return blurThreshold;
    }

    public int getValidCountThreshold() {
        return validCountThreshold;
    }

    public float getTargetAreaLowerRatio() {
        return targetAreaLowerRatio;
    }

    public float getTargetAreaUpperRatio() {
        return targetAreaUpperRatio;
    }

    public int getEdgeDetectInnerPadding() {
        return edgeDetectInnerPadding;
    }

    public float getShakeScore() {
        return shakeScore;
    }

    @Override
    public String toString() {
        // Prints all six fields, including the two that the builder cannot set.
        return "OcrStartupConfig{blurThreshold=" + blurThreshold + ", validCountThreshold=" + validCountThreshold
                + ", targetAreaLowerRatio=" + targetAreaLowerRatio + ", targetAreaUpperRatio=" + targetAreaUpperRatio
                + ", edgeDetectInnerPadding=" + edgeDetectInnerPadding + ", shakeScore=" + shakeScore + "}";
    }

    public static final class Builder {
        /**
         * The builder owns this instance and writes into it directly; build() returns it without a
         * copy.
         */
        private final OcrStartupConfig config = new OcrStartupConfig();

        public Builder setBlurThreshold(float value) {
            config.blurThreshold = value;
            return this;
        }

        public Builder setValidCountThreshold(int value) {
            config.validCountThreshold = value;
            return this;
        }

        public Builder setTargetAreaLowerRatio(float value) {
            config.targetAreaLowerRatio = value;
            return this;
        }

        public Builder setTargetAreaUpperRatio(float value) {
            config.targetAreaUpperRatio = value;
            return this;
        }

        public OcrStartupConfig build() {
            return config;
        }
    }
}
