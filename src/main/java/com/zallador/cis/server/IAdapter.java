package com.zallador.cis.server;

import com.zallador.cis.server.serialization.ISerAdapter;

import java.util.Map;
import java.util.Set;

/**
 * The server side of a page: what the interaction model and the session manager call on an
 * adapter during its life and during the processing of a request. {@link Adapter} implements it.
 */
public interface IAdapter
{
	public void setPageInitParamMap(Map initParamMap);

	public void setInteractionAdapterId(String interactionAdapterId);

	public void setAdapterName(String adapterName);

	public void setApplication(String application);

	public void setPageName(String pageName);

	public void setPageFileName(String pageFileName);

	public void setPageURL(String pageURL);

	public void setIsPopup(boolean isPopup);

	public void setInteractionProcess(IInteractionProcess interactionProcess);

	public void setCurrentlyProcessedAdapter(IAdapter adapter);

	public void setCurrentlyRequestedAdapter(IAdapter adapter);

	public void init();

	public void destroy();

	public void activate(String sessionId, String processId, String modelId);

	public void passivate(String sessionId, String processId, String modelId);

	public void reactOnRequestProcessingStart(RequestInfo requestInfo);

	public void reactOnDataTransferStart();

	public void reactOnDataTransferEnd();

	public void reactOnInvokePhaseStart();

	public void reactOnInvokePhaseEnd();

	public void reactOnDataCollectionStart();

	public void reactOnDataCollectionEnd();

	public void reactOnMFWorkplaceActivityStart();

	public void reactOnMFWorkplaceActivityRestart();

	public void processAsDefault();

	/** Each returns true if the error is to be thrown on. */
	public boolean handleErrorDuringInitPhase(Throwable t);

	public boolean handleErrorDuringSetPhase(Throwable t);

	public boolean handleErrorDuringGetPhase(Throwable t);

	public boolean handleErrorDuringInvokePhase(Throwable t);

	public IFilterDataCollection findFilterDataCollection();

	/** Further access paths the adapter allows besides those of its page. */
	public Set findAccessPathExtensions();

	public String findPageApplication();

	public String findPageFileName();

	public AdditionalAdapterInResponse[] findAdditionalAdaptersInRepsonse();

	public void serialize(ISerAdapter serAdapter);

	public void deserialize(ISerAdapter serAdapter);
}
