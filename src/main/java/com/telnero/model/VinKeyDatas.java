package com.telnero.model;

/**
 * Keys of the VIN screens' result Intent.
 */
public class VinKeyDatas {

	public static final String RECOG_RESULT_RULE = "recogResultRule";	//识别结果的校验规则
}
