package com.zallador.cis.adapter;

/**
 * Thrown when a page uses the Java evaluator but the NATPAGE handler class cannot be loaded.
 */
public class NaturalPageHandlerException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public NaturalPageHandlerException()
  {
    super("com.zallador.cis.gui.generate.NATPAGEHandler cannot be loaded");
  }
}
