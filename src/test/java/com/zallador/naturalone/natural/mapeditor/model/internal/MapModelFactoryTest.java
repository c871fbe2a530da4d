package com.zallador.naturalone.natural.mapeditor.model.internal;

import static org.junit.Assert.*;

import org.junit.Test;

import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;
import com.zallador.naturalone.natural.mapeditor.model.MapModel;

/** Job W6: the factory answers a map model; inside the running editor plug-in it carries the load version. */
public class MapModelFactoryTest
{
	@Test
	public void createAnswersAModelWithTheLoadVersionOnlyInsideThePlugin()
	{
		assertNull(((MapModel) MapModelFactory.create()).getVersion());

		NaturalMapEditorPlugin plugin = new NaturalMapEditorPlugin();
		plugin.start();
		try
		{
			assertEquals("9.3.1", ((MapModel) MapModelFactory.create()).getVersion());
		}
		finally
		{
			plugin.stop();
		}
	}
}
