package org.jivesoftware.ibb;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * The legacy delay stamp (jabber:x:delay, XEP-0091) a server puts on stored messages.
 * a() is the stamp, b() the JID that delayed the message.
 */
public final class o implements PacketExtension
{
  private static final String[] FORMATS = { "yyyyMMdd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss" };
  private final Date stamp;
  private final String from;

  public o(Date stamp, String from)
  {
    this.stamp = stamp;
    this.from = from;
  }

  public final Date a()
  {
    return this.stamp;
  }

  public final String b()
  {
    return this.from;
  }

  @Override
  public final String getElementName()
  {
    return "x";
  }

  @Override
  public final String getNamespace()
  {
    return "jabber:x:delay";
  }

  @Override
  public final String toXML()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("<x xmlns=\"jabber:x:delay\"");
    if (this.stamp != null)
      builder.append(" stamp=\"").append(format(0).format(this.stamp)).append("\"");
    if (this.from != null)
      builder.append(" from=\"").append(StringUtils.escapeForXML(this.from)).append("\"");
    builder.append("/>");
    return builder.toString();
  }

  private static SimpleDateFormat format(int index)
  {
    SimpleDateFormat format = new SimpleDateFormat(FORMATS[index], Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format;
  }

  /** Replaces smackx's DelayInformationProvider, so getExtension("x", "jabber:x:delay") gives an o. */
  public static void register()
  {
    ProviderManager.getInstance().addExtensionProvider("x", "jabber:x:delay", new Provider());
  }

  public static final class Provider implements PacketExtensionProvider
  {
    @Override
    public final PacketExtension parseExtension(XmlPullParser parser) throws Exception
    {
      String value = parser.getAttributeValue("", "stamp");
      String from = parser.getAttributeValue("", "from");
      Date stamp = null;
      for (int i = 0; value != null && stamp == null && i < FORMATS.length; i++)
      {
        try
        {
          stamp = format(i).parse(value);
        }
        catch (ParseException e)
        {
        }
      }
      // the reason text, if any; leaves the parser on </x>
      parser.nextText();
      return new o(stamp, from);
    }
  }
}
