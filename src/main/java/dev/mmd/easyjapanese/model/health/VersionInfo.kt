/*
 * Holds the current and minimum Android version strings for the app.
 */
package dev.mmd.easyjapanese.model.health

import androidx.annotation.Keep

@Keep
class VersionInfo(
    var androidVersion: String,
    var androidMinVersion: String
)
