// Stand-in for Xodus (jetbrains.exodus.entitystore), the maker's entity store: entities, their ids and iterables, in memory.
package jetbrains.exodus.entitystore

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.query.PropertyEqual

interface Entity {
    val id: PersistentEntityId
    val type: String
    fun getProperty(propertyName: String): Comparable<*>?
}

interface EntityIterable : Iterable<Entity> {
    fun size(): Long
    val isEmpty: Boolean
}

data class PersistentEntityId(val typeId: Int, val localId: Long) {
    override fun toString() = "$typeId-$localId"

    companion object {
        /** Reads back the text form "typeId-localId" of an id. */
        @JvmStatic
        fun toEntityId(representation: String): PersistentEntityId {
            val parts = representation.split('-').map { it.toLongOrNull() }
            require(parts.size == 2 && parts.all { it != null && it >= 0 }) { "Malformed entity id: $representation" }
            return PersistentEntityId(parts[0]!!.toInt(), parts[1]!!)
        }
    }
}

class EntityRemovedInDatabaseException(id: PersistentEntityId) : RuntimeException("Entity $id was removed")

class StoreTransaction internal constructor(private val store: TransientEntityStoreImpl) {
    /**
     * Filters a list of the type's entities taken at the moment of the call, unlike Xodus, whose
     * find gives an iterable that reads the store when iterated.
     */
    fun find(entityType: String, propertyName: String, value: Comparable<*>): EntityIterable =
        EntityIterableBase(store.all(entityType).filter { PropertyEqual(propertyName, value).matches(it) })
}
