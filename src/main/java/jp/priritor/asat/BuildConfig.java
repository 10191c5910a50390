package jp.priritor.asat;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.priritor.asat";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";

  //sdk
  public static final String SDK_VERSION = "1.0.0";


    // The system property "asat.domain" points it elsewhere, such as a tracker on this machine.
    public static final String DOMAIN = System.getProperty("asat.domain", "https://api.tracker.example");


}
