/*
 * Describes a member through a '-'-separated descriptor string whose fields are parsed lazily.
 * Segment 0 is a hexadecimal id, segment 1 is the signature and segment 2 is the return type's
 * class name. Any of these can be supplied to the constructor instead. Classes are loaded through
 * ClassLoaderUtil with this class's own loader. toString delegates to the subclass's format and
 * caches each result in a soft-referenced slot chosen by the key's index; useCache is static, so a
 * failure to build a cache switches caching off for every instance.
 */
package unnamed;

import java.lang.ref.SoftReference;
import java.util.StringTokenizer;

public abstract class MemberDescriptor implements Describable {
    public static boolean useCache = true;
    public Cache2 cache;
    public String cachedName;
    public String descriptor;
    public int id = -1;
    public ClassLoader classLoader = null;
    public String signature;
    public Class type;

    public MemberDescriptor(int index, String string, Class returnType) {
        id = index;
        signature = string;
        type = returnType;
    }

    public int getInt(int index) {
        // The segment is read as hexadecimal, so "1f" yields 31.
        return Integer.parseInt(getSegment(index), 16);
    }

    public String getSegment(int segmentIndex) {
        // segments of the descriptor are separated by '-'
        int start = 0;
        int end = descriptor.indexOf(45);
        // 45 is the character code of '-'. For "a-b-c" and index 2: start=2, end=3, then start=4,
        // end=-1, which becomes the length, so the result is "c".
        for (; segmentIndex > 0; --segmentIndex) {
            start = end + 1;
            end = descriptor.indexOf(45, start);
        }
        if (end == -1) {
            end = descriptor.length();
        }
        return descriptor.substring(start, end);
    }

    public Class getClassAt(int index) {
        return ClassLoaderUtil.loadClass(getSegment(index), getClassLoader2());
    }

    public Class[] getClassesAt(int index) {
        StringTokenizer st;
        String segment = getSegment(index);
        // The segment lists class names separated by ':', and each is loaded in order; an empty
        // segment yields an empty array.
        st = new StringTokenizer(segment, ":");
        int len = st.countTokens();
        Class[] tokenz = new Class[len];
        for (int i = 0; i < len; i++) {
            tokenz[i] = ClassLoaderUtil.loadClass(st.nextToken(), getClassLoader2());
        }
        return tokenz;
    }

    public Class getReturnType() {
        // A null type means it was not supplied to the constructor, so it is resolved from segment
        // 2 on first use and then kept.
        if (type == null) {
            type = getClassAt(2);
        }
        return type;
    }

    public String getTypeName() {
        if (cachedName == null) {
            cachedName = getReturnType().getName();
        }
        return cachedName;
    }

    public final ClassLoader getClassLoader2() {
        if (classLoader == null) {
            classLoader = getClass().getClassLoader();
        }
        return classLoader;
    }

    public int getId() {
        // -1 marks an id that has not been parsed yet; once the id is read from segment 0 it is
        // kept.
        if (id == -1) {
            id = getInt(0);
        }
        return id;
    }

    public String getSignature() {
        if (signature == null) {
            signature = getSegment(1);
        }
        return signature;
    }

    /**
     * On the first call no lookup happens: the SoftCache is created and the text is formatted.
     * Later calls look the text up by key.index and format only on a miss.
     */
    public String formatWithCache(MethodKey key) {
        String result = null;
        if (useCache) {
            if (cache != null) {
                result = cache.get(key.index);
            } else {
                try {
                    cache = new SoftCache();
                } catch (Throwable e) {
                    // Since the flag is static, one failure disables caching in every descriptor.
                    useCache = false;
                }
            }
        }
        if (result == null) {
            result = format(key);
        }
        if (useCache) {
            // This writes even after a cache hit. key.index must fall within the three slots
            // SoftCache allocates.
            this.cache.put(key.index, result);
        }
        return result;
    }

    public abstract String format(MethodKey key);

    @Override
    public final String toString() {
        return formatWithCache(MethodKey.DEFAULT);
    }

    public interface Cache2 {
        void put(int index, String string);

        String get(int index);
    }

    /**
     * The three slots sit behind a SoftReference. If the collector clears the array, get returns
     * null and put allocates a fresh empty one, so entries can vanish between calls.
     */
    public static final class SoftCache implements Cache2 {
        public SoftReference ref;

        public SoftCache() {
            createArray();
        }

        @Override
        public void put(int index, String string) {
            String[] array = getArray();
            if (array == null) {
                array = createArray();
            }
            array[index] = string;
        }

        public final String[] getArray() {
            return (String[]) ref.get();
        }

        public final String[] createArray() {
            String[] elements = new String[3];
            ref = new SoftReference(elements);
            return elements;
        }

        @Override
        public String get(int index) {
            String[] array = getArray();
            if (array == null) {
                return null;
            }
            return array[index];
        }
    }
}
