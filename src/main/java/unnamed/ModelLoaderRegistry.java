/*
 * Keeps an ordered list of entries, each pairing a model class and a data class with a loader
 * factory. Loaders for a requested class pair are built from every matching entry, in list order.
 * Building calls factory.build(this), which may ask this registry for other loaders. activeEntries
 * marks the entries being built, so such nested requests skip them instead of recursing. Public
 * methods are synchronized, and Java monitors are reentrant, so a nested call on the same thread
 * proceeds. If building fails, activeEntries is emptied before rethrowing.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ModelLoaderRegistry {
    public static final MultiModelLoaderFactory DEFAULT_FACTORY = new MultiModelLoaderFactory();
    public static final ModelLoader<Object, Object> EMPTY_LOADER = new NoModelLoader();
    /**
     * Holds only entries whose factory is building right now; each is added just before its build
     * and removed right after.
     */
    public final Set<LoaderEntry<?, ?>> activeEntries = new HashSet();
    public final List<LoaderEntry<?, ?>> entries = new ArrayList();
    public final Pool<List<Throwable>> listPool;
    public final MultiModelLoaderFactory multiFactory;

    /**
     * Loader that accepts no model and yields no load data. One shared instance serves every type
     * pair.
     */
    public static class NoModelLoader implements ModelLoader<Object, Object> {
        @Override
        public boolean handles(Object obj) {
            return false;
        }

        @Override
        public ModelLoader.LoadData<Object> buildLoadData(Object obj, int width, int height, Options options) {
            return null;
        }
    }

    public static class MultiModelLoaderFactory {
        public <Model, Data> MultiModelLoader<Model, Data> build(List<ModelLoader<Model, Data>> list, Pool<List<Throwable>> listPool) {
            return new MultiModelLoader<>(list, listPool);
        }
    }

    public static class LoaderEntry<Model, Data> {
        public final ModelLoaderFactory<? extends Model, ? extends Data> factory;
        public final Class<Data> dataClass;
        public final Class<Model> modelClass;

        public LoaderEntry(Class<Model> modelClass, Class<Data> dataClass, ModelLoaderFactory<? extends Model, ? extends Data> factory) {
            this.modelClass = modelClass;
            this.dataClass = dataClass;
            this.factory = factory;
        }

        public boolean matchesModel(Class<?> aClass) {
            // Matches when the requested class is the registered class or a subtype; for example,
            // an entry for Object matches a String request.
            return this.modelClass.isAssignableFrom(aClass);
        }

        public boolean matchesModelAndData(Class<?> aClass, Class<?> aClass2) {
            return matchesModel(aClass) && this.dataClass.isAssignableFrom(aClass2);
        }
    }

    public ModelLoaderRegistry(Pool<List<Throwable>> pool) {
        this(pool, DEFAULT_FACTORY);
    }

    public ModelLoaderRegistry(Pool<List<Throwable>> pool, MultiModelLoaderFactory multiModelLoaderFactory) {
        this.listPool = pool;
        this.multiFactory = multiModelLoaderFactory;
    }

    public static <Model, Data> ModelLoader<Model, Data> emptyLoader() {
        // The unchecked cast holds because NoModelLoader never uses its type parameters.
        return (ModelLoader<Model, Data>) (ModelLoader<?, ?>) EMPTY_LOADER;
    }

    public final <Model, Data> void insertEntry(Class<Model> aClass, Class<Data> aClass2, ModelLoaderFactory<? extends Model, ? extends Data> factory, boolean append) {
        LoaderEntry loaderEntry = new LoaderEntry(aClass, aClass2, factory);
        List<LoaderEntry<?, ?>> list = this.entries;
        // With append the entry goes last, otherwise first, so list order decides the order of
        // loaders built from matching entries.
        list.add(append ? list.size() : 0, loaderEntry);
    }

    public synchronized <Model, Data> void append(Class<Model> aClass, Class<Data> aClass2, ModelLoaderFactory<? extends Model, ? extends Data> factory) {
        insertEntry(aClass, aClass2, factory, true);
    }

    public final <Model, Data> ModelLoader<Model, Data> buildModelLoader(LoaderEntry<?, ?> loaderEntry) {
        // A factory that returns null fails here through Preconditions.checkNotNull, not later
        // during loading.
        return (ModelLoader<Model, Data>) Preconditions.checkNotNull(loaderEntry.factory.build(this));
    }

    public synchronized <Model, Data> ModelLoader<Model, Data> build(Class<Model> aClass, Class<Data> aClass2) {
        ArrayList arrayList;
        try {
            arrayList = new ArrayList();
            boolean skippedActive = false;
            for (LoaderEntry<?, ?> loaderEntry : this.entries) {
                // skippedActive is set for any entry being built, whether or not it matches this
                // pair.
                if (this.activeEntries.contains(loaderEntry)) {
                    skippedActive = true;
                } else if (loaderEntry.matchesModelAndData(aClass, aClass2)) {
                    this.activeEntries.add(loaderEntry);
                    arrayList.add(buildModelLoader(loaderEntry));
                    this.activeEntries.remove(loaderEntry);
                }
            }
            // Several matches give one combined loader, and one match is returned directly. With
            // none, an empty loader comes back if an entry was skipped as active, so a nested
            // request ends quietly; otherwise NoModelLoaderAvailableException is thrown.
            if (arrayList.size() > 1) {
                return this.multiFactory.build(arrayList, this.listPool);
            } else if (arrayList.size() == 1) {
                return (ModelLoader) arrayList.get(0);
            } else if (skippedActive) {
                return emptyLoader();
            } else {
                throw new Registry.NoModelLoaderAvailableException(aClass, aClass2);
            }
        } catch (Throwable th) {
            // Clearing resets the guard, so a failed build leaves no entry marked active for later
            // calls.
            this.activeEntries.clear();
            throw th;
        }
    }

    /**
     * Unlike build, this matches on the model class only and returns an empty list instead of
     * throwing when nothing matches.
     */
    public synchronized <Model> List<ModelLoader<Model, ?>> buildAll(Class<Model> aClass) {
        ArrayList arrayList;
        try {
            arrayList = new ArrayList();
            for (LoaderEntry<?, ?> loaderEntry : this.entries) {
                if (!this.activeEntries.contains(loaderEntry) && loaderEntry.matchesModel(aClass)) {
                    this.activeEntries.add(loaderEntry);
                    arrayList.add(buildModelLoader(loaderEntry));
                    this.activeEntries.remove(loaderEntry);
                }
            }
        } catch (Throwable th) {
            this.activeEntries.clear();
            throw th;
        }
        return arrayList;
    }

    public synchronized List<Class<?>> getDataClasses(Class<?> cls) {
        ArrayList arrayList = new ArrayList();
        for (LoaderEntry<?, ?> loaderEntry : this.entries) {
            // Each data class is listed once, in the order of its first matching entry.
            if (!arrayList.contains(loaderEntry.dataClass) && loaderEntry.matchesModel(cls)) {
                arrayList.add(loaderEntry.dataClass);
            }
        }
        return arrayList;
    }

    public final <Model, Data> ModelLoaderFactory<Model, Data> getLoader(LoaderEntry<?, ?> loaderEntry) {
        return (ModelLoaderFactory<Model, Data>) loaderEntry.factory;
    }

    /**
     * Removes every entry that matches the pair and returns their factories in list order.
     */
    public synchronized <Model, Data> List<ModelLoaderFactory<? extends Model, ? extends Data>> removeLoaders(Class<Model> aClass, Class<Data> aClass2) {
        ArrayList arrayList;
        arrayList = new ArrayList();
        Iterator<LoaderEntry<?, ?>> it = this.entries.iterator();
        while (it.hasNext()) {
            LoaderEntry<?, ?> next = it.next();
            if (next.matchesModelAndData(aClass, aClass2)) {
                it.remove();
                arrayList.add(getLoader(next));
            }
        }
        return arrayList;
    }

    public synchronized <Model, Data> List<ModelLoaderFactory<? extends Model, ? extends Data>> replace(Class<Model> aClass, Class<Data> aClass2, ModelLoaderFactory<? extends Model, ? extends Data> factory) {
        List<ModelLoaderFactory<? extends Model, ? extends Data>> removeLoaders;
        // Both steps run under this monitor, so other synchronized callers never see the state
        // between removal and append.
        removeLoaders = removeLoaders(aClass, aClass2);
        append(aClass, aClass2, factory);
        return removeLoaders;
    }
}
