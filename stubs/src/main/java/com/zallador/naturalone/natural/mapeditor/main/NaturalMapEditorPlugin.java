package com.zallador.naturalone.natural.mapeditor.main;

/**
 * STAND-IN for the plug-in host of the map editor (the editor's plug-in class in its IDE), which is
 * not part of this repository. The running plug-in is the one started last and not yet stopped;
 * outside the IDE none is running and getDefault() answers null.
 */
public class NaturalMapEditorPlugin {

    private static NaturalMapEditorPlugin s_plugin;

    /** Called by the host when the plug-in starts. */
    public void start() {
        s_plugin = this;
    }

    /** Called by the host when the plug-in stops. */
    public void stop() {
        s_plugin = null;
    }

    /**
     * @return the running plug-in, or null when none runs
     */
    public static NaturalMapEditorPlugin getDefault() {
        return s_plugin;
    }
}
