/*
 * Turns the search view model's load state into fragment calls: a load with no query and no rows
 * shows the center text, and any status but RUNNING resets the action bar.
 */
package com.zenratra.battleme.section.battle.user

import androidx.lifecycle.Observer
import com.zenratra.battleme.v2.model.rest.ResourceState
import com.zenratra.battleme.v2.model.rest.Status
import unnamed.UserSearchViewModel

class UserStateObserver(private val viewModel: UserSearchViewModel, private val fragment: OpponentSelectionFragment) : Observer<ResourceState> {

    override fun onChanged(resource: ResourceState) {
        when (resource.status) {
            // RUNNING with a query or existing rows changes nothing.
            Status.RUNNING -> if (viewModel.query.value.isNullOrEmpty() && (fragment.adapter?.itemCount ?: 0) == 0) fragment.showCenterText()
            else -> fragment.resetActionBar()
        }
    }
}
