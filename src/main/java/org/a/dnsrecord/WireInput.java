package org.a.dnsrecord;

import java.util.Arrays;

/** Reads DNS wire data: big-endian unsigned integers and byte runs. */
final class WireInput
{
  private final byte[] data;
  private int pos;

  WireInput(byte[] data)
  {
    this.data = data;
  }

  int remaining()
  {
    return this.data.length - this.pos;
  }

  int current()
  {
    return this.pos;
  }

  void jump(int index) throws WireFormatException
  {
    if (index < 0 || index >= this.data.length)
      throw new WireFormatException("jump to " + index + " out of range");
    this.pos = index;
  }

  private void require(int count) throws WireFormatException
  {
    if (count > remaining())
      throw new WireFormatException("end of input");
  }

  int readU8() throws WireFormatException
  {
    require(1);
    return this.data[this.pos++] & 0xFF;
  }

  int readU16() throws WireFormatException
  {
    require(2);
    return (readU8() << 8) | readU8();
  }

  long readU32() throws WireFormatException
  {
    require(4);
    return ((long) readU16() << 16) | readU16();
  }

  byte[] readByteArray(int length) throws WireFormatException
  {
    require(length);
    byte[] out = Arrays.copyOfRange(this.data, this.pos, this.pos + length);
    this.pos += length;
    return out;
  }

  /** The rest of the input. */
  byte[] readByteArray()
  {
    byte[] out = Arrays.copyOfRange(this.data, this.pos, this.data.length);
    this.pos = this.data.length;
    return out;
  }
}
