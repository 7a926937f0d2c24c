package org.a.dnsrecord;

/** Record type mnemonics (RFC 1035, 2535, 4034, ...); unknown types print as TYPEnnn (RFC 3597). */
final class RecordType
{
  // types 1 to 52 in order
  private static final String[] NAMES = ("A NS MD MF CNAME SOA MB MG MR NULL WKS PTR HINFO MINFO MX TXT RP AFSDB X25 ISDN"
      + " RT NSAP NSAP-PTR SIG KEY PX GPOS AAAA LOC NXT EID NIMLOC SRV ATMA NAPTR KX CERT A6 DNAME SINK OPT APL"
      + " DS SSHFP IPSECKEY RRSIG NSEC DNSKEY DHCID NSEC3 NSEC3PARAM TLSA").split(" ");

  static String string(int type)
  {
    if (type >= 1 && type <= NAMES.length)
      return NAMES[type - 1];
    switch (type)
    {
    case 99: return "SPF";
    case 249: return "TKEY";
    case 250: return "TSIG";
    case 251: return "IXFR";
    case 252: return "AXFR";
    case 253: return "MAILB";
    case 254: return "MAILA";
    case 255: return "ANY";
    default: return "TYPE" + type;
    }
  }
}
