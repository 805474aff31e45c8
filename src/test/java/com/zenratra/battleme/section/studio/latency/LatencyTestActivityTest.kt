package com.zenratra.battleme.section.studio.latency

import android.app.Activity
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.VoiceRecordingStore

/**
 * The latency test runs its steps to the end. The stand-in measurer has no speaker-to-microphone path, so it
 * measures nothing: the screen reports that, and "apply" hands back the stored fix.
 */
@RunWith(RobolectricTestRunner::class)
class LatencyTestActivityTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    private fun status(activity: Activity) = activity.findViewById<TextView>(R.id.tvLatencyStatusText).text.toString()

    @Test
    fun testRunsToTheEnd_thenApplyHandsBackTheStoredFix() {
        val activity = AppHost.launch(LatencyTestActivity::class.java)
        activity.findViewById<TextView>(R.id.tvStart).performClick()
        // the volume is below its maximum: the user lets the test raise it
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle(80)
        assertEquals(activity.getString(R.string.latency_test_dispersion_too_long_warn), status(activity))

        // with a fix measured earlier the screen opens on it and "apply" returns it
        VoiceRecordingStore.setLatencyFixMs(120)
        val again = AppHost.launch(LatencyTestActivity::class.java)
        assertEquals(activity.getString(R.string.latency_test_apply_fix), status(again))
        again.findViewById<TextView>(R.id.tvApply).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(again).resultCode)
        assertEquals(120, shadowOf(again).resultIntent.getIntExtra("EXTRA_LATENCY_FIX_TO_APPLY", 0))
    }
}
