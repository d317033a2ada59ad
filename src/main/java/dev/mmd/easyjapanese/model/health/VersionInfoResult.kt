/*
 * Nests a VersionInfo under the app field of a VersionCheckResult.
 */
package dev.mmd.easyjapanese.model.health

import androidx.annotation.Keep

@Keep
class VersionInfoResult(
    var app: VersionInfo
)
