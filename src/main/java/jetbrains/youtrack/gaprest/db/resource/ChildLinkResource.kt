/*
 * Base for the resource of one to-one link: it holds the parent entity, the mutable property that
 * reads and writes the linked entity, and that link's metadata, and it takes its finding from
 * XodusEntityFinder.
 */
package jetbrains.youtrack.gaprest.db.resource

import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlin.reflect.KMutableProperty1

abstract class ChildLinkResource<Self : DatabaseEntity, Type : DatabaseEntity>(
        override val parent: Self,
        val property: KMutableProperty1<Self, Type>,
        val meta: MetaData<Self, Type>
) : XodusEntityFinder<Self, Type>
