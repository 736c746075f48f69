package ru.fenvalin.pf;

/**
 * Автогенерируемые, зависящие от варианта константы приложения.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "ru.fenvalin.pf.mock";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "mock";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "0.2.20-mock";
    public static final String CLIENT_VERSION_NAME = "0.2.20";
    public static final boolean CRASH_REPORTING_ENABLED = false;
    public static final String E2E_NOW = "";

    /** Отладочная сборка: buildType == debug. */
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
