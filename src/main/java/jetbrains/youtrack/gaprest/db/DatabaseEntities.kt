/*
 * Gives a mutable collection and sequence view over an Xodus entity iterable, where counting,
 * emptiness and membership are delegated to the QueryEngine. Iteration wraps raw entities into
 * typed DatabaseEntity objects. Implementors supply queryEngine, entityType and iterable, plus add
 * and remove. Bulk add and remove loop over those single calls, while containsAll and retainAll
 * throw.
 */
package jetbrains.youtrack.gaprest.db

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.QueryEngine
import kotlin.reflect.KClass

interface DatabaseEntities<Target: DatabaseEntity>: MutableCollection<Target>, Sequence<Target> {
    val queryEngine: QueryEngine

    val entityType: KClass<out Target>

    val iterable: Iterable<Entity>

    override val size: Int
        get() = queryEngine.getSize(iterable)

    override fun isEmpty(): Boolean = queryEngine.isEmpty(iterable)

    override fun contains(element: Target): Boolean = queryEngine.contains(iterable, unwrapSource(element))

    override fun containsAll(elements: Collection<Target>): Boolean = throw UnsupportedOperationException()

    override fun iterator(): MutableIterator<Target> = DatabaseEntityIterator(this, iterable.iterator())

    override fun addAll(elements: Collection<Target>): Boolean {
        var accumulator = false
        for (e in elements) {
            // Calling add before `||` runs it for every element. With the operands swapped,
            // evaluation would short-circuit after the first true result and skip the remaining
            // elements.
            accumulator = add(e) || accumulator
        }

        return accumulator
    }

    override fun removeAll(elements: Collection<Target>): Boolean {
        var accumulator = false
        for (e in elements) {
            accumulator = remove(e) || accumulator
        }

        return accumulator
    }

    override fun retainAll(elements: Collection<Target>): Boolean = throw UnsupportedOperationException()

    fun unwrapSource(source: DatabaseEntity): Entity = source.entity
    fun unwrapTarget(target: DatabaseEntity): Entity = target.entity
    fun wrapTarget(type: KClass<out Target>, entity: Entity): Target = XodusDatabase.wrap(type, entity) as Target
}
