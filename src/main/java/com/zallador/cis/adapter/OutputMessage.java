package com.zallador.cis.adapter;

/**
 * Status bar message of a page: type, short and long text. It counts as a message when one
 * of the texts is not empty.
 */
public class OutputMessage
{
  /** Shared "no message" instance, returned while no manager is inited. */
  public static final OutputMessage NOMESSAGE = new OutputMessage();

  private boolean m_hasMessage = false;
  private String m_messageType;
  private String m_shortText;
  private String m_longText;

  public OutputMessage()
  {
  }

  public boolean hasMessage()
  {
    return m_hasMessage;
  }

  /** Derives the flag from the texts. */
  public void setHasMessage()
  {
    m_hasMessage = (m_shortText != null && m_shortText.length() > 0)
            || (m_longText != null && m_longText.length() > 0);
  }

  public void setHasMessage(boolean hasMessage)
  {
    m_hasMessage = hasMessage;
  }

  public String getMessageType()
  { return m_messageType; }

  public void setMessageType(String messageType)
  { m_messageType = messageType; }

  public String getShortText()
  { return m_shortText; }

  public void setShortText(String shortText)
  { m_shortText = shortText; }

  public String getLongText()
  { return m_longText; }

  public void setLongText(String longText)
  { m_longText = longText; }
}
