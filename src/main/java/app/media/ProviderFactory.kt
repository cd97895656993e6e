/*
 * A function object whose kind selects one of three supplier calls, or otherwise the stored
 * QuasiTV device name, defaulting to empty.
 */
package app.media

import io.ktor.http.FileContentTypeKt
import io.ktor.server.netty.NettyApplicationEngine
import prefs.SettingsHolder
import g8.AppUtils

class ProviderFactory(val kind: Int) : () -> Any? {
  override fun invoke(): Any? {
    return when (kind) {
      0 -> AppUtils.randomId()
      1 -> FileContentTypeKt.b()
      2 -> NettyApplicationEngine.c()
      else -> {
        val settings = SettingsHolder.rxSettings
        settings.getString("quasitv_deviceName", "")
      }
    }
  }
}
