// Stand-in for androidx.startup (not served as a plain jar by any registry): runs initializers
// at app start, each after its dependencies and each once per application, keeping the results.
package androidx.startup;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class AppInitializer {
    private static AppInitializer instance;

    private final Context context;
    private final Map<Class<?>, Object> results = new HashMap<>();

    private AppInitializer(Context context) {
        this.context = context;
    }

    /** The runner of the context's application. */
    public static synchronized AppInitializer getInstance(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != application) {
            instance = new AppInitializer(application);
        }
        return instance;
    }

    /** Initializes the component's dependencies, then the component, unless already done; returns its result. */
    @SuppressWarnings("unchecked")
    public <T> T initializeComponent(Class<? extends Initializer<T>> component) {
        synchronized (this) {
            return (T) initialize(component, new HashSet<>());
        }
    }

    private Object initialize(Class<? extends Initializer<?>> component, Set<Class<?>> inProgress) {
        if (results.containsKey(component)) {
            return results.get(component);
        }
        if (!inProgress.add(component)) {
            throw new IllegalStateException("Initializer dependency cycle at " + component.getName());
        }
        Initializer<?> initializer;
        try {
            initializer = component.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + component.getName(), e);
        }
        for (Class<? extends Initializer<?>> dependency : initializer.dependencies()) {
            initialize(dependency, inProgress);
        }
        Object result = initializer.create(context);
        inProgress.remove(component);
        results.put(component, result);
        return result;
    }
}
