/*
 * Stand-in for the WebX library: the container, config and extension types that BDH5 names, and
 * the listener chain through which an extendable object runs the listeners registered on it.
 */
package com.bytedance.webx

interface IContainer

class ContainerConfig

interface IExtension {
    interface IManagerExtension : IExtension

    interface IContainerExtension : IExtension
}

/**
 * An object that extensions bind to; its listeners run per event name, highest priority first.
 */
interface IExtendable {
    val listenerChain: ListenerChain
}

class ListenerChain {
    private val listeners = HashMap<String, MutableList<Pair<Int, Any>>>()
    private val positions = HashMap<String, Int>()

    fun add(eventName: String, listener: Any, priority: Int) {
        listeners.getOrPut(eventName) { ArrayList() }.apply {
            add(priority to listener)
            sortByDescending { it.first }
        }
    }

    /**
     * Calls the next listener of the event; a listener's super call comes back here and reaches
     * the one after it, and after the last, own runs.
     */
    @Suppress("UNCHECKED_CAST")
    fun <L, R> dispatch(eventName: String, call: (L) -> R, own: () -> R): R {
        val position = positions[eventName] ?: 0
        val listener = listeners[eventName]?.getOrNull(position)?.second ?: return own()
        positions[eventName] = position + 1
        try {
            return call(listener as L)
        } finally {
            positions[eventName] = position
        }
    }
}

abstract class AbsExtension<T : IExtendable> : IExtension {
    lateinit var extendable: T
        private set

    private var name = ""

    fun initMatchable(name: String) {
        this.name = name
    }

    fun register(eventName: String, listener: Any, priority: Int = 0) {
        extendable.listenerChain.add(eventName, listener, priority)
    }

    open fun onCreateExtendable(createHelper: CreateHelper?) {}

    class CreateHelper {
        fun <E : IExtendable> bindExtension(extendable: E, extension: AbsExtension<E>) {
            extension.extendable = extendable
            extension.onCreateExtendable(this)
        }
    }
}
