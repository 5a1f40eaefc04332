// Stand-in for androidx view binding's ViewBinding, which the cropper's generated bindings implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {

    View getRoot();
}
