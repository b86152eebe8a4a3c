// Stand-in for ByteDance's EventUtils (com.ss.android.common.lib), not served by any registry: it does
// nothing but take TTPlugin's register call, counting it so a test can see it.
package com.ss.android.common.lib;

public class EventUtils {
    public static int registerCount;
    public static String registerMethod;

    public static void setRegister(String method, boolean success) {
        registerCount++;
        registerMethod = method;
    }
}
