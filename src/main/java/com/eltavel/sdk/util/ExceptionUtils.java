/*
 * Guard helpers: when the condition holds they log the code and message, then throw a
 * RuntimeException carrying only the message.
 */
package com.eltavel.sdk.util;

import org.slf4j.Logger;

public class ExceptionUtils {
    public static void createException(Logger log, boolean condition, String msg) {
        createException(log, condition, "500", msg);
    }

    public static void createException(Logger log, boolean condition, String code, String msg) {
        if (condition) {
            log.error("{}：{}", code, msg);
            throw new RuntimeException(msg);
        }
    }

    /**
     * 影响行数小于1时抛出
     */
    public static void createException(Logger log, int rows, String msg) {
        // An UPDATE that matched no row returns 0, and 0 < 1 throws; 1 or more passes.
        createException(log, rows < 1, msg);
    }
}
