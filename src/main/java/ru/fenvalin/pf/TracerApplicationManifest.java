/*
 * Supplies fixed build metadata to the Tracer library through TracerManifest, with every value
 * returned as a constant rather than read at runtime.
 */
package ru.fenvalin.pf;

import ru.ok.tracer.manifest.TracerManifest;

/**
 * Tracer manifest for the mock flavour; tracing is disabled.
 */
public final class TracerApplicationManifest implements TracerManifest {
  @Override
  public boolean isDisabled() {
    return true;
  }

  @Override
  public String applicationId() {
    return "ru.fenvalin.pf.mock";
  }

  @Override
  public String namespace() {
    return "ru.fenvalin.pf";
  }

  /**
   * No build UUID is set, so callers of buildUuid must accept null.
   */
  @Override
  public String buildUuid() {
    return null;
  }

  @Override
  public String versionName() {
    return "0.2.20-mock";
  }

  @Override
  public long longVersionCode() {
    return 1L;
  }

  @Override
  public String appToken() {
    return "0000000000000000000000000000000000000000000";
  }

  @Override
  public String environment() {
    return "mockDebug";
  }
}
