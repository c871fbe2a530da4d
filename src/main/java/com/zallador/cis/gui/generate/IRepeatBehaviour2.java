package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;

/**
 * Like IRepeatBehaviour, with the current protocol item at hand.
 */
public interface IRepeatBehaviour2 extends IRepeatBehaviour {

	public boolean checkIfAttributeRefersToRoot(String attributeName, ProtocolItem pi);
}
