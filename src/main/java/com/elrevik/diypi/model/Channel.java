/*
 * Mutable holder of a channel's number, name and guide entries; the guide loader reads the name as
 * its store and query key and attaches the parsed list through setEpgs.
 */
package com.elrevik.diypi.model;

import java.util.List;

public class Channel extends BaseModel {

    private String number;
    private String name;
    /**
     * Null until setEpgs is called; the loader sets it only when a parse yields at least one
     * entry, so a failed load leaves it unchanged.
     */
    private List<EpgItem> epgs;
    
    public Channel() {
        
    }

    public Channel(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public List<EpgItem> getEpgs() {
        return epgs;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Keeps the given list reference, so later changes made by the caller show through.
     */
    public void setEpgs(List<EpgItem> epgs) {
        this.epgs = epgs;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    private static String decodeChannelText(String text) {
        StringBuilder builder = new StringBuilder();
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i & 3) {
                case 0: {
                    chars[i] ^= (char) 0x43b81;
                } break;
                case 1: {
                    chars[i] ^= (char) 0x58732281;
                } break;
                case 2: {
                    chars[i] ^= (char) 0x874c6f76;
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
