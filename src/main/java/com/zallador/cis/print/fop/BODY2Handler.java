package com.zallador.cis.print.fop;

/**
 * cisfo:body2: the content that flows over the pages; comes after cisfo:header2 and cisfo:footer2.
 */
public class BODY2Handler extends BODYHandler
{
}
