package com.renbevia.jobs.trips

import com.renbevia.testing.AppTest
import com.renbevia.testing.FlavourTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * J11 in Trip Plans (a flavour is one JVM: the app reads it once): the same list keeps only the
 * trips whose agent has the mobile apps, so trip 110 (host 3, no native apps) is dropped.
 */
@RunWith(FlavourTestRunner::class)
@Config(manifest = "manifests/com.renbevia.tripplans/AndroidManifest.xml")
class TripPlansTripsTest : AppTest() {

    @Test
    fun keepsOnlyTripsWhoseAgentHasTheMobileApps() {
        val activity = openTravellersTrips()

        assertEquals(setOf("Lisbon Getaway", "Patagonia Trek"), activity.names(0))
        assertEquals(emptySet<String>(), activity.names(2))
    }
}
