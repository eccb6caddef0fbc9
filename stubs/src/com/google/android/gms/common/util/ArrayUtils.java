// Stand-in for Google Play services' com.google.android.gms.common.util.ArrayUtils (the member the app calls).
package com.google.android.gms.common.util;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static boolean contains(int[] array, int value) {
        if (array != null) {
            for (int item : array) {
                if (item == value) return true;
            }
        }
        return false;
    }
}
