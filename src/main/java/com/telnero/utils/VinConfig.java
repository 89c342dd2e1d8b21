package com.telnero.utils;

/**
 * VIN settings shared by VinOcrApi, the Weex module and the VIN screens, which read them when they
 * start.
 */
public class VinConfig {

	public static String licenseId;		//license文件名
	public static boolean isImportCrop;	//导入的图片是否为VIN裁切好的
	public static boolean isImportScan;	//是否识别导入图片
	public static boolean isLicTip;
	public static boolean isDebugGet;
	public static boolean isDebugBack;
}
