package com.zallador.naturalone.natural.mapeditor.model.internal;

import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;
import com.zallador.naturalone.natural.mapeditor.model.MapModel;

/**
 * Factory class creating {@link IMapModel} instances.
 * 
 */
public abstract class MapModelFactory {

    private MapModelFactory() {

    }

    /**
     * Creates instance implementing IMapModel.
     * @return map model
     */
    public static IMapModel create() {

        final IMapModel mapModel = new MapModel();

        final NaturalMapEditorPlugin plugin = NaturalMapEditorPlugin.getDefault();
        if (plugin != null) {
            final String version = "9.3.1.9";
            // Drop the last version component
            final String loadversion = version.substring(0, version.lastIndexOf('.'));
            mapModel.setVersion(loadversion);
        }
        return mapModel;
    }

}
