/*
 * Holds a process-wide read-only map in which every name resolves to a NamedLooper; a missing name
 * gets one built at minimum thread priority, and that looper is then stored. Lookups go through
 * the synchronized getOrCreate, so concurrent first lookups of one name share an instance. size,
 * keys, values and entries report only loopers already created.
 */
package ai.numbereight.sdk.common

internal object ThreadRegistry {
    val registry: Map<String, NamedLooper> = ThreadMap()

    private class ThreadMap : Map<String, NamedLooper> {

        private val delegate: MutableMap<String, NamedLooper> =
            mutableMapOf<String, NamedLooper>().withDefault(ThreadCreator.instance)

        // Every name has a looper; missing ones are created on access.
        override fun containsKey(key: String): Boolean = true

        override fun containsValue(value: NamedLooper): Boolean =
            delegate.containsValue(value)

        override fun get(key: String): NamedLooper =
            getOrCreate(key)

        override fun isEmpty(): Boolean = delegate.isEmpty()

        override val entries: Set<Map.Entry<String, NamedLooper>>
            get() = entryList()

        override val keys: Set<String>
            get() = keyList()

        override val size: Int
            get() = count()

        override val values: Collection<NamedLooper>
            get() = valueList()

        private fun entryList(): Set<Map.Entry<String, NamedLooper>> {
            return delegate.entries
        }

        private fun keyList(): Set<String> {
            return delegate.keys
        }

        private fun count(): Int {
            return delegate.count()
        }

        private fun valueList(): Collection<NamedLooper> {
            return delegate.values
        }

        @Synchronized
        fun getOrCreate(key: String): NamedLooper {
            if (!this.delegate.containsKey(key)) {
                // withDefault makes getValue call ThreadCreator for an absent key without storing
                // the result, so it is put explicitly to be reused later.
                this.delegate[key] = this.delegate.getValue(key)
            }

            return this.delegate.getValue(key)
        }

        private class ThreadCreator : (String) -> NamedLooper {
            companion object {
                val instance = ThreadCreator()
            }

            /**
             * Building a NamedLooper starts no thread; that waits until its looper is first read.
             */
            override fun invoke(name: String): NamedLooper =
                NamedLooper(name, Thread.MIN_PRIORITY)
        }
    }
}
