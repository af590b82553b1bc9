/*
 * Holds a high-level activity as a major category plus a minor detail, both read and written
 * through native accessors. NEType's initializer calls create() before this class's init block
 * runs, so the native object exists before any field is written.
 */
package ai.numbereight.sdk.types

/**
 * High level activity belonging to a category.
 */
class NESituation(state: Major = Major.Unknown) : NEType(), INESituation {

    override external fun create()

    companion object {
        @JvmStatic
        external fun unserialize(serialized: String): NESituation
    }

    override external fun destroy()

    override var major: Major external get external set

    override var minor: Minor external get external set

    /**
     * Delegates to the primary constructor, so major is written by the init block before minor is
     * set here.
     */
    constructor(major: Major, minor: Minor) : this(major) {
        this.minor = minor
    }

    enum class Major {
        Unknown,
        Housework,
        Leisure,
        MorningRituals,
        Shopping,
        Sleeping,
        Social,
        Travelling,
        Working,
        WorkingOut
    }

    enum class Minor {
        Unknown,
        AtABeach,
        AtAGym,
        AtHome,
        AtALibrary,
        BrowsingGardens,
        Camping,
        Clubbing,
        Dining,
        HavingCoffee,
        HavingDrinks,
        InAnOffice,
        InAPark,
        LeisureTravel,
        MajorEvent,
        OutdoorSports,
        Partying,
        ViewingArt,
        WatchingMovies,
        WorkTravel
    }

    /**
     * Omitting the state argument stores Major.Unknown.
     */
    init {
        this.major = state
    }
}
