package org.a.dnsrecord;

/**
 * A DNS resource record; each type reads, writes and prints its own rdata.
 */
abstract class Record
{
  Record()
  {
  }

  abstract void rrFromWire(WireInput input) throws WireFormatException;

  abstract String rrToString();

  abstract void rrToWire(WireOutput output, Compression compression, boolean canonical);
}
