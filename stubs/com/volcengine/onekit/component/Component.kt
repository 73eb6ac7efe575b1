/*
 * Stand-in for OneKit's component model: a component names its type, what it depends on and the
 * factory that a host calls to create it.
 */
package com.volcengine.onekit.component

class Component<T> private constructor(
    val type: Class<T>,
    val dependencies: List<Dependency>,
    val factory: ComponentFactory<T>
) {
    class Builder<T>(private val type: Class<T>) {
        private val dependencies = ArrayList<Dependency>()
        private var factory: ComponentFactory<T>? = null

        fun addDependency(dependency: Dependency) = apply { dependencies.add(dependency) }

        fun factory(factory: ComponentFactory<T>) = apply { this.factory = factory }

        fun build() = Component(type, dependencies, factory!!)
    }
}

class Dependency private constructor(val type: Class<*>, val required: Boolean) {
    companion object {
        fun optional(type: Class<*>) = Dependency(type, false)

        fun required(type: Class<*>) = Dependency(type, true)
    }
}

interface ComponentContainer {
    fun <T> get(type: Class<T>): T?
}

interface ComponentFactory<T> {
    fun create(container: ComponentContainer): T
}

interface ComponentRegistrar {
    fun getComponents(): MutableList<Component<out Any>>
}
