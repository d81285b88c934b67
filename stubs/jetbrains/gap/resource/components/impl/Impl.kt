// Stand-in for the maker's gap REST framework (jetbrains.gap.resource.components.impl).
package jetbrains.gap.resource.components.impl

/** Marks a resource whose sub-resources the host finds through its properties' delegates. */
interface DelegateBasedSubResourceGetter<T>
