/*
 * Holds a year-month-day date pattern string and a private helper that rewrites a string one
 * character at a time through a four-step cycle of bit operations.
 */
package com.elrevik.diypi.conf;

public class ProjectWords {

    public static final String EPG_DATE_FORMAT = "yyyy-MM-dd";
    
    private static String decodeWords(String words) {
        StringBuilder builder = new StringBuilder();
        char[] chars = words.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Position modulo 4 picks the step, e.g. index 6 gives 2; every step undoes itself, so
            // applying the routine twice restores the input.
            switch (i & 3) {
                case 0: {
                    chars[i] ^= (char) 0x26ca0;
                } break;
                case 1: {
                    chars[i] ^= (char) 0x56a2a21c;
                } break;
                case 2: {
                    chars[i] ^= (char) 0x476ad80f;
                } break;
                case 3: {
                    chars[i] = (char) ~chars[i];
                } break;
            }
            builder.append(chars[i]);
        }
        return builder.toString();
    }
}
