package org.a.dnsrecord;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** Output options, e.g. "multiline", set as a comma list in the system property dnsrecord.options. */
final class Options
{
  private static final Set<String> table = new HashSet<String>();

  static
  {
    String value = System.getProperty("dnsrecord.options");
    if (value != null)
      for (String option : value.split(","))
        table.add(option.trim().toLowerCase(Locale.US));
  }

  static boolean check(String option)
  {
    return table.contains(option.toLowerCase(Locale.US));
  }
}
