package sb;

/**
 * Build flags of the app module (sb.core.BuildConfig belongs to the core module).
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
