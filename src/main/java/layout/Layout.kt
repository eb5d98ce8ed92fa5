/*
 * Adapts Compose layout APIs to the flat calls compiled layouts make. It covers Box, column and
 * row measure policies, dp-converting modifier factories, a spaced arrangement that then shifts
 * its group with an alignment function, and a per-view cache of window-insets holders. Float
 * arguments are dp values. Several calls take a defaults bitmask in which a set bit replaces the
 * passed value with the Compose default, and FlowRow reads 0 as unbounded. Composables run on the
 * caller's composer through runComposable.
 */
@file:OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package layout

import android.view.View
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnMeasurePolicy
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowMeasurePolicy
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsHolder
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import alignment.AlignmentFunction
import runtime.UiComposer
import runtime.runComposable
import java.util.WeakHashMap

object BoxKit {
    /**
     * Compose's internal Box policy lookup, reachable here through the file's INVISIBLE
     * suppressions.
     */
    fun boxPolicy(alignment: Alignment, propagateMinConstraints: Boolean): MeasurePolicy =
        maybeCachedBoxMeasurePolicy(alignment, propagateMinConstraints)

    /**
     * An empty Box: only the modifier gives it size or drawing.
     */
    fun box(modifier: Modifier, composer: UiComposer, changed: Int) = composer.runComposable { Box(modifier) }
}

object ColumnPolicies {
    /** A column from the top with its children centered horizontally. */
    fun columnPolicy(composer: UiComposer): MeasurePolicy = ColumnMeasurePolicy(Arrangement.Top, Alignment.CenterHorizontally)
}

object RowPolicies {
    /**
     * Children are always centred vertically; only the horizontal arrangement varies.
     */
    fun rowPolicy(arrangement: Arrangement.Horizontal, composer: UiComposer): MeasurePolicy =
        RowMeasurePolicy(arrangement, Alignment.CenterVertically)
}

/**
 * Each float is taken as dp. For example, (16, 8, 16, 8) pads 16.dp at start and end and 8.dp at
 * top and bottom, with start and end following the layout direction.
 */
fun ContentPadding(start: Float, top: Float, end: Float, bottom: Float) = PaddingValues(start.dp, top.dp, end.dp, bottom.dp)

/** A weight of 1 or more in a column, filling its share. */
fun WeightModifier(weight: Float): Modifier = with(ColumnScopeInstance) { Modifier.weight(weight) }

/** Items [space] dp apart, the group placed in the free space by [alignment]. */
class SpacedArrangement(space: Float, private val alignment: AlignmentFunction) : Arrangement.HorizontalOrVertical {
    /**
     * spacedBy places the gaps between items, and align then moves the whole group, so the fixed
     * spacing and the alignment combine.
     */
    private val spaced = Arrangement.spacedBy(space.dp)
    override val spacing: Dp = spaced.spacing

    /**
     * Horizontal case: the layout direction reaches both spacedBy, which mirrors positions in RTL,
     * and the alignment function.
     */
    override fun Density.arrange(totalSize: Int, sizes: IntArray, layoutDirection: LayoutDirection, outPositions: IntArray) {
        with(spaced) { arrange(totalSize, sizes, layoutDirection, outPositions) }
        align(totalSize, sizes, layoutDirection, outPositions)
    }

    /**
     * Vertical case: there is no direction, so the alignment is computed as for left-to-right.
     */
    override fun Density.arrange(totalSize: Int, sizes: IntArray, outPositions: IntArray) {
        with(spaced) { arrange(totalSize, sizes, outPositions) }
        align(totalSize, sizes, LayoutDirection.Ltr, outPositions)
    }

    private fun align(totalSize: Int, sizes: IntArray, layoutDirection: LayoutDirection, outPositions: IntArray) {
        // With no children there is nothing to shift, and maxOf and min would throw on empty
        // arrays.
        if (sizes.isEmpty()) return
        // The span from the earliest start to the furthest end. For example, sizes [10, 20] with a
        // 4 px gap give positions [0, 14], so occupied is 34.
        val occupied = sizes.indices.maxOf { outPositions[it] + sizes[it] } - outPositions.min()
        // A group that fills or overflows the space stays where spacedBy put it.
        if (occupied >= totalSize) return
        // The alignment function receives only the free space. With totalSize 100 and occupied 34
        // it gets 66; a function returning half would shift every item by 33.
        val offset = alignment(totalSize - occupied, layoutDirection)
        for (index in outPositions.indices) outPositions[index] += offset
    }
}

/** Compose's window insets of a view (its `WindowInsetsHolder`), kept up to date while it has accessors. */
class InsetsHolder internal constructor(view: View) {
    /**
     * Compose looks up or creates this holder per view.
     */
    private val holder = WindowInsetsHolder.getOrCreateFor(view)
    /**
     * Only the navigation-bar insets are exposed, as the bottom insets.
     */
    val bottomInsets: WindowInsets get() = holder.navigationBars

    /**
     * Each increment needs a matching decrement when the composable is disposed, as
     * InsetsEffectLambda arranges.
     */
    fun incrementAccessors(view: View) = holder.incrementAccessors(view)

    fun decrementAccessors(view: View) = holder.decrementAccessors(view)

    companion object {
        // Weak keys let a view that is no longer referenced elsewhere be collected together with
        // its InsetsHolder entry.
        val VIEW_MAP = WeakHashMap<View, InsetsHolder>()
    }
}

object LayoutSupport {
    /**
     * At most one InsetsHolder per view while the view is a key; later calls return the same one.
     */
    fun insetsFor(view: View): InsetsHolder = InsetsHolder.VIEW_MAP.getOrPut(view) { InsetsHolder(view) }

    object BASE {
        /**
         * The empty Modifier that a chain starts from.
         */
        fun asModifier(): Modifier = Modifier
    }
}

object LayoutFunctions {
    /**
     * Built once and shared; each pads by the current status-bar or navigation-bar insets.
     */
    val STATUS_BAR_PADDING = Modifier.statusBarsPadding()
    val NAVIGATION_BAR_PADDING = Modifier.navigationBarsPadding()

    /**
     * Order matters: first applies outside second. For example, padding then background leaves the
     * padded area unpainted.
     */
    fun chain(first: Modifier, second: Modifier): Modifier = first.then(second)

    fun spacer(composer: UiComposer, modifier: Modifier) = composer.runComposable { Spacer(modifier) }

    /**
     * Moves placement and drawing only; the measured size and the neighbours' positions do not
     * change.
     */
    fun offsetVertical(modifier: Modifier, y: Float): Modifier = modifier.offset(y = y.dp)

    /** `defaults` bit 0 leaves the horizontal and bit 1 the vertical padding at 0. */
    fun paddingSymmetric(modifier: Modifier, horizontal: Float, vertical: Float, defaults: Int): Modifier =
        modifier.padding(
            horizontal = if ((defaults and 1) != 0) 0.dp else horizontal.dp,
            vertical = if ((defaults and 2) != 0) 0.dp else vertical.dp,
        )

    fun paddingAll(modifier: Modifier, all: Float): Modifier = modifier.padding(all.dp)

    fun paddingVertical(modifier: Modifier, vertical: Float): Modifier = modifier.padding(vertical = vertical.dp)

    /**
     * Pads by the given insets' current values, for example an InsetsHolder's bottomInsets.
     */
    fun windowInsetsPadding(modifier: Modifier, insets: WindowInsets): Modifier = modifier.windowInsetsPadding(insets)

    /** Compose's `FlowRow`; 0 leaves the items per row and the lines unbounded. */
    fun flowRow(
        modifier: Modifier,
        horizontalArrangement: Arrangement.Horizontal,
        verticalArrangement: Arrangement.Vertical,
        itemVerticalAlignment: Alignment.Vertical?,
        maxItemsInEachRow: Int,
        maxLines: Int,
        content: (FlowRowScope, Composer, Int) -> Any?,
        composer: UiComposer,
        changed: Int,
    ) = composer.runComposable {
        // FlowRow needs positive limits, so 0 becomes Int.MAX_VALUE, and a null item alignment
        // becomes Top. The content lambda gets the row scope, the current composer and changed
        // flags of 0.
        FlowRow(
            modifier = modifier,
            horizontalArrangement = horizontalArrangement,
            verticalArrangement = verticalArrangement,
            itemVerticalAlignment = itemVerticalAlignment ?: Alignment.Top,
            maxItemsInEachRow = if (maxItemsInEachRow == 0) Int.MAX_VALUE else maxItemsInEachRow,
            maxLines = if (maxLines == 0) Int.MAX_VALUE else maxLines,
        ) { content(this, currentComposer, 0) }
    }
}

object SizeModifiers {
    /**
     * Shared instances that take all of the incoming maximum width, or maximum width and height.
     */
    val FILL_MAX_WIDTH = Modifier.fillMaxWidth()
    val FILL_MAX_SIZE = Modifier.fillMaxSize()

    fun height(modifier: Modifier, height: Float): Modifier = modifier.height(height.dp)

    /**
     * Starts a fresh chain, unlike height and size, which extend the modifier they are given.
     */
    fun fixedWidth(width: Float): Modifier = Modifier.width(width.dp)

    fun fixedSize(size: Float): Modifier = Modifier.size(size.dp)

    fun size(modifier: Modifier, width: Float, height: Float): Modifier = modifier.size(width.dp, height.dp)

    /**
     * Only a lower bound; the height can still grow with the content.
     */
    fun minHeight(modifier: Modifier, min: Float): Modifier = modifier.heightIn(min = min.dp)

    /** `defaults` bit 0 leaves the minimum and bit 1 the maximum unbounded. */
    fun widthIn(modifier: Modifier, min: Float, max: Float, defaults: Int): Modifier =
        modifier.widthIn(
            if ((defaults and 1) != 0) Dp.Unspecified else min.dp,
            if ((defaults and 2) != 0) Dp.Unspecified else max.dp,
        )
}
