/*
 * Declares a one-method generic mapping from an input of type T to a result of type R, plus a
 * private static helper that XORs characters at positions 0 to 2 of each group of four with the
 * low 16 bits of a fixed constant and bit-inverts position 3.
 */
package com.elrevik.diypi.function;

/**
 * 函数接口
 * @param <T> 输入参数类型
 * @param <R> 输出结果类型
 */
public interface Function<T, R> {
    
    R apply(T object);
    
    private static String decodeFunctionText(String text) {
        StringBuilder builder = new StringBuilder();
        char[] chs = text.toCharArray();
        for(int i = 0; i < chs.length; i++){
            switch (i & 3) {
                case 0:{
                    chs[i] ^= (char) 0x48270;
                }break;
                case 1:{
                    chs[i] ^= (char) 0x588e6fca;
                }break;
                case 2:{
                    chs[i] ^= (char) 0xed9727be;
                }break;
                case 3:{
                    chs[i] = (char) ~chs[i];
                }break;
            }
            builder.append(chs[i]);
        }
        return builder.toString();
    }
}
