/*
 * Holds the flags, protocol, algorithm and key bytes shared by DNS key records, and reads and
 * writes them in that order on the wire. In multiline mode the text form ends with a key tag,
 * which computeFootprint() derives from this record's own wire encoding and caches.
 */
package org.xbill.DNS;

import java.security.PublicKey;

abstract class KeyBase extends Record
{
  protected int flags;
  protected int proto;
  protected int alg;
  protected byte[] key;
  protected int footprintCache = -1;
  protected PublicKey publicKeyCache = null;

  protected KeyBase()
  {
  }

  // Key tag: for algorithm 1 it is read from the key bytes, otherwise it is a folded 16-bit sum of the rdata.
  private int computeFootprint()
  {
    // A value of -1 marks a tag that has not been computed yet; a computed tag is masked to 16
    // bits, so it is never negative.
    if (this.footprintCache >= 0) {
      return this.footprintCache;
    }
    DNSOutput output = new DNSOutput();
    rrToWire(output, null, false);
    byte[] rdata = output.toByteArray();
    int sum = 0;
    if (this.alg != 1)
    {
      int index = 0;
      for (; index < rdata.length - 1; index += 2)
        sum += ((rdata[index] & 0xFF) << 8) + (0xFF & rdata[(index + 1)]);
      // An odd trailing byte counts as the high byte of a final word: rdata 01 02 03 sums to
      // 0x0102 + 0x0300 = 0x0402.
      if (index < rdata.length)
        sum += ((rdata[index] & 0xFF) << 8);
      // Adds the carry above bit 15 back in once, before the mask below.
      sum += (sum >> 16 & 0xFFFF);
    }
    else
    {
      int length = rdata.length;
      // The rdata always holds at least the four header bytes, so these indexes stay in range.
      sum = (rdata[(length - 3)] & 0xFF) << 8;
      sum += (rdata[(length - 2)] & 0xFF);
    }
    int footprint = sum & 0xFFFF;
    this.footprintCache = footprint;
    return footprint;
  }

  @Override
  final void rrFromWire(DNSInput input)
    throws WireParseException
  {
    this.flags = input.readU16();
    this.proto = input.readU8();
    this.alg = input.readU8();
    // With no bytes left the key stays null, and both rrToString() and rrToWire() then leave it
    // out.
    if (input.remaining() > 0)
      this.key = input.readByteArray();
  }

  @Override
  final String rrToString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append(this.flags);
    buffer.append(" ");
    buffer.append(this.proto);
    buffer.append(" ");
    buffer.append(this.alg);
    if (this.key != null)
      if (Options.check("multiline"))
      {
        buffer.append(" (\n");
        buffer.append(org.xbill.DNS.utils.base64.formatString(this.key, 64, "", true));
        buffer.append(" ; key_tag = ");
        buffer.append(computeFootprint());
      }
      else
      {
        buffer.append(" ");
        buffer.append(org.xbill.DNS.utils.base64.toString(this.key));
      }
    return buffer.toString();
  }

  @Override
  final void rrToWire(DNSOutput output, Compression compression, boolean canonical)
  {
    output.writeU16(this.flags);
    output.writeU8(this.proto);
    output.writeU8(this.alg);
    if (this.key != null)
      output.writeByteArray(this.key);
  }
}
