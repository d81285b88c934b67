// Stand-in for Xodus (jetbrains.exodus.entitystore.iterate): an entity iterable over a snapshot of entities.
package jetbrains.exodus.entitystore.iterate

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityIterable

/**
 * Iterates a fixed list given at construction, unlike Xodus's store-backed iterables.
 */
open class EntityIterableBase(private val entities: List<Entity>) : EntityIterable {
    open val source: EntityIterableBase get() = this

    override fun iterator(): Iterator<Entity> = entities.iterator()
    override fun size(): Long = entities.size.toLong()
    override val isEmpty: Boolean get() = entities.isEmpty()
    fun indexOf(entity: Entity): Int = entities.indexOf(entity)

    companion object {
        @JvmField
        val EMPTY = EntityIterableBase(emptyList())
    }
}
