// Stand-in for the maker's gap REST framework (jetbrains.gap.resource.components).
package jetbrains.gap.resource.components

import jetbrains.gap.resource.metadata.MetaData
import kotlin.reflect.KMutableProperty1

/** Makes the resource that serves [property] of [parent]. */
interface ResourceFactory<Self, T> {
    fun getSubResourceForEntity(parent: Self, property: KMutableProperty1<Self, T>, meta: MetaData<Self, T>): Any
}
