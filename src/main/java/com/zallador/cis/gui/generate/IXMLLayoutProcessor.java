package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.Protocol;

/**
 * A configured layout processor (cisconfig &lt;layoutprocessor classname&gt;) that may rewrite the
 * layout XML at fixed stages of the generation.
 */
public interface IXMLLayoutProcessor {

	/**
	 * What a processor gets at each stage.
	 */
	public static class LayoutProcessorInfo {
		public String xml;
		public String project;
		public String layout;
		public Protocol protocol;

		public LayoutProcessorInfo() {
		}
	}

	public String processXMLBeforeMaxroExecution(LayoutProcessorInfo info);

	public String processXMLBeforeHTMLGeneration(LayoutProcessorInfo info);

	public void processXMLAfterHTMLGeneration(LayoutProcessorInfo info);
}
