/*
 * Tests whether the bit with value 8 is set in an int flag set.
 */
package com.mivorio.dev518376.app500149;

public final class BitFlags {
	public static boolean hasFlagBit8(int flags) {
        return ((flags & 8) != 0);
    }
}
