/*
 * Checks flavour and host override handling under the pro package's manifest, with the globals set
 * by setGlobals on a plain Application. In a beta build the stored override becomes baseUrl.
 * Storing null removes it, so getHostOverride then returns null.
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
@Config(manifest = "manifests/com.renbevia.pro/AndroidManifest.xml", application = Application::class)
class ProFlavourTest {

    @Test
    fun proPackageIsTheProFlavourAndABetaBuildHonoursTheHostOverride() {
        setGlobals(beta = true)
        setHostOverride("http://127.0.0.1:8080/")

        assertEquals(AppFlavor.RENBEVIA_PRO, appFlavor)
        assertTrue(appFlavor.isPro())
        // The pro flavour is neither personal nor trip plans, and has the activity feature.
        assertFalse(appFlavor.isPersonal() || appFlavor.isTripPlans())
        assertTrue(appFlavor.hasActivity)
        assertEquals("http://127.0.0.1:8080/", baseUrl)
    }

    @Test
    fun aNullOverrideRemovesTheStoredHost() {
        setGlobals(beta = true)
        setHostOverride("http://127.0.0.1:8080/")
        // The override set just before is removed, not replaced.
        setHostOverride(null)

        assertEquals(null, getHostOverride())
    }
}
