package ai.numbereight.sdk.types

/**
 * Base contract for NE values: a type name, typed down-casting, cloning to NEType, string
 * serialization and toString.
 */
public interface INEType : Cloneable {
    public val type: String

    public fun <T : NEType> `as`(type: Class<T>): T?

    public override fun clone(): NEType

    public fun serialize(): String

    public override fun toString(): String
}
