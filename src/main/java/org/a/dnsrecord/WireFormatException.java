package org.a.dnsrecord;

import java.io.IOException;

/** Malformed DNS wire data. */
public class WireFormatException extends IOException
{
  public WireFormatException(String message)
  {
    super(message);
  }
}
