package unnamed

import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.rest.response.TypedListHolder

/**
 * A server answer that holds a list of users (followers, voters, search results ...), read by the
 * user lists through getItems.
 */
interface ItemsResponse : TypedListHolder<User>
