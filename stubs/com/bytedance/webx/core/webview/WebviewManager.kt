/*
 * Stand-in for WebX's WebView manager: it creates containers through the listeners registered on
 * it, and binds the container extensions added to it to each container that it makes.
 */
package com.bytedance.webx.core.webview

import android.content.Context
import com.bytedance.webx.AbsExtension
import com.bytedance.webx.ContainerConfig
import com.bytedance.webx.IContainer
import com.bytedance.webx.IExtendable
import com.bytedance.webx.ListenerChain

class WebviewManager : IExtendable {
    override val listenerChain = ListenerChain()
    private val containerExtensions = ArrayList<() -> AbsExtension<WebViewContainer>>()

    fun addContainerExtension(factory: () -> AbsExtension<WebViewContainer>) {
        containerExtensions.add(factory)
    }

    fun createContainer(context: Context?): WebViewContainer =
        listenerChain.dispatch("createContainer", { it: ListenerStub -> it.createContainer(context) }) {
            make(context, WebViewContainer::class.java)
        }

    fun createContainer(context: Context?, containerConfig: ContainerConfig?): WebViewContainer =
        listenerChain.dispatch("createContainer", { it: ListenerStub -> it.createContainer(context, containerConfig) }) {
            make(context, WebViewContainer::class.java)
        }

    fun <T : IContainer?> createContainer(context: Context?, containerClazz: Class<T>?): T =
        listenerChain.dispatch("createContainer", { it: ListenerStub -> it.createContainer(context, containerClazz) }) {
            make(context, containerClazz!!)
        }

    fun <T : IContainer?> newContainer(context: Context?, containerClazz: Class<T>?): T =
        listenerChain.dispatch("newContainer", { it: ListenerStub -> it.newContainer(context, containerClazz) }) {
            make(context, containerClazz!!)
        }

    private fun <T> make(context: Context?, containerClazz: Class<T>): T {
        val container = containerClazz.getConstructor(Context::class.java).newInstance(context)
        if (container is WebViewContainer) {
            val createHelper = AbsExtension.CreateHelper()
            containerExtensions.forEach { createHelper.bindExtension(container, it()) }
        }
        return container
    }

    abstract class ListenerStub {
        abstract fun getExtension(): AbsExtension<*>

        private val manager get() = getExtension().extendable as WebviewManager

        open fun createContainer(context: Context?): WebViewContainer = manager.createContainer(context)

        open fun createContainer(context: Context?, containerConfig: ContainerConfig?): WebViewContainer =
            manager.createContainer(context, containerConfig)

        open fun <T : IContainer?> createContainer(context: Context?, containerClazz: Class<T>?): T =
            manager.createContainer(context, containerClazz)

        open fun <T : IContainer?> newContainer(context: Context?, containerClazz: Class<T>?): T =
            manager.newContainer(context, containerClazz)
    }
}
