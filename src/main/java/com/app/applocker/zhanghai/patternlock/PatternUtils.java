/*
 * Turns a drawn pattern into the lower-case hex SHA-1 form used to store and compare it without
 * keeping the cells themselves.
 */
package com.app.applocker.zhanghai.patternlock;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class PatternUtils {

    /**
     * The side of the grid: row * 3 + column numbers the cells 0 to 8, row by row.
     */
    private static final int PATTERN_SIZE = 3;

    /**
     * The pattern as one byte per cell (row * 3 + column, in drawing order), hashed with SHA-1 and
     * written as lower-case hex, so the stored value does not reveal the pattern.
     */
    public static String patternToSha1String(List<PatternView.Cell> pattern) {
        byte[] bytes = new byte[pattern.size()];
        for (int i = 0; i < bytes.length; i++) {
            PatternView.Cell cell = pattern.get(i);
            // For example, cells (0,0), (0,1), (1,2) give the bytes 0, 1, 5. The same cells drawn
            // in another order give different bytes and so a different hash.
            bytes[i] = (byte) (cell.getRow() * PATTERN_SIZE + cell.getColumn());
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(bytes);
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff stops negative bytes from printing as sign-extended values, so
                // each byte gives exactly two digits and the 20-byte digest gives 40 characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this path is not expected to run.
            throw new RuntimeException(e);
        }
    }
}
