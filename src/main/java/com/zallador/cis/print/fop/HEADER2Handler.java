package com.zallador.cis.print.fop;

/**
 * cisfo:header2: content repeated at the top of every page (height: headerheight of
 * cisfo:foppage2); FOPProcessor requires it before cisfo:body2.
 */
public class HEADER2Handler extends HEADERHandler
{
}
