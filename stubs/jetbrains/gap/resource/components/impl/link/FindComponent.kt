// Stand-in for the maker's gap REST framework (jetbrains.gap.resource.components.impl.link).
package jetbrains.gap.resource.components.impl.link

/** Finds the stored object that a value given to a link resource names. */
interface FindComponent<T> {
    fun doFind(value: T): T?

    fun assertCanAccess(entity: T?) {}
}
