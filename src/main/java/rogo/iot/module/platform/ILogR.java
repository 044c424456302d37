package rogo.iot.module.platform;

import java.util.Arrays;

public class ILogR {
    /**
     * Prints one debug line: the tag, the method and the values, to standard error so that it
     * stays apart from a caller's own output.
     */
    public static void D(String tag, String method, Object... values) {
        System.err.println(tag + " " + method + " " + Arrays.toString(values));
    }
}
