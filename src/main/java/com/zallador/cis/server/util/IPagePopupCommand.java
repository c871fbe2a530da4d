package com.zallador.cis.server.util;

/**
 * Marker for commands an adapter collects to open popups together with its next page.
 */
public interface IPagePopupCommand {
}
