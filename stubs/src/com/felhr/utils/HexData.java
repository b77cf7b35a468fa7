package com.felhr.utils;

/** Stand-in for felhr's HexData: hex text ("0x" and spaces allowed) to bytes. */
public class HexData {
    public static byte[] stringTobytes(String hex) {
        hex = hex.replace("0x", "").replaceAll("\\s+", "");
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
