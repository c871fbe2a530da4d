package com.zallador.natural.natuniconnect.ra;

import com.zallador.natural.uconnect.ra.NUBootstrapContext;
import com.zallador.natural.uconnect.ra.NUConnectionFactory;
import com.zallador.natural.uconnect.ra.NUManagedConnectionFactory;
import com.zallador.natural.uconnect.ra.NUResourceAdapter;
import com.zallador.natural.unicode.config.NUSessionDetails;
import com.zallador.natural.unicode.logging.NatLogger;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.servlet.ServletConfig;

/**
 * Class to start and stop the Resource Adapter
 */
public class RAControl {
	/**
	 * All state is static and shared by every caller. Creating each object is guarded by
	 * syncObject_.
	 */
	private static NUResourceAdapter nuResourceAdapter = null;
	private static boolean raStarted = false;
	private static NUManagedConnectionFactory nuManagedConnectionFactory = null;
	private static NUConnectionFactory nuConnectionFactory = null;
	private static NUMessageEndpointFactory nuMessageEndpointFac;

	private static final Object syncObject_ = new Object();
	private static final NatLogger LOGGER = NatLogger.getLogger(RAControl.class.getName());

	/**
	 * Has the Resource Adapter been started
	 * 
	 * @return flag to show the RA has started
	 */
	public static boolean isRAStarted() {
		return RAControl.raStarted;
	}

	/**
	 * Return the Resource Adapter
	 * 
	 * @return the Resource Adapter
	 */
	public static NUResourceAdapter getNuResourceAdapter() {
		return nuResourceAdapter;
	}

	/**
	 * Create the ConnectionFactory
	 * 
	 * @param nuManagedConnectionFactory
	 *            the ManagedConnectionFactory
	 */
	private static void initConnectionFactory(
			NUManagedConnectionFactory nuManagedConnectionFactory) {
		try {
			synchronized (syncObject_){
				// The factory is created only once. Later calls keep the first factory, whatever
				// managed factory is passed. After a ResourceException it stays null.
				if (nuConnectionFactory == null) {
					nuConnectionFactory = (NUConnectionFactory) nuManagedConnectionFactory
							.createConnectionFactory();
				}
			}
		} catch (ResourceException e) {
			Logger.getLogger(RAControl.class.getName()).log(Level.SEVERE, null,
					e);
		}
	}
	
	private static NUSessionDetails readSessionsDetails(ServletConfig inconfig) {
		NUSessionDetails cSessionDetails = new NUSessionDetails(inconfig
				.getServletContext());
		cSessionDetails.createSessionDetails();
		return cSessionDetails;
	}

	/**
	 * Start the RA
	 * 
	 * @param inconfig the config object used to read the parameters
	 */
	public static void startRA(ServletConfig inconfig) {

		// These defaults apply when no servlet config is given.
		int localServiceThreads = 1;
		int localWorkerThreads = 1;

		NUSessionDetails cSessionDetails;

		if (inconfig != null) {
			cSessionDetails = readSessionsDetails(inconfig);
			localServiceThreads = cSessionDetails.getServiceThreadsCount();
			localWorkerThreads = cSessionDetails.getWorkerThreadsCount();
		}
		// Sync block for producing a single instance of nuResourceAdapter
		synchronized (syncObject_){
			if (nuResourceAdapter == null) {
				nuResourceAdapter = new NUResourceAdapter();
			}
		}

		// Thread counts are applied on every call, also when the adapter is already running.
		nuResourceAdapter.setNumberServiceThreads(localServiceThreads);
		nuResourceAdapter.setNumberWorkerThreads(localWorkerThreads);
		NUBootstrapContext cBootStrapContext = new NUBootstrapContext();
		

		synchronized (syncObject_){
			try {
				// The adapter is started only once. raStarted becomes false only if start fails or
				// stopRA runs.
				if (!raStarted) {
					LOGGER.info("Starting the resource adapter");
					nuResourceAdapter.start(cBootStrapContext);
				}
				raStarted = true;
			} catch (ResourceAdapterInternalException e) {
				LOGGER.logSevereException("RAControl", "InitRA", e);
				raStarted = false;
			}
		}
		// Sync block for producing a single instance of
		// nuManagedConnectionFactory
		synchronized (syncObject_){
			if (nuManagedConnectionFactory == null) {
				nuManagedConnectionFactory = new NUManagedConnectionFactory();
			}
		}
			
		try {
			// The managed factory must be bound to the adapter before initConnectionFactory asks
			// it to create the connection factory.
			nuManagedConnectionFactory.setResourceAdapter(nuResourceAdapter);
		} catch (ResourceException e) {
			Logger.getLogger(RAControl.class.getName()).log(Level.SEVERE, null,
					e);
			return;
		}

		// Each call activates the endpoint on the adapter again, including calls after a failed
		// start.
		RAControl.setEndpoint();
		initConnectionFactory(nuManagedConnectionFactory);
	}

	/**
	 * Stop the RA
	 */
	public static void stopRA() {
		if (raStarted) {
			LOGGER.info("Stopping the resource adapter");
			// The endpoint is deactivated before the adapter stops. Both are skipped if the
			// adapter was never started.
			nuResourceAdapter.endpointDeactivation(nuMessageEndpointFac, null);
			nuResourceAdapter.stop();			
		}
		raStarted = false;
	}

	/**
	 * Set up the Endpoint for all requests
	 */
	private static void setEndpoint() {
		try {
			// Sync block for producing a single instance of
			// nuMessageEndpointFac
			synchronized (syncObject_){
				if (nuMessageEndpointFac == null) {
					nuMessageEndpointFac = new NUMessageEndpointFactory();
				}
			}
			nuResourceAdapter.endpointActivation(nuMessageEndpointFac, null);
		} catch (ResourceException e) {
			Logger.getLogger(RAControl.class.getName()).log(Level.SEVERE, null,
					e);
		}
	}

	/**
	 * Get the ResourceAdapter ConnectionFactory
	 * 
	 * @return the ConnectionFactory
	 */
	public static NUConnectionFactory getNuConnectionFactory()
			throws ResourceException {
		// This is null until startRA has created it, or if creating it failed.
		return nuConnectionFactory;
	}
	public static int getIdleSocketWorkerThreads() {
		return  nuResourceAdapter.getNuNatCommsConnection().getIdleSocketWorkerThreads();
	}

}
