// Stand-in for the maker's gap REST framework (jetbrains.gap.resource.pojo).
package jetbrains.gap.resource.pojo

/** The class that a value was declared as: the first superclass that is not anonymous. */
@Suppress("UNCHECKED_CAST")
fun <T : Any> T.sourceClazz(): Class<out T> =
    generateSequence<Class<*>>(javaClass) { it.superclass }.first { !it.isAnonymousClass } as Class<out T>
