/*
 * Base of the components that BDH5Context creates and initializes in creation order; a component
 * reaches its siblings through the context.
 */
package com.bytedance.bdh5.component

import com.bytedance.bdh5.BDH5Context
import com.bytedance.bdh5.config.BDH5Config

internal abstract class AbsComponent {
    internal open fun initialize(config: BDH5Config, context: BDH5Context) {}
}
