/*
 * Checks that the app, run under the go package's manifest with a plain Application, resolves to
 * the personal flavour. In a beta build with no host override stored, baseUrl falls back to
 * ProdUrl.
 */
package com.renbevia.travefycommon

import android.app.Application
import com.renbevia.testing.setGlobals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.renbevia.testing.FlavourTestRunner
import org.robolectric.annotation.Config

@RunWith(FlavourTestRunner::class)
@Config(manifest = "manifests/com.renbevia.go/AndroidManifest.xml", application = Application::class)
class PersonalFlavourTest {

    @Test
    fun goPackageIsThePersonalFlavourOnTheProductionUrlWithoutAnOverride() {
        setGlobals(beta = true)

        assertEquals(AppFlavor.RENBEVIA_PERSONAL, appFlavor)
        assertTrue(appFlavor.isPersonal())
        assertEquals(ProdUrl, baseUrl)
    }
}
