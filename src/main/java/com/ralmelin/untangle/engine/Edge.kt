package com.ralmelin.untangle.engine

/**
 * An undirected graph edge between two node indices, with [a] < [b].
 */
data class Edge(val a: Int, val b: Int) {
    init {
        // Keeping a < b gives each undirected edge a single form, so equal edges compare equal.
        require(a < b) { "Edge endpoints must satisfy a < b" }
    }

    fun touches(node: Int): Boolean = a == node || b == node

    /** Adjacent edges share a vertex and are never counted as crossings. */
    fun sharesEndpoint(o: Edge): Boolean = a == o.a || a == o.b || b == o.a || b == o.b
}
