package se.pridatro.snakebyte;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "se.pridatro.snakebyte.games_club";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "snake_games_club";
  public static final int VERSION_CODE = 3245;
  public static final String VERSION_NAME = "5.40.32.45";
}
