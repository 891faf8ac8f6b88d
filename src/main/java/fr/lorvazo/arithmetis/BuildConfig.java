package fr.lorvazo.arithmetis;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "fr.lorvazo.arithmetis";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gplay";
  public static final int VERSION_CODE = 40;
  public static final String VERSION_NAME = "1.4.2";
}
