package unnamed

import androidx.fragment.app.Fragment

/**
 * A page shown at the top level of a tab (EmptyPlaceholderPage).
 */
open class BaseTopLevelPage : Fragment()
