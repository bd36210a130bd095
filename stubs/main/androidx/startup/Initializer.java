// Stand-in for androidx.startup (not served as a plain jar by any registry): a component
// initialized at app start, after the initializers it depends on.
package androidx.startup;

import android.content.Context;

import java.util.List;

public interface Initializer<T> {
    T create(Context context);

    List<Class<? extends Initializer<?>>> dependencies();
}
