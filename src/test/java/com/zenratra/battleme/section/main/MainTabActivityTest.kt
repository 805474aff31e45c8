package com.zenratra.battleme.section.main

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.base.DummyFinishActivity
import kotlinx.android.synthetic.main.activity_main_tab.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.SettingsManager

/** J05: the main tab shell switches tabs, prompts an update the backend reports, asks for the privacy consent (sent to the backend) and exits on a double back. */
@RunWith(RobolectricTestRunner::class)
class MainTabActivityTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    @Test
    fun tabsConsentAndDoubleBackExit() {
        AppHost.signUp("shell")
        // an install older than the version the backend reports
        shadowOf(RuntimeEnvironment.getApplication().packageManager).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().packageName).versionCode = 0
        val activity = AppHost.launch(MainTabActivity::class.java)

        val dialogs = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().filter { it.isShowing }
        val privacy = dialogs.last { AppHost.texts(it.window!!.decorView).contains(activity.getString(R.string.dialog_updated_privacy_title)) }
        assertTrue(dialogs.any { AppHost.texts(it.window!!.decorView).contains(activity.getString(R.string.update_vers)) })
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()
        SettingsManager.loadSettings(null, true)
        AppHost.settle()
        assertFalse(SettingsManager.isPrivacyPopupShown())

        assertEquals(1, activity.viewPagerContent.currentItem)
        activity.tabLayoutMain.getTabAt(0)!!.select()
        AppHost.settle(10)
        assertEquals(0, activity.viewPagerContent.currentItem)

        activity.onBackPressed()
        assertEquals(activity.getString(R.string.activity_main_back_pressed_message), ShadowToast.getTextOfLatestToast())
        activity.onBackPressed()
        assertEquals(DummyFinishActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
