/*
 * Converts a bean into an insertion-ordered map of its camelCase property names to non-null
 * values.
 */
package com.eltavel.sdk.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class BeanUtil {
    /**
     * 属性名与属性值，值为空的属性不返回
     */
    public static Map<Object, Object> getObjMap(Object bean) {
        return new LinkedHashMap<>(cn.hutool.core.bean.BeanUtil.beanToMap(bean, false, true));
    }
}
