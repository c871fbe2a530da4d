<?xml version="1.0" encoding="UTF-8"?>
<!-- Copyable form of a Web I/O screen (refresh copyable): the same natscreen as transuni.xsl, all texts and
     field values as plain text, no input fields. A /WEB-INF/usertransunic.xsl, if present, is used instead. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8" omit-xml-declaration="yes"/>
  <xsl:param name="convert_from" select="''"/>
  <xsl:param name="convert_to" select="''"/>

  <xsl:template match="/">
    <pre class="natscreen natcopyable" data-screenid="{//screen/@id}">
      <xsl:for-each select="//line">
        <xsl:for-each select="text|field">
          <xsl:value-of select="translate(@value, $convert_from, $convert_to)"/>
        </xsl:for-each>
        <xsl:text>&#10;</xsl:text>
      </xsl:for-each>
      <xsl:value-of select="translate(//message/@value, $convert_from, $convert_to)"/>
    </pre>
  </xsl:template>
</xsl:stylesheet>
