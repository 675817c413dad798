/*
 * Immutable guide entry holding a start, end and title as plain strings, kept exactly as passed
 * with no parsing or ordering check; the loader builds one for each element of a fetched array.
 */
package com.elrevik.diypi.model;

public class EpgItem extends BaseModel {

    private final String start;
    private final String end;
    private final String title;

    public EpgItem(String start, String end, String title) {
        this.start = start;
        this.end = end;
        this.title = title;
    }

    public String getEnd() {
        return end;
    }

    public String getStart() {
        return start;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Same per-position scheme as the other helpers: index mod 4 chooses an XOR with a truncated
     * constant or a bit inversion, e.g. index 7 is inverted.
     */
    private static String decodeItemText(String text) {
        StringBuilder builder = new StringBuilder();
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i & 3) {
                case 0: {
                    chars[i] ^= (char) 0x1c9e1;
                } break;
                case 1: {
                    chars[i] ^= (char) 0x5669b861;
                } break;
                case 2: {
                    chars[i] ^= (char) 0x21e3a540;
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
