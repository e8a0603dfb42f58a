/*
 * Holds one permission name as a compile-time string constant.
 */
package jp.dalrovel.com.at;

public final class Manifest {
  public static final class permission {
    /**
     * The name starts with this package's prefix.
     */
    public static final java.lang.String C2D_MESSAGE =
        "jp.dalrovel.com.at.permission.C2D_MESSAGE";
  }
}
