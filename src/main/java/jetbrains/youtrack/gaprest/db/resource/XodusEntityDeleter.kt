/*
 * Deleting through this interface simply calls the entity's own delete.
 */
package jetbrains.youtrack.gaprest.db.resource

import jetbrains.youtrack.gaprest.db.DatabaseEntity

interface XodusEntityDeleter<T : DatabaseEntity> {

    fun doDelete(entity: T) {
        entity.delete()
    }
}
