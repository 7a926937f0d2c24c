package org.a.dnsrecord;

import java.util.Arrays;

/** Builds DNS wire data: big-endian unsigned integers and byte runs. */
final class WireOutput
{
  private byte[] buffer = new byte[32];
  private int pos;

  WireOutput(byte unused)
  {
  }

  int current()
  {
    return this.pos;
  }

  private void need(int count)
  {
    if (this.pos + count > this.buffer.length)
      this.buffer = Arrays.copyOf(this.buffer, Math.max(this.buffer.length * 2, this.pos + count));
  }

  private static void check(long value, int bits)
  {
    if (value < 0 || value >= (1L << bits))
      throw new IllegalArgumentException(value + " does not fit in " + bits + " bits");
  }

  void writeU8(int value)
  {
    check(value, 8);
    need(1);
    this.buffer[this.pos++] = (byte) value;
  }

  void writeU16(int value)
  {
    check(value, 16);
    need(2);
    this.buffer[this.pos++] = (byte) (value >>> 8);
    this.buffer[this.pos++] = (byte) value;
  }

  void writeU32(long value)
  {
    check(value, 32);
    need(4);
    for (int shift = 24; shift >= 0; shift -= 8)
      this.buffer[this.pos++] = (byte) (value >>> shift);
  }

  void writeByteArray(byte[] data)
  {
    need(data.length);
    System.arraycopy(data, 0, this.buffer, this.pos, data.length);
    this.pos += data.length;
  }

  byte[] toByteArray()
  {
    return Arrays.copyOf(this.buffer, this.pos);
  }
}
