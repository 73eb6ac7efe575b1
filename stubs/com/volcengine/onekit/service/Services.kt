/*
 * Stand-in for the OneKit services that BDH5 reads: the app's info and the device.
 */
package com.volcengine.onekit.service

class AppInfo(val versionName: String, val region: Region)

class Region(private val name: String) {
    fun getName() = name
}

interface Device
