/*
 * Holds one permission name as a compile-time string constant for other code to reference.
 */
package ralrotix.journey.game;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "ralrotix.journey.game.permission.C2D_MESSAGE";
  }
}
