package org.dnslib.dnsrecord.util;

/** Base64 (RFC 4648) for key and signature data in record text. */
public final class ByteEncoding
{
  private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
  private static final int LINE = 64;

  private ByteEncoding()
  {
  }

  public static String encode(byte[] data)
  {
    StringBuilder builder = new StringBuilder((data.length + 2) / 3 * 4);
    for (int i = 0; i < data.length; i += 3)
    {
      int count = Math.min(3, data.length - i);
      int group = 0;
      for (int j = 0; j < 3; j++)
        group = (group << 8) | (j < count ? data[i + j] & 0xFF : 0);
      for (int j = 0; j < 4; j++)
        builder.append(j <= count ? ALPHABET.charAt((group >> (18 - 6 * j)) & 0x3F) : '=');
    }
    return builder.toString();
  }

  /** Base64 cut into lines of 64, each after indent; addClose ends the last line with " )". */
  public static String encodeLines(byte[] data, String indent, boolean addClose)
  {
    String text = encode(data);
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < text.length(); i += LINE)
    {
      if (i > 0)
        builder.append('\n');
      builder.append(indent).append(text, i, Math.min(text.length(), i + LINE));
    }
    if (addClose)
      builder.append(" )");
    return builder.toString();
  }
}
