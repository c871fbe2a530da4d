/*
 * Checks that starting the test server starts the resource adapter and registers exactly one
 * NUSessions MBean, and that stopping the server undoes both.
 */
package com.zallador.natural;

import static org.junit.Assert.*;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;

import org.junit.Test;

import com.zallador.cis.server.TestServer;
import com.zallador.natural.natuniconnect.ra.RAControl;

/** The resource adapter, its MBean and timer start and stop with the web application. */
public class ResourceAdapterLifecycleTest
{
	@Test
	public void theResourceAdapterStopsWithTheWebApplication() throws Exception
	{
		// The trailing wildcard matches any further key properties, so only the count of
		// NUSessions registrations matters.
		ObjectName sessions = new ObjectName("com.zallador.natural:type=NUSessions,*");
		TestServer.base();
		assertTrue(RAControl.isRAStarted());
		assertEquals(1, ManagementFactory.getPlatformMBeanServer().queryNames(sessions, null).size());
		TestServer.stop();
		assertFalse(RAControl.isRAStarted());
		assertEquals(0, ManagementFactory.getPlatformMBeanServer().queryNames(sessions, null).size());
	}
}
