/*
 * Base for the resource of a to-many link: it holds the parent entity, the property that yields
 * its whole collection of targets, and the link's metadata, while XodusEntityFinder is typed on a
 * single target.
 */
package jetbrains.youtrack.gaprest.db.resource

import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlin.reflect.KMutableProperty1

abstract class ChildLinkSequenceResource<Self : DatabaseEntity, Type : DatabaseEntity>(
        override val parent: Self,
        val property: KMutableProperty1<Self, Collection<Type>>,
        val meta: MetaData<Self, Collection<Type>>
) : XodusEntityFinder<Self, Type>
