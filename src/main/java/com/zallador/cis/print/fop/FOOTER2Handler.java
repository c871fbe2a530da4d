package com.zallador.cis.print.fop;

/**
 * cisfo:footer2: content repeated at the bottom of every page (height: footerheight of
 * cisfo:foppage2); FOPProcessor requires it before cisfo:body2.
 */
public class FOOTER2Handler extends FOOTERHandler
{
}
