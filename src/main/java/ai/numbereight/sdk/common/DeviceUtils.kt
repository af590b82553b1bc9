/*
 * Helpers that check this app's permissions and convert an Android Location into an NELocation.
 * Permission checks go through the package manager's declared list or through
 * Context.checkPermission for the current process and user id. The conversion always sets latitude
 * and longitude, and copies each optional field only when the fix reports it as present.
 */
package ai.numbereight.sdk.common

import ai.numbereight.sdk.types.NELocation
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Process

internal object DeviceUtils {
    fun hasDeclaredPermission(context: Context, permission: String) =
        context.packageManager.getPackageInfo(
            context.packageName,
            PackageManager.GET_PERMISSIONS
        ).requestedPermissions.contains(permission)

    fun hasAllPermissions(context: Context, permissions: Array<String>): Boolean =
        permissions.fold(true) { acc, permission -> acc && hasPermission(context, permission) }

    fun hasPermission(context: Context, permission: String): Boolean =
        context.checkPermission(
            permission,
            Process.myPid(),
            Process.myUid()
        ) == PackageManager.PERMISSION_GRANTED

    fun toNELocation(location: Location): NELocation {
        return NELocation(location.latitude, location.longitude).also {
            if (location.hasSpeed()) it.speed = location.speed.toDouble()
            if (location.hasAltitude()) it.altitude = location.altitude
            if (location.hasBearing()) it.course = location.bearing.toDouble()
            // Zero or negative accuracy is left unset instead of being copied.
            if (location.hasAccuracy() && location.accuracy > 0) {
                it.horizontalAccuracy = location.accuracy.toDouble()
            }
            // Vertical accuracy exists only from API 26 (O), so on older devices it is never set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && location.hasVerticalAccuracy()
                && location.verticalAccuracyMeters > 0
            ) {
                it.verticalAccuracy = location.verticalAccuracyMeters.toDouble()
            }
        }
    }
}
