/*
 * Holds one app-wide theme resource ID as a compile-time integer constant.
 */
package c1;

public final class ThemeResources {

    public static final int APP_THEME                          = 2132017590;
}
