package com.zallador.naturalone.natural.mapeditor.model.internal;

import static org.junit.Assert.*;

import org.junit.Test;

import com.zallador.naturalone.natural.mapeditor.model.MapModel;

/** The factory answers a new map model, without a load version outside the map editor. */
public class MapModelFactoryTest
{
	@Test
	public void createAnswersANewMapModel()
	{
		IMapModel model = MapModelFactory.create();
		assertTrue(model instanceof MapModel);
		assertNull(((MapModel) model).getVersion());
		assertNotSame(model, MapModelFactory.create());
	}
}
