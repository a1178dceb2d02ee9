/*
 * Stand-in for androidx.viewbinding.ViewBinding (the databinding/viewbinding artifact is not served by a
 * registry here): the interface that the generated *Binding classes implement.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
