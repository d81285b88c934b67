/*
 * Extension helpers on QueryEngine answer membership, position, size and emptiness questions for
 * entity iterables. Each picks the cheapest route by type: in-memory collections answer directly,
 * persistent iterables use the store's own queries, and anything else is walked element by
 * element.
 */
package jetbrains.youtrack.gaprest.db

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.query.QueryEngine
import jetbrains.exodus.query.StaticTypedEntityIterable

/**
 * Non-collection iterables fall back to indexOf, where -1 means absent.
 */
fun QueryEngine.contains(iterable: Iterable<Entity>, entity: Entity): Boolean =
        if (iterable is Collection) iterable.contains(entity) else this.indexOf(iterable, entity) >= 0

fun QueryEngine.indexOf(iterable: Iterable<Entity>?, entity: Entity?): Int {
    val entityIterable = this.toEntityIterable(iterable)
    // A null entity skips the persistent path and is searched in the sequence instead.
    return if (entity != null && this.isPersistentIterable(entityIterable))
        (entityIterable as EntityIterableBase).source.indexOf(entity)
    else
        entityIterable.asSequence().indexOf(entity)
}

fun QueryEngine.getSize(iterable: Iterable<Entity>?): Int {
    // Static typed iterables must be instantiated first, and a null result counts as size 0.
    val entityIterable = if (iterable is StaticTypedEntityIterable) {
        iterable.instantiate()?: return 0
    } else if (iterable != null) {
        iterable
    } else {
        return 0
    }
    if (entityIterable == EntityIterableBase.EMPTY)
        return 0
    if (entityIterable is EntityIterable)
        // Narrows the store's long count to Int.
        return entityIterable.size().toInt()
    else if (entityIterable is Collection<*>)
        return entityIterable.size
    // Walks the whole iterable, so the cost grows with its length.
    return entityIterable.asSequence().count()
}

fun QueryEngine.isEmpty(iterable: Iterable<Entity>?): Boolean {
    if (iterable == null) {
        return true
    }
    // Answered before conversion, so plain collections never reach the query engine.
    if (iterable is Collection) {
        return iterable.isEmpty()
    }
    val entityIterable = this.toEntityIterable(iterable)
    return if (this.isPersistentIterable(entityIterable)) {
        (entityIterable as EntityIterable).isEmpty
    } else {
        entityIterable.asSequence().none()
    }
}
