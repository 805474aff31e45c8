package unnamed

/**
 * The open, empty parent of the content models (BaseContent).
 */
open class BaseDataModel
