package org.a.dnsrecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** An absolute domain name as a list of labels (RFC 1035 3.1), read and written with compression. */
final class DomainName
{
  private static final int MAX_LENGTH = 255;
  private final byte[][] labels;

  DomainName(WireInput input) throws WireFormatException
  {
    List<byte[]> list = new ArrayList<byte[]>();
    int length = 1;
    int resume = -1;
    int limit = input.current();
    while (true)
    {
      int len = input.readU8();
      if ((len & 0xC0) == 0xC0)
      {
        int pointer = ((len & 0x3F) << 8) | input.readU8();
        // pointers must go strictly backwards, which also ends any loop
        if (pointer >= limit)
          throw new WireFormatException("bad compression pointer");
        if (resume < 0)
          resume = input.current();
        limit = pointer;
        input.jump(pointer);
      }
      else if ((len & 0xC0) != 0)
        throw new WireFormatException("bad label type");
      else if (len == 0)
        break;
      else
      {
        length += len + 1;
        if (length > MAX_LENGTH)
          throw new WireFormatException("name too long");
        list.add(input.readByteArray(len));
      }
    }
    if (resume >= 0)
      input.jump(resume);
    this.labels = list.toArray(new byte[list.size()][]);
  }

  /** The name from label index on, lower case: the key for compression. */
  private String suffix(int index)
  {
    StringBuilder builder = new StringBuilder();
    for (int i = index; i < this.labels.length; i++)
      appendLabel(builder, this.labels[i]).append('.');
    return builder.toString().toLowerCase(Locale.US);
  }

  void toWire(WireOutput output, Compression compression, boolean canonical)
  {
    for (int i = 0; i < this.labels.length; i++)
    {
      if (compression != null && !canonical)
      {
        String suffix = suffix(i);
        int offset = compression.get(suffix);
        if (offset >= 0)
        {
          output.writeU16(0xC000 | offset);
          return;
        }
        compression.add(output.current(), suffix);
      }
      output.writeU8(this.labels[i].length);
      byte[] label = this.labels[i];
      if (canonical)
      {
        label = label.clone();
        for (int j = 0; j < label.length; j++)
          if (label[j] >= 'A' && label[j] <= 'Z')
            label[j] += 'a' - 'A';
      }
      output.writeByteArray(label);
    }
    output.writeU8(0);
  }

  // master file escapes (RFC 1035 5.1): \c for specials, \DDD for the unprintable
  private static StringBuilder appendLabel(StringBuilder builder, byte[] label)
  {
    for (byte b : label)
    {
      int c = b & 0xFF;
      if (c <= 0x20 || c >= 0x7F)
        builder.append('\\').append(String.format(Locale.US, "%03d", c));
      else if ("\"().;\\@$".indexOf(c) >= 0)
        builder.append('\\').append((char) c);
      else
        builder.append((char) c);
    }
    return builder;
  }

  @Override
  public String toString()
  {
    if (this.labels.length == 0)
      return ".";
    StringBuilder builder = new StringBuilder();
    for (byte[] label : this.labels)
      appendLabel(builder, label).append('.');
    return builder.toString();
  }
}
