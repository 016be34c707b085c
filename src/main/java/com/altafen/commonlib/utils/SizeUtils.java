package com.altafen.commonlib.utils;

public class SizeUtils {

    /**
     * Binary multiples: 1 KB is 1024 bytes, so 2 MB is 2 * MB_2_BYTE = 2097152 bytes.
     */
    public static final long KB_2_BYTE = 1024l;
    public static final long MB_2_BYTE = 1024l * 1024l;
    public static final long GB_2_BYTE = 1024l * 1024l * 1024l;
}
