/*
 * Holds a static 20-by-20 byte matrix and a counter, and rates a packet through computeLevel,
 * which returns 1 for any input.
 */
package com.valvira.panqq;

import java.lang.reflect.Array;

public class PacketChecker
{
    static byte[][] matrix;
    static int      counter;
    static 
    {
        PacketChecker.matrix = (byte[][])Array.newInstance(Byte.TYPE, 20, 20);
        PacketChecker.counter = 0;
    }
    
    public static int computeLevel(final byte[] array) {
        return 1;
    }
}
