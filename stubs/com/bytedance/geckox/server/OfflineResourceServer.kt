/*
 * Stand-in for the offline-resource service, on the loopback address: GET /<access key>/<group>
 * answers a zip made from the folder <root>/<access key>/<group>/, and 404 for a group it lacks.
 */
package com.bytedance.geckox.server

import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class OfflineResourceServer(private val rootDir: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The host and port to give BDH5Config.Builder.setOfflineResourceServiceHost. */
    val host: String get() = "${server.address.hostString}:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path.trim('/')
            val groupDir = File(rootDir, path)
            if (exchange.requestMethod != "GET" || path.split('/').size != 2 || !groupDir.isDirectory) {
                exchange.sendResponseHeaders(404, -1)
            } else {
                val bytes = ByteArrayOutputStream().also { zip(groupDir, it) }.toByteArray()
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.write(bytes)
            }
            exchange.close()
        }
    }

    private fun zip(groupDir: File, out: ByteArrayOutputStream) {
        ZipOutputStream(out).use { zip ->
            groupDir.walkTopDown().filter { it.isFile }.forEach { file ->
                zip.putNextEntry(ZipEntry(file.relativeTo(groupDir).invariantSeparatorsPath))
                file.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)
}
