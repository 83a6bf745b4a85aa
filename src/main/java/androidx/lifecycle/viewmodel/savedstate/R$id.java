/*
 * Declares a single integer resource id constant, equal to the viewmodel ktx package's value.
 */
package androidx.lifecycle.viewmodel.savedstate;

public final class R$id {
    public static final int view_tree_view_model_store_owner = 2131231504;
}
