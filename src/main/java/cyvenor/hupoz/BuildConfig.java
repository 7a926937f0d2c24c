package cyvenor.hupoz;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
