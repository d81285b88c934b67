// Stand-in for Xodus DNQ's query engine (jetbrains.exodus.query): queries over the in-memory store.
package jetbrains.exodus.query

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.iterate.EntityIterableBase

class QueryEngine internal constructor(private val store: TransientEntityStoreImpl) {
    /**
     * Tests each entity of the type against the tree in memory, where Xodus DNQ turns the tree
     * into a store query.
     */
    fun query(entityType: String, tree: NodeBase) =
        StaticTypedEntityIterable { EntityIterableBase(store.all(entityType).filter(tree::matches)) }

    fun queryGetAll(entityType: String): EntityIterable = EntityIterableBase(store.all(entityType))

    fun union(left: Iterable<Entity>, right: Iterable<Entity>): Iterable<Entity> =
        EntityIterableBase((left + right).distinct())

    fun intersect(left: Iterable<Entity>, right: Iterable<Entity>): Iterable<Entity> =
        EntityIterableBase(left.toSet().intersect(right.toSet()).toList())

    fun exclude(left: Iterable<Entity>, right: Iterable<Entity>): Iterable<Entity> =
        EntityIterableBase((left.toSet() - right.toSet()).toList())

    fun toEntityIterable(iterable: Iterable<Entity>?): Iterable<Entity> = when (iterable) {
        null -> EntityIterableBase.EMPTY
        is StaticTypedEntityIterable -> iterable.instantiate()
        else -> iterable
    }

    fun isPersistentIterable(iterable: Iterable<Entity>): Boolean = iterable is EntityIterableBase
}

/** A query that is run each time it is instantiated or iterated. */
class StaticTypedEntityIterable internal constructor(private val run: () -> EntityIterable) : Iterable<Entity> {
    fun instantiate(): EntityIterable = run()
    override fun iterator(): Iterator<Entity> = instantiate().iterator()
}

abstract class NodeBase {
    internal abstract fun matches(entity: Entity): Boolean
}

class PropertyEqual(private val name: String, private val value: Comparable<*>?) : NodeBase() {
    override fun matches(entity: Entity) = entity.getProperty(name) == value
}

class PropertyStartsWith(private val name: String, private val prefix: String) : NodeBase() {
    override fun matches(entity: Entity) = (entity.getProperty(name) as? String)?.startsWith(prefix) == true
}

class PropertyNotNull(private val name: String) : NodeBase() {
    override fun matches(entity: Entity) = entity.getProperty(name) != null
}

class LinkEqual(private val name: String, private val target: Entity?) : NodeBase() {
    override fun matches(entity: Entity) = AssociationSemantics.getToOne(entity, name) == target
}
