// Stand-in for the maker's gap REST framework (jetbrains.gap.filter.query.context): what a filter query may name.
package jetbrains.gap.filter.query.context

data class NameOption(val name: String, val description: String?, val weight: Int, val group: String?, val suffix: String?)

interface NameContext {
    fun isValid(name: String): Boolean
    fun getNameOptions(prefix: String): Iterable<NameOption>

    companion object {
        val DUMMY = object : NameContext {
            override fun isValid(name: String) = false
            override fun getNameOptions(prefix: String) = emptyList<NameOption>()
        }
    }
}

interface FieldNameContext : NameContext {
    fun getFieldValueContext(fieldName: String): NameContext
}

interface TupleContext {
    companion object {
        val DUMMY = object : TupleContext {}
    }
}

interface TupleNameContext : NameContext {
    fun getFieldNameContext(tupleName: String): TupleContext
}

interface QueryContext {
    val fieldNameContext: FieldNameContext
    val hashValues: NameContext
}
