/*
 * Holds a version lookup result alongside an integer status and timestamp.
 */
package dev.mmd.easyjapanese.model.health

import androidx.annotation.Keep

@Keep
class VersionCheckResult(
    var result: VersionInfoResult,
    var status: Int,
    var timestamp: Long
)
