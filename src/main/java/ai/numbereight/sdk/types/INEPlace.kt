package ai.numbereight.sdk.types

/**
 * Declares a place with major and minor categories, an integer brand number and a read-only
 * context. The nested interface models that context as knowledge held per index, with home and
 * work as named entries and bulk copying to and from a map.
 */
public interface INEPlace {
    public var major: NEPlace.Major

    public var minor: NEPlace.Minor

    public var brandID: Int

    public interface INEPlaceContext {
        public var home: NEPlace.Context.Knowledge

        public var work: NEPlace.Context.Knowledge

        public fun getKnowledgeAt(index: NEPlace.Context.Index): NEPlace.Context.Knowledge

        public fun setKnowledgeAt(index: NEPlace.Context.Index, knowledge: NEPlace.Context.Knowledge)

        public fun mapKnowledgesFrom(contextMap: Map<NEPlace.Context.Index, NEPlace.Context.Knowledge>)

        public fun copyAsMap(): Map<NEPlace.Context.Index, NEPlace.Context.Knowledge>
    }

    /**
     * The context is a val, so it cannot be reassigned and is changed through its own setters.
     */
    public val context: NEPlace.Context
}
