/*
 * Converts bytes to and from Base64 text using the 64-entry lookup table below. encode packs each
 * 3 input bytes into four 6-bit table indexes, puts a newline after every 76 data characters and
 * pads the final group. decode reverses this, skipping whitespace anywhere and counting trailing
 * padding. The two directions share no state, and decode returns null on a byte outside its
 * accepted ranges.
 */
package com.valvira.panqq;

import java.io.UnsupportedEncodingException;

public final class Base64Codec {
    /**
     * Indexed by a 6-bit value 0..63; the range arithmetic in decodeWithLength must follow the
     * same order.
     */
    private static final byte[] alphabet = new byte[]{
            65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80,
            81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102,
            103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118,
            119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47
    };

    public static String encode(byte[] input, String charset) throws UnsupportedEncodingException {
        // amount estimates the characters for the whole input and lineBreaks the newlines, with 3
        // spare slots for the last group. Example: 5 bytes give amount 6 and length 9, and 8
        // characters are written.
        int amount = (input.length * 4) / 3;
        int lineBreaks = amount / 76;
        byte[] result = new byte[3 + lineBreaks + amount];
        int pos = 0;
        int written = 0;
        int roundedLen = input.length - input.length % 3;

        for (int i = 0; i < roundedLen; i += 3) {
            result[written++] = alphabet[(input[i] & 0xFF) >> 2];
            result[written++] = alphabet[(input[i] & 0x03) << 4 | (input[i + 1] & 0xFF) >> 4];
            result[written++] = alphabet[(input[i + 1] & 0x0F) << 2 | (input[i + 2] & 0xFF) >> 6];
            result[written++] = alphabet[input[i + 2] & 0x3F];
            // pos counts the newlines already inserted, so written - pos is the data-character
            // count; 76 is a multiple of 4, so a break always falls between groups.
            if ((written - pos) % 76 == 0 && written != 0) {
                result[written] = '\n';
                ++pos;
                ++written;
            }
        }

        // One leftover byte gives two characters and two pad marks; two leftover bytes give three
        // characters and one pad mark.
        switch (input.length % 3) {
            case 1:
                result[written++] = alphabet[(input[roundedLen] & 0xFF) >> 2];
                result[written++] = alphabet[(input[roundedLen] & 0x03) << 4];
                result[written++] = '=';
                result[written++] = '=';
                break;
            case 2:
                result[written++] = alphabet[(input[roundedLen] & 0xFF) >> 2];
                result[written++] = alphabet[(input[roundedLen] & 0x03) << 4 | (input[roundedLen + 1] & 0xFF) >> 4];
                result[written++] = alphabet[(input[roundedLen + 1] & 0x0F) << 2];
                result[written++] = '=';
        }

        return new String(result, 0, written, charset);
    }

    public static byte[] decode(byte[] encoded) {
        return decodeWithLength(encoded, encoded.length);
    }

    public static byte[] decodeWithLength(byte[] encoded, int len) {
        // Upper bound of 3 bytes per 4 characters; input shorter than 4 returns an empty array.
        int finalLen = (len / 4) * 3;
        if (finalLen == 0) {
            return new byte[0];
        }

        byte[] buffer = new byte[finalLen];
        int pos = len;
        int padCount = 0;

        // Strip trailing whitespace and count the '=' padding
        while (encoded[pos - 1] == 10 || encoded[pos - 1] == 13 || encoded[pos - 1] == 32 || encoded[pos - 1] == 9 || encoded[pos - 1] == 61) {
            if (encoded[pos - 1] == 61) {
                ++padCount;
            }
            --pos;
        }

        int block = 0;
        int k = 0;
        int outIdx = 0;

        for (int i = 0; i < pos; ++i) {
            int val = encoded[i];
            if (val == 10 || val == 13 || val == 32 || val == 9) {
                continue;
            }
            // Maps each range to its 6-bit index by an offset: 65..90 become 0..25, 97..122 become
            // 26..51, 48..57 become 52..61, and 43 and 47 become 62 and 63.
            if (val >= 65 && val <= 90) {
                val -= 65;
            } else if (val >= 97 && val <= 122) {
                val -= 97 - 26;
            } else if (val >= 48 && val <= 57) {
                val -= 48 - 52;
            } else if (val == 43) {
                val = 62;
            } else {
                if (val != 47) {
                    return null;
                }
                val = 63;
            }

            // Each character adds 6 bits and only the low 24 bits are read, so bits from older
            // groups shifted above them do no harm; k counts only non-whitespace characters, so
            // every fourth one emits three bytes.
            block = (block << 6) | val;
            if (k % 4 == 3) {
                buffer[outIdx++] = (byte) ((block & 0xFF0000) >> 16);
                buffer[outIdx++] = (byte) ((block & 0xFF00) >> 8);
                buffer[outIdx++] = (byte) (block & 0xFF);
            }
            ++k;
        }

        // The partial last group is shifted to fill 24 bits: one pad mark means 18 bits and 2
        // output bytes, two pad marks mean 12 bits and 1 byte.
        if (padCount > 0) {
            block = block << (6 * padCount);
            buffer[outIdx++] = (byte) ((block & 0xFF0000) >> 16);
            if (padCount == 1) {
                buffer[outIdx++] = (byte) ((block & 0xFF00) >> 8);
            }
        }

        // Trims to the bytes produced, since whitespace and padding make finalLen an overestimate.
        byte[] ret = new byte[outIdx];
        System.arraycopy(buffer, 0, ret, 0, outIdx);
        return ret;
    }
}
