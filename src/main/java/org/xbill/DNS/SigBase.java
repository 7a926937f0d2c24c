/*
 * Holds the fields shared by DNS signature records and converts them between wire and text form.
 * Both directions use the same field order, and the signature bytes after the signer name take up
 * the rest of the rdata.
 */
package org.xbill.DNS;

import java.util.Date;

abstract class SigBase extends Record
{
  protected int covered;
  protected int alg;
  protected int labels;
  protected long origttl;
  protected Date expire;
  protected Date timeSigned;
  protected int footprint;
  protected Name signer;
  protected byte[] signature;

  protected SigBase()
  {
  }

  @Override
  final String rrToString()
  {
    StringBuffer buffer = new StringBuffer();
    // The covered type is shown by its mnemonic rather than its number.
    buffer.append(Type.string(this.covered));
    buffer.append(" ");
    buffer.append(this.alg);
    buffer.append(" ");
    buffer.append(this.labels);
    buffer.append(" ");
    buffer.append(this.origttl);
    buffer.append(" ");
    if (Options.check("multiline"))
      buffer.append("(\n\t");
    buffer.append(FormattedTime.format(this.expire));
    buffer.append(" ");
    buffer.append(FormattedTime.format(this.timeSigned));
    buffer.append(" ");
    buffer.append(this.footprint);
    buffer.append(" ");
    buffer.append(this.signer);
    if (Options.check("multiline"))
    {
      buffer.append("\n");
      buffer.append(org.xbill.DNS.utils.base64.formatString(this.signature, 64, "", true));
    }
    else
    {
      buffer.append(" ");
      buffer.append(org.xbill.DNS.utils.base64.toString(this.signature));
    }
    return buffer.toString();
  }

  @Override
  final void rrFromWire(DNSInput input)
    throws WireParseException
  {
    this.covered = input.readU16();
    this.alg = input.readU8();
    this.labels = input.readU8();
    this.origttl = input.readU32();
    // Times travel as unsigned 32-bit seconds. readU32 returns a long, and the 1000L factor keeps
    // the millisecond product in long arithmetic. rrToWire divides by 1000, so any sub-second part
    // of a Date is dropped.
    this.expire = new Date(1000L * input.readU32());
    this.timeSigned = new Date(1000L * input.readU32());
    // The key tag is stored as read and is never recomputed here.
    this.footprint = input.readU16();
    this.signer = new Name(input);
    this.signature = input.readByteArray();
  }

  @Override
  final void rrToWire(DNSOutput output, Compression compression, boolean canonical)
  {
    output.writeU16(this.covered);
    output.writeU8(this.alg);
    output.writeU8(this.labels);
    output.writeU32(this.origttl);
    output.writeU32(this.expire.getTime() / 1000L);
    output.writeU32(this.timeSigned.getTime() / 1000L);
    output.writeU16(this.footprint);
    // With null compression the signer name is written in full.
    this.signer.toWire(output, null, canonical);
    output.writeByteArray(this.signature);
  }

  public final int getCovered()
  {
    return this.covered;
  }
}
