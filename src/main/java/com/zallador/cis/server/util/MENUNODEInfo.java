package com.zallador.cis.server.util;

/**
 * Item of a (context) menu; menus are TREECollections of MENUNODEInfo. Selecting the item runs reactOnSelect().
 */
public class MENUNODEInfo extends NODEInfo {

    public MENUNODEInfo() {
    }

    public MENUNODEInfo(String text) {
        super(text);
    }

    public MENUNODEInfo(String text, String imageURL) {
        super(text);
        setImage(imageURL);
    }
}
