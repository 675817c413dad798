/*
 * Declares no abstract methods, so implementing it, as the model base class does, requires nothing
 * of implementers; its only member is a private helper that XORs or inverts each character
 * according to its index mod 4.
 */
package com.elrevik.diypi.guard;

public interface DxProGuard {
 
    private static String decodeGuardText(String text){
        StringBuilder builder = new StringBuilder();
        char[] chars = text.toCharArray();
        for(int i = 0; i < chars.length; i++){
            switch (i & 3){
                case 0:{
                    // The char cast keeps only the low 16 bits of the constant before the XOR.
                    chars[i] ^= (char) 0x3e9e5;
                }break;
                case 1:{
                    chars[i] ^= (char) 0x585682fe;
                }break;
                case 2:{
                    chars[i] ^= (char) 0x43289e0a;
                }break;
                case 3:{
                    chars[i] = (char) ~chars[i];
                }break;
            }
            builder.append(chars[i]);
        }
        return builder.toString();
    }

}
