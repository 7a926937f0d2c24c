/*
 * Builds the child element of an in-band bytestream open IQ: a self-closing open tag with the
 * session id and the block size, which is written as given without any range check.
 */
package org.jivesoftware.ibb;

public final class IbbOpen extends IbbPacket
{
  private final int blockSize;

  public IbbOpen(String id, int blockSize)
  {
    super(id);
    this.blockSize = blockSize;
  }

  @Override
  public final String getChildElementXML()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("<open xmlns=\"http://jabber.org/protocol/ibb\" ");
    builder.append("").append(this.sessionId).append("\" ");
    builder.append("block-size=\"").append(this.blockSize).append("\"");
    builder.append("/>");
    return builder.toString();
  }
}
