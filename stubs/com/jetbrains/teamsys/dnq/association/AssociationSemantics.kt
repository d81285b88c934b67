// Stand-in for Xodus DNQ's association semantics (com.jetbrains.teamsys.dnq.association): property, blob and link
// access on the in-memory store, keeping both ends of a bidirectional or aggregation link in step.
package com.jetbrains.teamsys.dnq.association

import java.io.InputStream
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.iterate.EntityIterableBase

private fun Entity.link(name: String) = (this as TransientEntity).links.getOrPut(name) { LinkedHashSet() }

private fun Entity.setLink(name: String, target: Entity?) = link(name).run {
    clear()
    if (target != null) add(target as TransientEntity)
}

object AssociationSemantics {
    fun getToOne(source: Entity, linkName: String): Entity? = source.link(linkName).firstOrNull()

    /**
     * Copies the link set at the moment of the call, so later changes to the link do not show in
     * the result, unlike Xodus, whose link iterables read the store when iterated.
     */
    fun getToMany(source: Entity, linkName: String): EntityIterable = EntityIterableBase(source.link(linkName).toList())
}

object DirectedAssociationSemantics {
    fun setToOne(source: Entity, linkName: String, target: Entity?) = source.setLink(linkName, target)

    fun createToMany(source: Entity, linkName: String, target: Entity) {
        source.link(linkName).add(target as TransientEntity)
    }

    fun removeToMany(source: Entity, linkName: String, target: Entity) {
        source.link(linkName).remove(target)
    }

    fun clearToMany(source: Entity, linkName: String) = source.link(linkName).clear()
}

object UndirectedAssociationSemantics {
    fun setOneToOne(source: Entity, linkName: String, oppositeName: String, target: Entity?) {
        AssociationSemantics.getToOne(source, linkName)?.setLink(oppositeName, null)
        if (target != null) AssociationSemantics.getToOne(target, oppositeName)?.setLink(linkName, null)
        source.setLink(linkName, target)
        target?.setLink(oppositeName, source)
    }

    /** Adds [many] to the [manyName] link of [one]; [oneName] is the link back from [many]. */
    fun createOneToMany(one: Entity, manyName: String, oneName: String, many: Entity) {
        AssociationSemantics.getToOne(many, oneName)?.link(manyName)?.remove(many)
        many.setLink(oneName, one)
        one.link(manyName).add(many as TransientEntity)
    }

    fun removeOneToMany(one: Entity, manyName: String, oneName: String, many: Entity) {
        one.link(manyName).remove(many)
        if (AssociationSemantics.getToOne(many, oneName) == one) many.setLink(oneName, null)
    }

    fun clearOneToMany(one: Entity, manyName: String, oneName: String) =
        one.link(manyName).toList().forEach { removeOneToMany(one, manyName, oneName, it) }

    fun createManyToMany(source: Entity, linkName: String, oppositeName: String, target: Entity) {
        source.link(linkName).add(target as TransientEntity)
        target.link(oppositeName).add(source as TransientEntity)
    }

    fun removeManyToMany(source: Entity, linkName: String, oppositeName: String, target: Entity) {
        source.link(linkName).remove(target)
        target.link(oppositeName).remove(source)
    }

    fun clearManyToMany(source: Entity, linkName: String, oppositeName: String) =
        source.link(linkName).toList().forEach { removeManyToMany(source, linkName, oppositeName, it) }
}

object AggregationAssociationSemantics {
    fun setOneToOne(parent: Entity?, childName: String, parentName: String, child: Entity?) = when {
        parent != null -> UndirectedAssociationSemantics.setOneToOne(parent, childName, parentName, child)
        child != null -> UndirectedAssociationSemantics.setOneToOne(child, parentName, childName, null)
        else -> Unit
    }

    fun setManyToOne(parent: Entity?, childrenName: String, parentName: String, child: Entity) {
        if (parent != null) createOneToMany(parent, childrenName, parentName, child)
        else AssociationSemantics.getToOne(child, parentName)?.let { removeOneToMany(it, childrenName, parentName, child) }
    }

    fun createOneToMany(parent: Entity, childrenName: String, parentName: String, child: Entity) =
        UndirectedAssociationSemantics.createOneToMany(parent, childrenName, parentName, child)

    fun removeOneToMany(parent: Entity, childrenName: String, parentName: String, child: Entity) =
        UndirectedAssociationSemantics.removeOneToMany(parent, childrenName, parentName, child)

    /** Drops every child of the link, and the children's links back to [parent]. */
    fun clearOneToMany(parent: Entity, childrenName: String) = parent.link(childrenName).run {
        forEach { child -> child.links.values.forEach { it.remove(parent) } }
        clear()
    }
}

object PrimitiveAssociationSemantics {
    @Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
    fun <T : Comparable<*>> get(entity: Entity, propertyName: String, propertyType: Class<T>, nullValue: Comparable<*>?): T? =
        (entity.getProperty(propertyName) ?: nullValue) as T?

    @Suppress("UNUSED_PARAMETER")
    fun set(entity: Entity, propertyName: String, propertyValue: Comparable<*>?, propertyType: Class<*>? = null) {
        (entity as TransientEntity).changed(propertyName).properties.run {
            if (propertyValue == null) remove(propertyName) else put(propertyName, propertyValue)
        }
    }

    fun getBlob(entity: Entity, blobName: String): InputStream? = (entity as TransientEntity).blobs[blobName]?.inputStream()

    fun setBlob(entity: Entity, blobName: String, blob: InputStream?) = setBytes(entity, blobName, blob?.readBytes())

    fun getBlobAsString(entity: Entity, blobName: String): String? = (entity as TransientEntity).blobs[blobName]?.decodeToString()

    fun setBlobWithFixedNewlines(entity: Entity, blobName: String, text: String?) =
        setBytes(entity, blobName, text?.replace("\r\n", "\n")?.replace('\r', '\n')?.encodeToByteArray())

    private fun setBytes(entity: Entity, blobName: String, bytes: ByteArray?) {
        (entity as TransientEntity).changed(blobName).blobs.run { if (bytes == null) remove(blobName) else put(blobName, bytes) }
    }
}
