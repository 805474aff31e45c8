/*
 * Open base type that adds nothing to BaseDataModel; subclasses build on it.
 */
package unnamed

open class BaseContent: BaseDataModel() {
}
