package unnamed

/**
 * Base of the presenters that drive a screen through its listener (FollowUsersPresenter).
 */
abstract class BasePresenter
