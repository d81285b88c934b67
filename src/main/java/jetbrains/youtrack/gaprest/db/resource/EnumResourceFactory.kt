/*
 * Serves enum properties of a database entity by wrapping parent, property and metadata in a new
 * anonymous EnumResource on each call.
 */
package jetbrains.youtrack.gaprest.db.resource

import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlin.reflect.KMutableProperty1

/**
 * Type must be a DatabaseEntity, so the enum values handled here are database entities themselves.
 */
open class EnumResourceFactory<Self: DatabaseEntity, Type: DatabaseEntity>: ResourceFactory<Self, Type> {

    override fun getSubResourceForEntity(parent: Self, property: KMutableProperty1<Self, Type>, meta: MetaData<Self, Type>): Any {
        return object : EnumResource<Self, Type>(parent, property, meta) {}
    }
}
