package com.telnero.idcard.utils;

/**
 * ID-card settings that the Weex module sets and the ID-card kernel and screens read.
 */
public class IdcardConfig {

	public static String licenseId;		//license文件名
	public static boolean isImportCrop;	//导入的图片是否为裁切好的证件
}
