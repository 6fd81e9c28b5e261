/*
 * Exposes the view_tree_lifecycle_owner resource ID as a fixed integer constant.
 */
package resid;

public abstract class ResourceIds {

    public static final int view_tree_lifecycle_owner = 2131297082;

}
