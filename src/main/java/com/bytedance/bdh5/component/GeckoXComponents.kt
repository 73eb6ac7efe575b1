/*
 * Downloads a group's offline resources off the main thread, from
 * http://<host>/<access key>/<group> with the app id, app version, device id and region as query
 * parameters, and unpacks the zip into <cache root>/<access key>/<group>/, replacing what was
 * there. A failure is logged.
 */
package com.bytedance.bdh5.component

import android.net.Uri
import com.bytedance.bdh5.BDH5Context
import com.bytedance.bdh5.H5Logger
import com.bytedance.bdh5.config.BDH5Config
import java.io.File
import java.net.URL
import java.util.concurrent.Executors
import java.util.zip.ZipInputStream

internal class GeckoXComponents : AbsComponent() {
    private lateinit var config: BDH5Config
    private lateinit var cachedRootDir: File
    /**
     * One thread runs the downloads one at a time, in call order. Two updates of the same group
     * never unpack into the same .unpacking folder at once.
     */
    private val executor = Executors.newSingleThreadExecutor()

    override fun initialize(config: BDH5Config, context: BDH5Context) {
        this.config = config
        // config and cachedRootDir are lateinit, so initialize must run before any update.
        // Otherwise the task throws on the executor thread, and the error is only logged.
        cachedRootDir = context.getCachedResourcesRootDir(config.application)
    }

    fun updateOfflineResources(group: String) {
        executor.execute {
            try {
                download(group)
                H5Logger.d(TAG, "Updated offline resources of group $group")
            } catch (throwable: Throwable) {
                H5Logger.e(TAG, "Failed to update offline resources of group $group", throwable)
            }
        }
    }

    private fun download(group: String) {
        val url = Uri.parse("http://${config.offlineResourceServiceHost}").buildUpon()
            .appendPath(config.offlineResourceAccessKey)
            .appendPath(group)
            .appendQueryParameter("app_id", config.appId)
            .appendQueryParameter("app_version", config.appVersion)
            .appendQueryParameter("device_id", config.deviceId)
            .appendQueryParameter("region", config.region)
            .build()
            .toString()
        val groupDir = File(cachedRootDir, "${config.offlineResourceAccessKey}/$group")
        // The zip is unpacked beside the group folder, into <group>.unpacking, which is first
        // cleared of any leftovers. A half-finished download then never replaces the folder being
        // served.
        val unpackDir = File(groupDir.parentFile, "$group.unpacking").apply { deleteRecursively() }
        // Directory entries are skipped because the parent folders of each file are made as it is
        // written.
        ZipInputStream(URL(url).openStream()).use { zip ->
            generateSequence { zip.nextEntry }.filterNot { it.isDirectory }.forEach { entry ->
                File(unpackDir, entry.name).apply { parentFile!!.mkdirs() }.outputStream().use { zip.copyTo(it) }
            }
        }
        // The old folder goes only after the full unpack. Between the delete and the rename the
        // group is absent, so requests fall back to the network. A failed rename is thrown and
        // logged.
        groupDir.deleteRecursively()
        if (!unpackDir.renameTo(groupDir)) {
            throw IllegalStateException("Failed to move $unpackDir to $groupDir")
        }
    }

    companion object {
        private const val TAG = "GeckoXComponents"
    }
}
