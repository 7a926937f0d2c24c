package org.jivesoftware.ibb;

import org.jivesoftware.smack.packet.IQ;

abstract class IbbPacket extends IQ
{
  final String sessionId;

  private IbbPacket(String sessionId)
  {
    this.sessionId = sessionId;
  }

  IbbPacket(String sessionId, byte b)
  {
    this(sessionId);
  }
}
