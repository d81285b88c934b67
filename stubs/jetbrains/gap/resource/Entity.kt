// Stand-in for the maker's gap REST framework (jetbrains.gap.resource): the base of every object a resource exposes.
package jetbrains.gap.resource

abstract class Entity {
    abstract val id: String
}
