/*
 * Maps server codes to app values: step codes become NewcomersType constants, and reservation type
 * codes become drawable icons.
 */
package com.elmevia.model;

import com.module.enter_module.NewcomersType;
import com.zc.bhys.R;

public class DefineHandler {

    // 入学办理的在线咨询类型
    public static final String QAType_RXBL = "RXBL";

    /**
     * 环节code转类型（如"ZDY_008" -> Type_ZDY_008），未知code返回Type_Unknown，不返回null
     */
    public static NewcomersType getNewcomersType(String code) {
        try {
            // A code with no matching "Type_" constant throws IllegalArgumentException, which
            // becomes Type_Unknown.
            return NewcomersType.valueOf("Type_" + code);
        } catch (IllegalArgumentException e) {
            return NewcomersType.Type_Unknown;
        }
    }

    /**
     * 预约项目的typeCode对应的图标
     */
    public static int getEnrolReservationType(String typeCode) {
        // Matching ignores case, so "DORM" and "dorm" give the same icon; a null typeCode throws
        // NullPointerException here.
        switch (typeCode.toLowerCase()) {
            case "order":
                return R.drawable.icon_jiaofei;
            case "dorm":
                return R.drawable.icon_sushe;
            case "goods":
                return R.drawable.icon_wupin;
            default:
                return R.drawable.icon_xinxi;
        }
    }
}
