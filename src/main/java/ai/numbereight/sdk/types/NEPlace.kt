package ai.numbereight.sdk.types

/**
 * A place near the user, produced by the native core's inference. Major, minor and brand are
 * held natively; the context holds what is known about the user's own places.
 */
class NEPlace : NEType(), INEPlace {

    override external fun create()

    companion object {
        @JvmStatic
        external fun unserialize(serialized: String): NEPlace
    }

    override external fun destroy()

    enum class Major {
        Unknown
    }

    enum class Minor {
        Unknown
    }

    /**
     * Knowledge per index; an index never set reads as Unknown.
     */
    class Context : INEPlace.INEPlaceContext {
        enum class Knowledge {
            Unknown,
            AtPlace,
            NotAtPlace
        }

        enum class Index {
            Home,
            Work
        }

        private val knowledges = mutableMapOf<Index, Knowledge>()

        override var home: Knowledge
            get() = getKnowledgeAt(Index.Home)
            set(value) = setKnowledgeAt(Index.Home, value)

        override var work: Knowledge
            get() = getKnowledgeAt(Index.Work)
            set(value) = setKnowledgeAt(Index.Work, value)

        override fun getKnowledgeAt(index: Index): Knowledge = knowledges[index] ?: Knowledge.Unknown

        override fun setKnowledgeAt(index: Index, knowledge: Knowledge) {
            knowledges[index] = knowledge
        }

        override fun mapKnowledgesFrom(contextMap: Map<Index, Knowledge>) {
            knowledges.putAll(contextMap)
        }

        override fun copyAsMap(): Map<Index, Knowledge> = knowledges.toMap()
    }

    override var major: Major
        external get
        external set

    override var minor: Minor
        external get
        external set

    override var brandID: Int
        external get
        external set

    override val context: Context = Context()
}
