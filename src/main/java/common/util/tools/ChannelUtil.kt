package common.util.tools

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtil {
    /** The channel named by the manifest's UMENG_CHANNEL meta-data, or "" without one. */
    fun getChannel(context: Context): String =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("UMENG_CHANNEL") ?: ""
}
