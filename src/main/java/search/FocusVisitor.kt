package search

import focus.FocusNode

/** Offered the focus node a search found; returns whether it took focus. */
typealias FocusVisitor = (FocusNode) -> Boolean
