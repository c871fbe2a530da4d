package com.zallador.cis.editor;

/**
 * Marker for the editor configuration read from editor.xml (see Configuration).
 */
public interface IConfiguration {
}
