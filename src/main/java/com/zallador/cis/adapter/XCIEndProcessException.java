package com.zallador.cis.adapter;

/**
 * Thrown by AbstractNDOAdapter.endProcess when a page ends its process outside a popup,
 * the workplace or a temporary session.
 */
public class XCIEndProcessException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public XCIEndProcessException()
  {
    super("XCI page ended its process");
  }
}
