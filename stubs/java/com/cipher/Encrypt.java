// Stand-in for com.cipher.Encrypt, a native library in the original app. Its decoder is not
// rebuilt: the stubs/ server hands out plain passwords, which decode returns unchanged.
package com.cipher;

import android.content.Context;

public class Encrypt {
    /** A token made from the app's package name. */
    public static String getTokenn(Context context) {
        return Integer.toHexString(context.getPackageName().hashCode());
    }

    public static String decode(Context context, String value) {
        return value;
    }
}
