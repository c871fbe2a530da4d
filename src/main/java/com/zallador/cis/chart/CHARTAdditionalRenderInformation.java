package com.zallador.cis.chart;

/**
 * Texts drawn at one chart value (see CHARTInfo.addData(..., CHARTAdditionalRenderInformation))
 * where the data description has CHARTTextParamsInfo. A null text means: the value itself.
 */
public class CHARTAdditionalRenderInformation {
	private String m_aboveText;
	private String m_bottomText;
	private String m_centerText;
	private String m_topText;

	/**
	 * @param aboveText text above the value (above the bar or point)
	 * @param bottomText text at the bottom of a bar
	 * @param centerText text in the middle of a bar
	 * @param topText text just below the top of the bar (below the point)
	 */
	public CHARTAdditionalRenderInformation(String aboveText, String bottomText, String centerText, String topText) {
		m_aboveText = aboveText;
		m_bottomText = bottomText;
		m_centerText = centerText;
		m_topText = topText;
	}

	public String getAboveText() {
		return m_aboveText;
	}

	public String getBottomText() {
		return m_bottomText;
	}

	public String getCenterText() {
		return m_centerText;
	}

	public String getTopText() {
		return m_topText;
	}
}
