package owners

/** What a view's composition tag holds. */
typealias ViewTreeOwner = androidx.compose.runtime.CompositionContext
