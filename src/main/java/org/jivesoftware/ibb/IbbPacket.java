/*
 * Base IQ packet that keeps the bytestream session id for its open and close subclasses.
 */
package org.jivesoftware.ibb;

import org.jivesoftware.smack.packet.IQ;

abstract class IbbPacket extends IQ
{
  final String sessionId;

  IbbPacket(String sessionId)
  {
    this.sessionId = sessionId;
  }
}
