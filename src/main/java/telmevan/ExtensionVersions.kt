/*
 * When first loaded on API 30 or newer, queries the platform SDK extension version for four levels
 * and discards each result. baseline is a constant 0 that these checks do not use.
 */
package telmevan

import android.os.Build
import android.os.ext.SdkExtensions

object ExtensionVersions {
    const val baseline = 0

    // Reads the SDK extension version for each listed level on API 30 and above.
    init {
        if (Build.VERSION.SDK_INT >= 30) {
            VersionCheck.checkExtensionVersion(30);
        }

        if (Build.VERSION.SDK_INT >= 30) {
            VersionCheck.checkExtensionVersion(31)
        }

        if (Build.VERSION.SDK_INT >= 30) {
            VersionCheck.checkExtensionVersion(33)
        }

        if (Build.VERSION.SDK_INT >= 30) {
            VersionCheck.checkExtensionVersion(1000000)
        }
    }

    object VersionCheck {
        @JvmStatic
        fun checkExtensionVersion(version: Int) {
            // The returned version is thrown away, so only the side effects of the call matter,
            // including any exception it raises for the given level.
            SdkExtensions.getExtensionVersion(version)
        }
    }
}
