/*
 * Unchecked exception that only forwards an optional message to RuntimeException.
 */
package unnamed

class AppException2 : RuntimeException {
    constructor() : super()

    constructor(message: String) : super(message)
}
