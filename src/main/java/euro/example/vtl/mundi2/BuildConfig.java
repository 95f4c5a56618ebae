package euro.example.vtl.mundi2;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "borobazzar.example.developer.borobazzar";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "1.0";
}
