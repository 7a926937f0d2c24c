package org.a.dnsrecord;

import java.util.HashMap;
import java.util.Map;

/** Name compression (RFC 1035 4.1.4): where each name suffix was first written in a message. */
final class Compression
{
  private final Map<String, Integer> offsets = new HashMap<String, Integer>();

  /** Offset of the suffix, or -1. */
  int get(String suffix)
  {
    Integer offset = this.offsets.get(suffix);
    return offset == null ? -1 : offset.intValue();
  }

  void add(int offset, String suffix)
  {
    // a pointer holds 14 bits
    if (offset < 0x4000 && !this.offsets.containsKey(suffix))
      this.offsets.put(suffix, Integer.valueOf(offset));
  }
}
