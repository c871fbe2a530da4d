/*
 * Declares four no-argument void callbacks that implementing editors must provide.
 */
package com.zallador.cis.gui.swt.corecontrols;

public interface ICILayoutPainterEditor {
        
	public void inputChanged();
        
	public void refreshAttributes();

	public void modelRefreshed();
	
	public void sessionTimeout();
}
