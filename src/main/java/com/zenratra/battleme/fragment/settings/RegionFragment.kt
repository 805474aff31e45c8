/*
 * Loads every region from the server into the list, then requests the user's own regions and
 * checks the first one, falling back to the locale from UserSession. The adapter is created in
 * onViewCreated before the first load, because the load and selection steps write into it. Each
 * network callback checks isAdded before touching views, since a reply can arrive after the
 * fragment is detached. On pause, the first checked region is sent to the server only if it
 * differs from the stored locale.
 */
package com.zenratra.battleme.fragment.settings

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.rest.response.GetRegionsResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import kotlinx.android.synthetic.main.fragment_region.*
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.ApiCallback
import unnamed.Logger
import unnamed.UserSession

class RegionFragment : BaseFragment() {

    /**
     * Backs listRegion and stays null until onViewCreated, so adapter calls made before then do
     * nothing.
     */
    var regionAdapter: ArrayAdapter<String>? = null
    /**
     * Created in onCreate; selectRegion appends each region it checks.
     */
    var selectedRegions: MutableList<String>? = null

    /**
     * Загружаем все возможные регионы
     */
    fun loadAllRegions() {
        // No request is made while detached, because both callbacks and the progress view need a
        // host.
        if (!isAdded) return

        setProgressVisibility(View.VISIBLE)

        WebApiManager.getApi().getAllRegions(object : ApiCallback<GetRegionsResponse>() {
            override fun onError(response: ErrorResponse?, e: RetrofitError?) {
                if (isAdded){
                    setProgressVisibility(View.GONE)
                    Logger.log("getAllRegionItems failure")
                }
            }

            override fun onSuccess2(getRegionsResponse: GetRegionsResponse?, response: Response) {
                val regions = getRegionsResponse?.result

                if (isAdded && regions != null) {
                    Logger.log("getAllRegionItems success")

                    // The user's regions are requested only after the full list is in the adapter,
                    // because selectRegion finds a region by its adapter position.
                    regionAdapter?.addAll(regions)
                    loadUserRegions()
                } else if (isAdded) {
                    // A success with a null result is handled like an error: progress is hidden
                    // and nothing is selected.
                    setProgressVisibility(View.GONE)
                    Logger.log("getAllRegionItems failure")
                }
            }
        })
    }

    fun refreshRegions() {
        loadAllRegions()
    }

    /**
     * Walks the list's sparse array of checked positions and maps each entry set to true back to
     * its adapter item. For example, if positions 0 and 3 were toggled but only 3 is still
     * checked, only item 3 is returned. A null array gives an empty list.
     */
    fun getCheckedRegions(): List<String> {
        val regions = ArrayList<String>()
        val checkedItemPositions = listRegion.checkedItemPositions

        checkedItemPositions?.let {
            val len = it.size()
            for (i in 0..len - 1) {
                if (it.valueAt(i)) {
                    regionAdapter?.getItem(it.keyAt(i))?.let { region -> regions.add(region) }
                }
            }
        }
        return regions
    }

    fun loadUserRegions() {
        if (!isAdded) return

        WebApiManager.getApi().getUsersRegions(object : ApiCallback<GetRegionsResponse>() {
            override fun onError(response: ErrorResponse?, e: RetrofitError?) {
                if (isAdded) {
                    setProgressVisibility(View.GONE)
                    Logger.log("getUserRegionItems failure")

                    // On failure the stored locale is checked instead, so the list still shows a
                    // selection.
                    selectRegion(UserSession.getUserLocale())
                }
            }

            override fun onSuccess2(getRegionsResponse: GetRegionsResponse?, response: Response) {
                val regions = getRegionsResponse?.result

                if (isAdded && regions != null) {
                    setProgressVisibility(View.GONE)
                    Logger.log("getAllRegionItems success")

                    // Only the first returned region is selected; an empty result falls back to
                    // the stored locale.
                    selectRegion(regions.firstOrNull() ?: UserSession.getUserLocale())
                } else if (isAdded) {
                    setProgressVisibility(View.GONE)
                    selectRegion(UserSession.getUserLocale())
                }
            }
        })
    }

    /**
     * Выбраем присланный регион
     * @param region Регион, который нужно отметить в списке
     */
    fun selectRegion(region: String) {
        // A null adapter gives a count of 0, so the loop never runs.
        val count = regionAdapter?.count ?: 0
        for (i in 0..count - 1) {
            // Uses an exact string match; a region that is not in the adapter leaves the list
            // unchanged.
            if (region != regionAdapter?.getItem(i)) continue
            listRegion.setItemChecked(i, true)
            selectedRegions?.add(region)
            return
        }
    }

    fun saveRegion(region: String) {
        // Sends no request when the region equals the current locale. The locale is updated by
        // SetRegionCallback only after the server replies.
        if (!TextUtils.equals(region, UserSession.getUserLocale())) {
            WebApiManager.getApi().setUsersRegions(region, SetRegionCallback(region))
        }
    }

    fun setProgressVisibility(visibility: Int) {
        if (isAdded) {
            includedProgress.visibility = visibility
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selectedRegions = ArrayList<String>()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.fragment_region, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Only the first checked region is saved, so at most one region is sent per pause.
        val saveRegionList = getCheckedRegions()
        if (saveRegionList.isNotEmpty()) {
            saveRegion(saveRegionList[0])
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without an attached activity, the adapter is never built and no load starts.
        val activity = activity ?: return

        val regions = ArrayList<String>()
        regionAdapter = ArrayAdapter<String>(activity, R.layout.region_info, R.id.rbtn_region, regions)
        listRegion.adapter = regionAdapter
        // Starts the chain: full list, then the user's regions, then the selection.
        refreshRegions()
    }

    companion object {

        fun newInstance(): RegionFragment {
            val fragment = RegionFragment()
            fragment.arguments = Bundle()

            return fragment
        }
    }

}
