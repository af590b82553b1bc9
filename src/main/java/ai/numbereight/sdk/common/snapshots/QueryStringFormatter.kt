package ai.numbereight.sdk.common.snapshots

class QueryStringFormatter<R> : IFormatter<R> {
    override fun format(state: Map<String, R>): String {
        var s = ""
        for ((topic, stringable) in state) {
            // The first entry gets no leading '&'; e.g. {a=1, b=2} becomes "a=1&b=2". Order
            // follows map iteration, and an empty map gives an empty string.
            s =
                if (s.isEmpty())
                    "$topic=$stringable"
                else
                    "$s&$topic=$stringable"
        }
        return s
    }
}
