package com.zallador.cis.adapter;

import com.zallador.cis.server.IDynamicAccess;

import java.util.HashMap;
import java.util.Map;

/**
 * Service settings of an XCI page, taken from the preset entries "xciService.&lt;key&gt;" of the
 * page's access path (which are then removed from the data binding). Keys: "evaluator" (class of
 * the method evaluator, default JavaNDOEvaluator), "processor" (class of the method processor,
 * default the host connector), "xcipage" (default true), "popupendmethod". Shown to the page as
 * property xciService.
 */
public class XCIService implements IDynamicAccess
{
  public static final String ACCESS_PATH = "xciService";
  public static final String EVALUATOR = "evaluator";
  public static final String PROCESSOR = "processor";
  public static final String XCIPAGE = "xcipage";

  private static final String DEFAULT_PROCESSOR = "com.zallador.natural.NatInvoker";

  private Map<String, String> m_values;
  private INDOAdapter m_adapter;

  public XCIService(NDOAdapterBinding binding)
  {
    m_adapter = binding.getAdapter();
    m_values = XCIBinding.takePresets(binding, ACCESS_PATH);
  }

  INDOAdapter getAdapter()
  {
    return m_adapter;
  }

  public String get(String key)
  {
    return key == null ? null : m_values.get(key.toLowerCase());
  }

  Map<String, String> getValues()
  {
    return new HashMap<String, String>(m_values);
  }

  public String getEvaluatorClassname()
  {
    String name = get(EVALUATOR);
    return (name == null || name.length() == 0) ? JavaNDOEvaluator.class.getName() : name;
  }

  public String getProcessorClassname()
  {
    String name = get(PROCESSOR);
    return (name == null || name.length() == 0) ? DEFAULT_PROCESSOR : name;
  }

  public boolean isXCIPage()
  {
    return !"false".equalsIgnoreCase(get(XCIPAGE));
  }

  public String[] findDynamicAccessProperties()
  {
    return m_values.keySet().toArray(new String[0]);
  }

  public Class getClassForProperty(String propertyName)
  {
    return String.class;
  }

  public Object getPropertyValue(String propertyName)
  {
    return get(propertyName);
  }

  /** The settings are read-only for the page. */
  public void setPropertyValue(String propertyName, Object value)
  {
  }

  public void invokeMethod(String methodName)
  {
  }
}
