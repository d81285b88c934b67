/*
 * A function object whose every call builds a new BlobWrapper over DatabaseEntity with simple()
 * metadata.
 */
package jetbrains.youtrack.gaprest.db.helpers

import jetbrains.gap.resource.metadata.simple
import jetbrains.youtrack.gaprest.db.DatabaseEntity

internal object DelegatesBlobClosure : () -> BlobWrapper<DatabaseEntity> {
  override fun invoke() = BlobWrapper<DatabaseEntity>(simple())
}
