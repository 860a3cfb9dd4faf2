/*
 * Mirrors two drawable IDs from this package's R class in mutable static int fields.
 */
package x4;

public abstract class HacpDrawables {

    public static int hacp_897f2682__checker_background = R.drawable.hacp_897f2682__checker_background;
    public static int hacp_897f2682__thumbnail_border = R.drawable.hacp_897f2682__thumbnail_border;
}
