/*
 * Static facade over the VIN recognition engine. initVinKernal passes license and model file names
 * to VinStreamUtil.initLicenseFile, then initializes the VINAPI singleton and records success in
 * isInit, which getVinVersion checks before querying the engine. The setters write flags into
 * static VinConfig fields.
 */
package com.telnero.vin;

import android.content.Context;
import android.util.Log;

import com.telnero.utils.VinConfig;
import com.telnero.utils.VinStreamUtil;

public class VinOcrApi {

	/**
	 * The len parameter is not read; all four file setups run before the kernel init.
	 */
	public static int initVinKernal(Context context, String len) {
		VinStreamUtil.initLicenseFile(context, VinConfig.licenseId);
		VinStreamUtil.initLicenseFile(context, "vin_line_moblie.mnn");	//行检测模型文件
		VinStreamUtil.initLicenseFile(context, "vin_recog_moblie.dic");	//行识别字典文件
		VinStreamUtil.initLicenseFile(context, "vin_recog_moblie.mnn");	//行识别模型文件
		int ret = VINAPI.getVinInstance().initVinKernal(context);
		Log.d("初始化返回码:",""+ret);
		// A return code of 0 counts as success; any other code leaves isInit false.
		isInit = ret==0;
		Log.d("Vin-OCR版本号:",VINAPI.getVinInstance().VinGetVersionInfo()
				+"."+VINAPI.getVinInstance().VERSION_CODE);
		return ret;
	}
	private static boolean isInit;
	
	public static void releaseVinKernal() {
		VINAPI.getVinInstance().releaseKernal();
	}
	
	public static String getVinVersion() {
		// Returns an empty string until initVinKernal has succeeded, without calling the engine.
		if(!isInit) return "";
		String version = VINAPI.getVinInstance().VinGetVersionInfo();
		Log.d("Vin-OCR版本号:",version
				+"."+VINAPI.getVinInstance().VERSION_CODE);
		// Joins the version text and VERSION_CODE with a dot.
		return version
				+"."+VINAPI.getVinInstance().VERSION_CODE;
	}
	
	//是否设置导入的图片为VIN裁切好的 
	//如果设置导入的图片为VIN裁切的 那就直接进行vin识别
	public static void setImportCrop(boolean isCrop) {
		// Static shared state, so this flag applies to every later scan until it is set again.
		VinConfig.isImportCrop = isCrop;
	}
	
	//是否是要识别导入图片
	public static void setScanImport(boolean isImport) {
		VinConfig.isImportScan = isImport;
	}
	
	/**
	 * 返回的码提示
	 */
	public static void setLicTip(boolean isTip) {
		VinConfig.isLicTip = isTip;
	}
	
	//获取识别的截取的条码
	public static void setDebugScanGet(boolean isGet) {
		VinConfig.isDebugGet = isGet;
	}
	
	//获取摄像头回来的原生数据
	public static void setDebugScanBack(boolean isBack) {
		VinConfig.isDebugBack = isBack;
	}
}
