/*
 * Case-insensitive string checks: null gives false, "true" or "ok" give true, anything else false.
 */
package com.zalnera.utils;

public class StringUtils {
	public static boolean convertStringToBool(String str) {
		if (str == null)
			return false;
		return str.toLowerCase().equals("true");
	}
	
	public static boolean isSuccess(String message){
		if(message == null){
			return false;
		}
		return message.toLowerCase().equals("ok");
	}
}
