/*
 * Looks up the Java module name of a class through reflection, returning null wherever any lookup
 * step fails. resolveModuleRefs loads Class.getModule, Module.getDescriptor and
 * ModuleDescriptor.name and caches them. A failure caches an empty set instead, so later calls
 * return null without retrying.
 */
package unnamed

import java.lang.reflect.Method

object ModuleNameResolver {

    class ModuleRefs(
        val getModuleMethod: Method?,
        val getDescriptorMethod: Method?,
        val nameMethod: Method?
    )

    private var cachedRefs: ModuleRefs? = null

    private val EMPTY_REFS = ModuleRefs(null, null, null)

    fun resolveModuleRefs(continuation: NN): ModuleRefs {
        return try {
            val objectClass: Class<*> = Any::class.java
            // The method is looked up on java.lang.Class itself, because objectClass is a Class
            // instance; getModuleName later invokes it on a class object.
            val getModuleMethod = objectClass::class.java.getDeclaredMethod("getModule")
            val classLoader = continuation.javaClass.classLoader
            val moduleClass = classLoader.loadClass("java.lang.Module")
            val getDescriptorMethod = moduleClass.getDeclaredMethod("getDescriptor")
            val moduleDescriptorClass = classLoader.loadClass("java.lang.module.ModuleDescriptor")
            val nameMethod = moduleDescriptorClass.getDeclaredMethod("name")
            ModuleRefs(getModuleMethod, getDescriptorMethod, nameMethod).also { cachedRefs = it }
        } catch (e: Exception) {
            EMPTY_REFS.also { cachedRefs = it }
        }
    }

    fun getModuleName(continuation: NN): String? {
        val refs = cachedRefs ?: resolveModuleRefs(continuation)
        // An identity check against the shared empty instance detects an earlier failed
        // resolution.
        if (refs === EMPTY_REFS) return null
        val getModuleMethod = refs.getModuleMethod ?: return null
        val module = getModuleMethod.invoke(continuation::class.java) ?: return null
        val getDescriptorMethod = refs.getDescriptorMethod ?: return null
        val descriptor = getDescriptorMethod.invoke(module) ?: return null
        val nameMethod = refs.nameMethod ?: return null
        return nameMethod.invoke(descriptor) as? String
    }
}
