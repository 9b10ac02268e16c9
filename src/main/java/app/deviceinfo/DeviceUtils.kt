/*
 * Collects device and app helpers in one object whose state every caller shares: a cached app
 * list, one Gson and fixed date formats. getInstalledPackages builds AppInfo records without
 * storing them, so checkVersion sees a list only after setInstalledApps is called. The other
 * members answer one-off questions about screen shape, one installed package, the download folder,
 * a device identifier and a crypto value.
 */
package app.deviceinfo

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.util.Log

import app.crypto.CryptoHelper
import app.data.model.AppInfo
import com.google.gson.Gson

import java.io.File
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Locale

import javax.crypto.NoSuchPaddingException

object DeviceUtils {
    /**
     * Exposes the object to Java as DeviceUtils.instance, which is the same object as INSTANCE.
     */
    @JvmField val instance: DeviceUtils = this

    /**
     * Starts empty, so checkVersion returns 3 until setInstalledApps replaces this list.
     */
    private var installedApps: MutableList<AppInfo> = arrayListOf()
    private val gson: Gson = Gson()

    fun getInstalledPackages(
        context: Context
        , includeSystemApp: Boolean
    ): MutableList<AppInfo> {
        val installedApps = mutableListOf<AppInfo>()
        val pInfo = context.packageManager
            .getInstalledPackages(0)

        for (i in pInfo.indices) {
            val pack = pInfo[i]
            // When includeSystemApp is true, every package is kept. When it is false, only
            // packages with a non-null versionName are kept, and no system flag is checked.
            if (includeSystemApp || pack.versionName != null) {
                val appInfo = AppInfo()
                appInfo.appName = pack.applicationInfo
                    .loadLabel(context.packageManager).toString()
                appInfo.packageName = pack.packageName
                appInfo.versionName = pack.versionName
                appInfo.versionCode = pack.versionCode
                installedApps.add(appInfo)
            }
        }
        return installedApps
    }

    /**
     * Check Version
     */
    fun checkVersion(packageName: String, version: String): Int {
        // Returns 1 when the package is found with the same versionName, 2 when its versionName
        // differs, and 3 when nothing matches or the list is empty. For example, a cached 1.2.0
        // checked against 1.3.0 gives 2.
        for ((index, item) in installedApps.withIndex()) {
            if (item.packageName == packageName) {
                Log.e("123123123", "${item.packageName} - ${item.versionName} - $version")

                return if (item.versionName != version) 2 else 1
            }
            if (index == installedApps.size - 1) {
                return 3
            }
        }
        return 3
    }

    fun setInstalledApps(installedApps: MutableList<AppInfo>) {
        this.installedApps = installedApps
    }

    fun isTallScreen(activity: Activity): Boolean {
        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Both values are Int, so the division truncates before the comparison: 2400 by 1080 gives
        // 2, which returns true, while 1920 by 1080 gives 1, which returns false.
        return (displayMetrics.widthPixels
                / displayMetrics.heightPixels
                >= 2.0)
    }

    fun isLauncherInstalled(activity: Activity): Boolean {
        // The installed list is scanned only on screens that pass isTallScreen; any other screen
        // returns false without a lookup.
        if (isTallScreen(activity)) {
            val pm = activity.packageManager
            val list = pm.getInstalledApplications(0)
            for (info in list) {
                if (info.packageName == "vn.gotech.launcher.evo") {
                    return true
                }
            }
            return false
        } else {
            return false
        }
    }

    //Cho Default Ext
    fun getDownloadDir(context: Context): java.io.File {

        // API 28 and later use the app-specific folder from getExternalFilesDir; older versions
        // use the root of shared external storage.
        return if (Build.VERSION.SDK_INT >= 28) {
            File("${context.getExternalFilesDir(null)}/.GoTechDownload")
        } else {
            File("${Environment.getExternalStorageDirectory().absolutePath}/.GoTechDownload")
        }.also {
            Log.e("Dir", "$it")
        }
    }

    fun createDownloadDir(context: Context) {
        val folder: File = getDownloadDir(context)
        var success = true
        // mkdir creates only the last path level, so a missing parent makes it fail. A folder that
        // already exists counts as success.
        if (!folder.exists()) {
            success = folder.mkdir()
        }
        if (success) {
            Log.e("123123123", "Tạo folder thành công")
        } else {
            Log.e("123123123", "Tạo folder thất bại")
        }
    }

    val vietnamLocale = Locale("vi", "VN")
    /**
     * Only dateFormat and dateTimeFormat leave the object, through their getters, and each call
     * returns the same instances.
     */
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy", vietnamLocale)
    private val dateTimeFormat1 = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", vietnamLocale)
    private val dateTimeFormat2 = SimpleDateFormat("HH:mm:ss dd/MM/yyyy", vietnamLocale)
    private val dateTimeFormat3 = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", vietnamLocale)
    private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", vietnamLocale)

    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // On API 29 and later the value is ANDROID_ID, with a fallback to
        // TelephonyManager.deviceId only if that read throws. Older versions use Build.SERIAL,
        // with unknown substituted for an empty serial.
        var deviceId: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){

            try{
                //tính năng bảo mật riêng tư của android 10 không cho lấy imei (deviceId) nên dùng thay thế
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Exception){
                Log.e("DEBUG", e.message!!)
                telephonyManager.deviceId
            }
        } else{
            Build.SERIAL.ifEmpty { "unknown" }
        }

        Log.d("Utils", "getDeviceId: $deviceId" )
        return deviceId
    }

    fun getDateFormat() = dateFormat

    fun getDateTimeFormat() = dateTimeFormat

    /**
     * Returns CryptoHelper.value. Any of the four caught exception types is logged and turns the
     * result into null, while any other exception reaches the caller.
     */
    fun getCryptoValue(): String? {
        try {
            val cryptoHelper = CryptoHelper

            return cryptoHelper.value
        } catch (e: IOException) {
            Log.e("123123123 IOException", e.toString())
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            Log.e("123123123", "NoSuchAlgorithmException $e")

            e.printStackTrace()
        } catch (e: NoSuchPaddingException) {
            Log.e("123123123", "NoSuchPaddingException $e")

            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            Log.e("123123123", "InvalidKeyException $e")

            e.printStackTrace()
        }
        return null
    }

    fun getGson() = gson
}
