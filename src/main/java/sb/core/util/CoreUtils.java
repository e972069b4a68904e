/*
 * Returns the varargs array itself as a bean-class array, with element types unchecked.
 */
package sb.core.util;

import sb.core.bean.SBBean;

public class CoreUtils {

    public static Class<? extends SBBean>[] beanArray(Class ... beans){
        return beans;
    }

}
