package ru.fentetec.platform.dbi.deployment.without.ide.utils;

/**
 * The version of this program, from the jar's manifest.
 */
public final class VersionChecker {

  private VersionChecker() {
  }

  public static String getVersion() {
    String version = VersionChecker.class.getPackage().getImplementationVersion();
    return version == null ? "unknown" : version;
  }
}
