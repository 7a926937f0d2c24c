/*
 * Builds the child element of an in-band bytestream close IQ: one self-closing close tag carrying
 * the session id.
 */
package org.jivesoftware.ibb;

public final class IbbClose extends IbbPacket
{
  public IbbClose(String sessionId)
  {
    super(sessionId);
  }

  @Override
  public final String getChildElementXML()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("<close xmlns=\"http://jabber.org/protocol/ibb\" ");
    builder.append("").append(this.sessionId).append("\"");
    builder.append("/>");
    return builder.toString();
  }
}
