/*
 * Converts in both directions between VIP product names and the string form of their index in
 * NAMES.
 */
package com.ds.video.jiasu.util;

import com.ds.video.jiasu.loginAndVip.model.VipGoodsModel;

/**
 * VIP product names and the type codes the server keeps: "0" lifetime, "1" yearly, "2" monthly.
 */
public class VipTypeUtils {
    /**
     * The array order sets the codes: indexes 0, 1 and 2 become "0", "1" and "2".
     */
    private static final String[] NAMES = {VipGoodsModel.FOREVER_VIP, VipGoodsModel.YEAR_VIP, VipGoodsModel.MONTH_VIP};

    public static String getVipType(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return String.valueOf(i);
            }
        }
        // An unknown name gives null, while getVipTypeName gives "" for an unknown type.
        return null;
    }

    public static String getVipTypeName(String type) {
        for (int i = 0; i < NAMES.length; i++) {
            if (String.valueOf(i).equals(type)) {
                return NAMES[i];
            }
        }
        return "";
    }
}
