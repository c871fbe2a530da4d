<?xml version="1.0" encoding="UTF-8"?>
<!-- Web I/O screen of the host (natscreen: screen, line with text and field, message, pfkeys) to an HTML
     fragment with input fields. Parameters convert_from / convert_to translate characters of the texts.
     A /WEB-INF/usertransuni.xsl, if present, is used instead of this file. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8" omit-xml-declaration="yes"/>
  <xsl:param name="convert_from" select="''"/>
  <xsl:param name="convert_to" select="''"/>

  <xsl:template match="/">
    <div class="natscreen" data-screenid="{//screen/@id}" data-rows="{//screen/@rows}" data-columns="{//screen/@columns}">
      <xsl:for-each select="//line">
        <div class="natline" data-row="{@row}">
          <xsl:apply-templates select="text|field"/>
        </div>
      </xsl:for-each>
      <div class="natmessage">
        <xsl:value-of select="translate(//message/@value, $convert_from, $convert_to)"/>
      </div>
      <div class="natpfkeys">
        <xsl:for-each select="//pfkeys/pfkey">
          <button type="button" class="natpfkey" name="{@name}">
            <xsl:value-of select="@name"/>
            <xsl:text> </xsl:text>
            <xsl:value-of select="translate(@text, $convert_from, $convert_to)"/>
          </button>
        </xsl:for-each>
      </div>
    </div>
  </xsl:template>

  <xsl:template match="text">
    <span class="nattext"><xsl:value-of select="translate(@value, $convert_from, $convert_to)"/></span>
  </xsl:template>

  <xsl:template match="field">
    <input type="text" class="natfield" name="{@name}" size="{@length}" maxlength="{@length}"
           value="{translate(@value, $convert_from, $convert_to)}"/>
  </xsl:template>
</xsl:stylesheet>
