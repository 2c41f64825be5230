package com.renbevia.testing

import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.internal.ManifestFactory
import org.robolectric.internal.ManifestIdentifier

/**
 * Robolectric's runner, where `@Config(manifest = "manifests/<app id>/AndroidManifest.xml")` picks
 * the flavour: the app id is the package Android reports, read from the resources beside that
 * manifest. Without it, the tests run the flavour the build was made for.
 */
class FlavourTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun getManifestFactory(config: Config): ManifestFactory {
        val default = super.getManifestFactory(config)
        if (config.manifest == Config.DEFAULT_MANIFEST_NAME) return default
        return ManifestFactory {
            default.identify(it).run {
                ManifestIdentifier(packageName, manifestFile, null, null, emptyList(), manifestFile.resolveSibling("resources.ap_"))
            }
        }
    }
}
