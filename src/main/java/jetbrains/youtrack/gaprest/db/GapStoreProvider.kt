/*
 * Gives callers the entity store implementation that is currently in use.
 */
package jetbrains.youtrack.gaprest.db

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl

interface GapStoreProvider {
  fun getCurrentStore(): TransientEntityStoreImpl
}
