package com.zallador.cis.print.fop;

/**
 * Styles of one FOP run, handed to every Tag2 handler of that run.
 */
public class FOP2Style
{
	public FOP2Style()
	{
	}
}
