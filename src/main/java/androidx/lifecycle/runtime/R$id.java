/*
 * Exposes one public static int, view_tree_lifecycle_owner, assigned by the static initializer.
 */
package androidx.lifecycle.runtime;

public abstract class R$id {
    public static int view_tree_lifecycle_owner;

    static {
        view_tree_lifecycle_owner = 2131230835;
    }
}
