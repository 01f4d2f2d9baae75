/*
 * Holds this app's permission names as string constants, read as Manifest.permission.C2D_MESSAGE
 * and the like.
 */
package se.pridatro.snakebyte;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "se.pridatro.snakebyte.games_club.permission.C2D_MESSAGE";
    public static final String PAYMENT_BROADCAST_PERMISSION = "se.pridatro.snakebyte.games_club.PAYMENT_BROADCAST_PERMISSION";
  }
}
