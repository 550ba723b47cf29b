/*
 * Carries one print API request: user and sig start from the class constants, apiname defaults to
 * Open_printMsg, and each print fills stime, sn and content.
 */
package com.eltavel.sdk.entity;

import lombok.Data;

/**
 * 飞蛾云打印接口参数，USER与UKEY为占位值，接真实打印机时换成账号的值
 */
@Data
public class FEEntity {
    private static final String USER = "your-feie-user";
    private static final String UKEY = "your-feie-ukey";
    private String user = USER;
    private String stime;
    // 账号+UKEY，打印时拼接stime后做SHA1
    private String sig = USER + UKEY;
    private String apiname = "Open_printMsg";
    private String sn;
    private String content;
}
