/*
 * Lets a fragment pass a notification flag to the analytics trigger.
 */
package unnamed

import com.zenratra.battleme.v2.base.BaseFragment

fun BaseFragment.triggerRateUs(task: NotificationFlag) = Analytics2.instance.trigger(this, task)
