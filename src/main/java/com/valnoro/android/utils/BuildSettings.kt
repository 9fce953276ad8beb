/*
 * Holds build flags in a shared lateinit instance, which must be assigned before any read or it
 * throws.
 */
package com.valnoro.android.utils

/**
 * Provides app specific build settings.
 */
class BuildSettings(
    val allowScreenshots: Boolean,
    buildFlavor: String
) {

    val allowUntrustedSslConnections = allowScreenshots
    /**
     * Every flavor except "vanilla" counts as dynamics.
     */
    val isDynamicsApp = buildFlavor != "vanilla"

    companion object {
        @JvmStatic
        lateinit var instance: BuildSettings
        const val appId = "com.valnoro.android"
    }
}
