package com.zallador.cis.server.util;

/**
 * Converts addresses of web resources between the page-relative form ("../app/x", pages live one
 * directory below the web application root) and the web application absolute form ("/app/x").
 */
public class URLManager {

    private URLManager() {
    }

    /**
     * "../app/x" becomes "/app/x"; other addresses are returned unchanged.
     */
    public static String determineAbsoluteAddress(String address) {
        if (address == null)
            return null;
        if (address.startsWith("../"))
            return address.substring(2);
        return address;
    }

    /**
     * "/app/x" becomes "../app/x"; other addresses (already relative, or with a host) are returned unchanged.
     */
    public static String determineRelativeAddress(String address) {
        if (address == null)
            return null;
        if (address.startsWith("/") && !address.startsWith("//"))
            return ".." + address;
        return address;
    }
}
