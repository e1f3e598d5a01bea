/*
 * Holds two process-wide static string-to-string maps, one for buildings and one for devices.
 */
package com.mitaro.aidoor.utils;

import java.util.HashMap;

public class YunTallkUtils {
    public static HashMap<String, String> louyulist = new HashMap<>();                   //楼宇列表
    public static HashMap<String, String> devicelist = new HashMap<>();                   //设备列表
}
