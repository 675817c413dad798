/*
 * Package-private abstract base for the guide model classes that adds no state or usable
 * behaviour; implementing DxProGuard, which has no abstract methods, requires nothing of
 * subclasses. Its private helper transforms a string character by character by index mod 4.
 */
package com.elrevik.diypi.model;

import com.elrevik.diypi.guard.DxProGuard;

abstract class BaseModel implements DxProGuard {

    private static String decodeModelText(String text) {
        StringBuilder builder = new StringBuilder();
        char[] chars = text.toCharArray();
        for(int i = 0; i < chars.length; i++){
            switch(i & 3) {
                case 0: {
                    chars[i] ^= (char) 0x32579;
                }break;
                case 1: {
                    chars[i] ^= (char) 0x581004fb;
                }break;
                case 2: {
                    chars[i] ^= (char) 0xea7dd4ab;
                }break;
                case 3: {
                    chars[i] = (char) ~chars[i];
                }break;
            }
            builder.append(chars[i]);
        }
        return builder.toString();
    }
    
}
