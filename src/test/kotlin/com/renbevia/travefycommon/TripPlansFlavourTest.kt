/*
 * Checks that the austral trip plans package resolves to the trip plans flavour, without the pro,
 * personal or activity features.
 */
package com.renbevia.travefycommon

import android.app.Application
import com.renbevia.testing.setGlobals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.renbevia.testing.FlavourTestRunner
import org.robolectric.annotation.Config

@RunWith(FlavourTestRunner::class)
@Config(manifest = "manifests/com.renbevia.austral.tripplans/AndroidManifest.xml", application = Application::class)
class TripPlansFlavourTest {

    @Test
    fun partnerPackageIsATripPlansFlavourWhoseUrlIgnoresTheOverrideOutsideBeta() {
        setGlobals(beta = false)
        // The override is stored anyway: outside beta it must have no effect, so baseUrl stays
        // AustralUrl.
        setHostOverride("http://127.0.0.1:8080/")

        assertEquals(AppFlavor.AUSTRAL_TRIP_PLANS, appFlavor)
        assertTrue(appFlavor.isTripPlans())
        assertFalse(appFlavor.isPro() || appFlavor.isPersonal() || appFlavor.hasActivity)
        assertEquals(AustralUrl, baseUrl)
    }
}
