package com.telnero.utils;

/**
 * Plate settings that the Weex module sets and the plate kernel and screen read.
 */
public class PlateInfoConfig {

	public static String licenseId;		//license文件名
	public static int nAultType;
	public static boolean isImportCrop;
}
