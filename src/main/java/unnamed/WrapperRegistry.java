/*
 * Wraps objects in ObjectHolder instances by choosing a factory keyed on the object's class. If
 * none matches, it falls back to a default that stores the object in a ValueWrapper whose release
 * does nothing. register and wrap share the factories map under the instance lock.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class WrapperRegistry {

    // Uses the factory registered for the exact class, else the first one whose type accepts it, else the default.
    public synchronized <T> ObjectHolder<T> wrap(T value) {
        Preconditions.checkNotNull(value);
        ObjectHolder.HolderFactory<?> factory = factories.get(value.getClass());
        if (factory == null) {
            // HashMap order is unspecified, so when several registered types are supertypes of the
            // value, the winner does not follow registration order.
            for (ObjectHolder.HolderFactory<?> testFactory : factories.values()) {
                if (testFactory.getWrappedType().isAssignableFrom(value.getClass())) {
                    factory = testFactory;
                    break;
                }
            }
        }
        return (factory == null ? (ObjectHolder.HolderFactory<T>) defaultFactory : (ObjectHolder.HolderFactory<T>) factory).wrapValue(value);
    }

    public synchronized void register(ObjectHolder.HolderFactory<?> factory) {
        // A later factory for the same wrapped type replaces the earlier one.
        factories.put(factory.getWrappedType(), factory);
    }

    public static final ObjectHolder.HolderFactory<?> defaultFactory = new ObjectHolder.HolderFactory<Object>() {

        @Override
        public Class<Object> getWrappedType() {
            // wrap never calls this, because it uses the default without a lookup; registering the
            // default would throw here.
            throw new UnsupportedOperationException("Not implemented");
        }

        @Override
        public ObjectHolder<Object> wrapValue(Object value) {
            return new ValueWrapper(value);
        }

    };

    public static final class ValueWrapper implements ObjectHolder<Object> {

        public final Object value;

        public ValueWrapper(Object value) {
            this.value = value;
        }

        @Override
        public Object get() {
            return this.value;
        }

        @Override
        public void release() {

        }

    }

    public final Map<Class<?>, ObjectHolder.HolderFactory<?>> factories = new HashMap<>();

}
