/*
 * Adapts an iterator of raw entities into one of typed wrappers: each next() takes one entity and
 * has the parent wrap it as the parent's entityType. Removal is not supported.
 */
package jetbrains.youtrack.gaprest.db

import jetbrains.exodus.entitystore.Entity

open class DatabaseEntityIterator<Target : DatabaseEntity>(val parent: DatabaseEntities<Target>,
                                                           val sourceIterator: Iterator<Entity>) : MutableIterator<Target> {

  override fun next(): Target = parent.wrapTarget(parent.entityType, sourceIterator.next())

  override fun hasNext() = sourceIterator.hasNext()

  override fun remove() = throw UnsupportedOperationException()
}
