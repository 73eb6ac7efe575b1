/*
 * Names the offline-resource cache folder inside the app files directory.
 */
package com.bytedance.bdh5

internal const val OFFLINE_RESOURCES_CACHED_ROOT_DIR_NAME = "h5-cached-offline"
