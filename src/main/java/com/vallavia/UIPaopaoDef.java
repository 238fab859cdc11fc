package com.vallavia;

/**
 * 定义UI控件类型
 */

public class UIPaopaoDef {

    /** 普通识图泡泡 */
    public static final int TYPE_COMMON = 1;

}
