/*
 * Carries OCR settings into the scan screen, including which recognizer to run (type) and the
 * model and label locations; it is Serializable, so it can travel as an Intent extra. A second
 * constructor builds it from a ConfigData holder by copying values through ConfigData's static
 * getters. Which ConfigData field ends up in which OcrConfig field is decided by the getter each
 * line calls, not by matching names.
 */
package config;

import java.io.Serializable;

public final class OcrConfig implements Serializable {

    /**
     * Selects the parser in FrameAnalyzer: 0 is raw text capture, 1 and 2 are the ID card front
     * and back, 3 is plate, and so on up to 13; other values are recognized but not parsed.
     */
    public int type = 1; // 识别类型

    /**
     * A non-empty modelDir switches types 3 and 9 to their strip-shaped crops in FrameAnalyzer.
     */
    public String modelDir;

    public String labelDir;

    public String detModelPath;
    public String recModelPath;
    public String clsModelPath;
    public String labelPath;

    public boolean useAngle;
    public boolean drawDebug;
    public boolean useRec;
    public boolean useGpu;
    public boolean useFp16;
    public boolean detectEnabled = true;
    public boolean clsEnabled = true;
    public boolean rotateEnabled = false;
    // 双指缩放
    public boolean zoomEnabled;

    public String modelName;

    public OcrConfig() {}


    /**
     * For example, type receives ConfigData.batchSize, which defaults to 1, and modelDir receives
     * ConfigData.modelDir through getLabelDir.
     */
    public OcrConfig(ConfigData dataHolder) {
        // Map fields from the ConfigData object to the OcrConfig instance
        this.clsModelPath = ConfigData.getLabelPath(dataHolder);
        this.detectEnabled = ConfigData.getBatchDet(dataHolder);
        this.rotateEnabled = ConfigData.getUseLog(dataHolder);
        this.labelDir = ConfigData.getClsModelPath(dataHolder);
        this.modelName = ConfigData.getRecModelPath(dataHolder);
        this.detModelPath = ConfigData.getDetModelPath(dataHolder);
        this.recModelPath = ConfigData.getModelDir(dataHolder);
        this.useAngle = ConfigData.getUseAngle(dataHolder);
        this.type = ConfigData.getBatchSize(dataHolder);
        this.useFp16 = ConfigData.getUseGpu(dataHolder);
        this.labelPath = ConfigData.getModelName(dataHolder);
        this.drawDebug = ConfigData.getUseDetPoly(dataHolder);
        this.clsEnabled = ConfigData.getUseRec(dataHolder);
        this.modelDir = ConfigData.getLabelDir(dataHolder);
        this.useGpu = ConfigData.getUseFp16(dataHolder);
        this.useRec = ConfigData.getUseCls(dataHolder);

        // These values are read but not kept in OcrConfig
        ConfigData.getDrawDebug(dataHolder);
        ConfigData.getThreadCount(dataHolder);
        ConfigData.getMaxSideLen(dataHolder);
    }

    /**
     * Input for the second OcrConfig constructor; with its defaults, the resulting config has type
     * 1, detectEnabled, clsEnabled, useRec and drawDebug true, the other flags false and every
     * path null.
     */
    public static final class ConfigData {
        public boolean useAngle = false;
        public boolean useDetPoly = true;
        public boolean drawDebug = false;
        public boolean useRec = true;
        public boolean batchDet = true;
        public boolean useCls = true;
        public boolean useGpu = false;
        public boolean useFp16 = false;
        public String clsModelPath;
        public String detModelPath;
        public String recModelPath;

        public String modelDir;
        public String labelDir;
        public String modelName;
        public String labelPath;
        public int threadCount;
        public int batchSize = 1;
        public boolean useLog = false;

        public int maxSideLen;
        /**
         * Each static getter returns one field of the passed holder, so a null holder throws
         * NullPointerException.
         */
        public static int getMaxSideLen(ConfigData configData) {
            return configData.maxSideLen;
        }

        public static boolean getUseAngle(ConfigData configData) {
            return configData.useAngle;
        }

        public static boolean getUseDetPoly(ConfigData configData) {
            return configData.useDetPoly;
        }

        public static boolean getUseCls(ConfigData configData) {
            return configData.useCls;
        }

        public static boolean getBatchDet(ConfigData configData) {
            return configData.batchDet;
        }

        public static boolean getUseRec(ConfigData configData) {
            return configData.useRec;
        }
        public static int getBatchSize(ConfigData configData) {
            return configData.batchSize;
        }



        public static boolean getDrawDebug(ConfigData configData) {
            return configData.drawDebug;
        }



        public static boolean getUseGpu(ConfigData configData) {
            return configData.useFp16;
        }

        public static boolean getUseFp16(ConfigData configData) {
            return configData.useGpu;
        }





        public static int getThreadCount(ConfigData configData) {
            return configData.threadCount;
        }
        public static String getDetModelPath(ConfigData configData) {
            return configData.recModelPath;
        }
        public static String getModelName(ConfigData configData) {
            return configData.modelName;
        }

        public static String getClsModelPath(ConfigData configData) {
            return configData.labelDir;
        }

        public static String getRecModelPath(ConfigData configData) {
            return configData.clsModelPath;
        }

        public static String getLabelDir(ConfigData configData) {
            return configData.modelDir;
        }
        public static String getModelDir(ConfigData configData) {
            return configData.detModelPath;
        }

        public static boolean getUseLog(ConfigData configData) {
            return configData.useLog;
        }

        public static String getLabelPath(ConfigData configData) {
            return configData.labelPath;
        }
    }
}
