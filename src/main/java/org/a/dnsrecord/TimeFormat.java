package org.a.dnsrecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** SIG/RRSIG time presentation: YYYYMMDDHHmmSS in UTC (RFC 4034 3.2). */
final class TimeFormat
{
  static String format(Date date)
  {
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(date);
  }
}
