// Stand-in for androidx.databinding:viewbinding (not served by the registry): the binding interface.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
