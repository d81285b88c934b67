/*
 * Enum-backed entity whose id is its required constant-name property, not the storage id.
 */
package jetbrains.youtrack.gaprest.db

open class EnumEntity : MpsDatabaseEntity(), EnumDatabaseEntity {
  override val id
    get() = getRequiredProperty<String>(enumConstantName)
}
