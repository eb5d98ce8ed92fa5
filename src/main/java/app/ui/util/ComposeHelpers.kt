/*
 * Gathers static helpers in one companion object. They cover two-dimensional focus search over a
 * node tree, error screens built directly against a composer, text span styling, layout constraint
 * fitting, HTTP status line parsing, and intent, window and storage utilities. Focus search runs
 * from findNextFocusTarget into findNextFocusNodeInChildren or searchChildrenForFocus, and both
 * rank candidates through findNextFocusNode, isValidFocusCandidate, isBetterFocusCandidate and
 * focusDistanceScore; searchAndClearFocus and searchChildrenForFocus call each other to descend.
 * Each screen function opens a restart group, emits nodes in a fixed open/close order and
 * registers a restart lambda holding its arguments. setCompositionTag and findViewTreeOwner share
 * one view tag, and RetryButton caches built button colors on the palette it reads.
 */
@file:OptIn(androidx.compose.runtime.InternalComposeApi::class)

package app.ui.util

import alignment.AlignmentFunction

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.LocaleList
import android.os.Parcel
import android.text.Spannable
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.LocaleSpan
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.View
import android.view.Window
import android.webkit.WebView

import androidx.compose.ui.platform.LocalView
import androidx.core.content.FileProvider

import checks.StateChecks

import com.openvision.come.R

import compat.DecorFitting
import compat.SpUnits

import composables.Lambdas
import composables.ServiceErrorRestart

import drawing.FoundationKit

import enums.EnumEntryList

import events.FocusEvents

import focus.FocusNode
import focus.FocusStatus

import fonts.FontAdjustment
import fonts.FontResolver
import fonts.FontWeightHelper
import fonts.FontWeights
import fonts.PlatformFontLoader

import geometry.FocusRect
import geometry.RoundedCornerRect

import graphics.ColorMath
import graphics.GraphicsKit

import guards.ArgumentChecks

import helpers.NodeHelpers

import host.HostView

import http.ParsedStatusLine

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.net.ProtocolException

import jobs.DispatchFailure
import jobs.FailedResult
import jobs.JobStates
import jobs.TimeoutFailure

import kotlin.math.roundToInt

import layout.BoxKit
import layout.ColumnPolicies
import layout.ContentPadding
import layout.LayoutFunctions
import layout.LayoutSupport
import layout.RowPolicies
import layout.SizeModifiers
import layout.SpacedArrangement
import layout.WeightModifier

import material.ButtonPalette
import material.Buttons
import material.PaletteTokens
import material.Texts

import matchers.WrappedValue

import network.HttpVersion

import node.DelegatingUiNode
import node.NodeSetters
import node.NodeUtils

import owners.ViewTreeOwner

import resources.Painters

import restart.DividerRestart

import runtime.ButtonRestartLambda
import runtime.ComposeFunctions
import runtime.EmptyMarker
import runtime.InsetsEffectLambda
import runtime.UiComposer

import scopes.ScopedCoroutine

import screens.BottomBarRestart
import screens.ContentLambda
import screens.NetworkErrorRestart
import screens.WebViewProvider

import search.FocusVisitor

import shapes.CornerShapes

import storage.LockedStorageException

import suspension.ContinuationBase
import suspension.CoroutineMarkers
import suspension.StartHelpers

import text.TextLocaleList

import textstyle.TextAlignValue
import textstyle.TextDecorations

import theme.AppColors
import theme.AppFonts

import tokens.ButtonTokens

import ui.Alignments
import ui.BaseModifier
import ui.UiModifier
import ui.UiNode

import unit.ConstraintsFactory
import unit.ScreenDensity
import unit.TextUnitTypes
import unit.TextUnits

import vectors.NodeVector

import views.ViewParents

/**
 * Base type whose kind decides toString: only kind 14 casts this to WrappedValue and prints its
 * value, so a subclass built with kind 14 must also be a WrappedValue or toString throws
 * ClassCastException; every other kind uses the default Object text.
 */
abstract class ComposeHelpers(@JvmField val kind: Int) {
    override fun toString(): String =
        if (kind != 14) {
            super.toString()
        } else {
            (this as WrappedValue).value.toString()
        }

    abstract fun onFailure(exception: Throwable)

    abstract fun onMessageReceived(message: com.google.firebase.messaging.RemoteMessage)

    abstract fun onChar(character: Char): Boolean

    companion object {
        /**
         * Tells whether candidateRect lies on the searched side of focusedRect. For 3 the
         * candidate's right edge must be left of the focused right edge (or at or before its left
         * edge) and its left edge strictly left of the focused left edge; 4, 5 and 6 mirror this
         * toward larger x, smaller y and larger y. Example for 3, focused x 100..200: candidate
         * 0..50 gives 200 > 50 and 100 > 0, so true; candidate 150..250 fails both tests of the
         * first clause. Other directions throw.
         */
        @JvmStatic
        fun isCandidateInDirection(
            direction: Int,
            candidateRect: FocusRect,
            focusedRect: FocusRect,
        ): Boolean =
            when (direction) {
                3 -> {
                    val candidateLeft = candidateRect.left
                    val focusedLeft = focusedRect.left
                    val focusedRight = focusedRect.right
                    val candidateRight = candidateRect.right
                    (focusedRight > candidateRight || focusedLeft >= candidateRight) && focusedLeft > candidateLeft
                }

                4 -> {
                    val candidateLeft = candidateRect.left
                    val focusedRight = focusedRect.right
                    val focusedLeft = focusedRect.left
                    val candidateRight = candidateRect.right
                    (focusedLeft < candidateLeft || focusedRight <= candidateLeft) && focusedRight < candidateRight
                }

                5 -> {
                    val candidateTop = candidateRect.top
                    val focusedBottom = focusedRect.bottom
                    val focusedTop = focusedRect.top
                    val candidateBottom = candidateRect.bottom
                    (focusedBottom > candidateBottom || focusedTop >= candidateBottom) && focusedTop > candidateTop
                }

                6 -> {
                    val candidateTop = candidateRect.top
                    val focusedTop = focusedRect.top
                    val focusedBottom = focusedRect.bottom
                    val candidateBottom = candidateRect.bottom
                    (focusedTop < candidateTop || focusedBottom <= candidateTop) && focusedBottom < candidateBottom
                }

                else -> throw IllegalStateException("This function should only be used for 2-D focus search")
            }

        /**
         * Scores a candidate, lower being closer. The major term is the gap from the focused edge
         * to the candidate's facing edge, clamped at 0 so overlapping rects count as touching; the
         * minor term is the signed difference of the two rects' centres on the other axis. Both
         * are truncated to Long before squaring and the major term weighs 13 times as much.
         * Example for 3: focused left 100, candidate right 80, centres 10 apart vertically gives
         * 10*10 + 13*20*20 = 5300.
         */
        @JvmStatic
        fun focusDistanceScore(
            direction: Int,
            focusedRect: FocusRect,
            candidateRect: FocusRect,
        ): Long {
            val candidateTop = candidateRect.top
            val candidateBottom = candidateRect.bottom
            val candidateLeft = candidateRect.left
            val candidateRight = candidateRect.right
            val majorAxisDistance =
                when (direction) {
                    3 -> focusedRect.left - candidateRight
                    4 -> candidateLeft - focusedRect.right
                    5 -> focusedRect.top - candidateBottom
                    6 -> candidateTop - focusedRect.bottom
                    else -> throw IllegalStateException("This function should only be used for 2-D focus search")
                }.coerceAtLeast(0f).toLong()
            val minorAxisDistance =
                (if (direction == 3 || direction == 4) {
                    val focusedTop = focusedRect.top
                    (focusedRect.bottom - focusedTop) / 2f + focusedTop -
                        ((candidateBottom - candidateTop) / 2f + candidateTop)
                } else if (direction == 5 || direction == 6) {
                    val focusedLeft = focusedRect.left
                    (focusedRect.right - focusedLeft) / 2f + focusedLeft -
                        ((candidateRight - candidateLeft) / 2f + candidateLeft)
                } else {
                    throw IllegalStateException("This function should only be used for 2-D focus search")
                }).toLong()

            return minorAxisDistance * minorAxisDistance + 13 * majorAxisDistance * majorAxisDistance
        }

        /**
         * Compares name, ignoring case, with eight fixed header names and returns true only when
         * it matches none of them; "keep-alive" or "te" give false, any other name gives true.
         */
        @JvmStatic
        fun isHopByHopHeader(name: String): Boolean =
            !"Connection".equals(name, ignoreCase = true) &&
                !"Keep-Alive".equals(name, ignoreCase = true) &&
                !"Proxy-Authenticate".equals(name, ignoreCase = true) &&
                !"Proxy-Authorization".equals(name, ignoreCase = true) &&
                !"TE".equals(name, ignoreCase = true) &&
                !"Trailers".equals(name, ignoreCase = true) &&
                !"Transfer-Encoding".equals(name, ignoreCase = true) &&
                !"Upgrade".equals(name, ignoreCase = true)

        /**
         * Works on the signed byte value: true for -64 through 127 and false for -128 through -65,
         * which are the unsigned values 0x80 through 0xBF.
         */
        @JvmStatic
        fun Byte.isUtf8ContinuationByte(): Boolean =
            this > -65

        // True when both axes of the corner radius match and all four corners are equal.
        @JvmStatic
        val RoundedCornerRect.hasConstantCornerRadius: Boolean
            get() =
                topLeftRadius.let { radius ->
                    (radius ushr 32) == (radius and 0xffffffffL) &&
                        radius == topRightRadius &&
                        radius == bottomRightRadius &&
                        radius == bottomLeftRadius
                }

        /**
         * Joins up to three parts and skips each null or empty one: parentPhoto followed by a
         * newline, then time, then a newline before text. Examples: (null, "t", "hi") gives
         * "t\nhi"; ("p", null, null) gives "p\n"; ("p", null, "hi") gives "p\n\nhi"; three empty
         * parts give an empty string.
         */
        @JvmStatic
        fun buildMessage(
            parentPhoto: String?,
            time: String?,
            text: String?,
        ): String =
            buildString {
                if (!parentPhoto.isNullOrEmpty()) {
                    append(parentPhoto)
                    append("\n")
                }
                if (!time.isNullOrEmpty()) {
                    append(time)
                }
                if (!text.isNullOrEmpty()) {
                    append("\n")
                    append(text)
                }
            }

        /**
         * Scales the color's existing alpha by the factor instead of replacing it, through
         * ColorMath; NaN or factors at or above 1 return the color untouched. Example: stored
         * alpha 0.8 with factor 0.5 becomes 0.4.
         */
        @JvmStatic
        fun Long.copyWithAlpha(alpha: Float): Long =
            if (alpha.isNaN() || alpha >= 1f) {
                this
            } else {
                ColorMath.withAlpha(this, ColorMath.alphaOf(this) * alpha)
            }

        /**
         * Accepts three prefixes, each followed by a three-character numeric code and an optional
         * space-led reason phrase; every malformed shape throws ProtocolException quoting the
         * whole line. Example: "HTTP/1.1 200 OK" gives HTTP_1_1, code 200 and reason "OK";
         * "HTTP/1.1 404" gives an empty reason.
         */
        @JvmStatic
        @Throws(ProtocolException::class)
        fun parseStatusLine(statusLine: String): ParsedStatusLine {
            val version: HttpVersion
            val codeStartIndex: Int
            if (statusLine.startsWith("HTTP/1.")) {
                // Needs a space at index 8 and a 0 or 1 at index 7, so "HTTP/1.1 200" passes while
                // "HTTP/1.2 200" and "HTTP/1.1200" throw.
                if (statusLine.length < 9 || statusLine[8] != ' ') {
                    throw ProtocolException("Unexpected status line: $statusLine")
                }
                version =
                    when (statusLine[7] - '0') {
                        0 -> HttpVersion.HTTP_1_0
                        1 -> HttpVersion.HTTP_1_1
                        else -> throw ProtocolException("Unexpected status line: $statusLine")
                    }
                codeStartIndex = 9
            } else if (statusLine.startsWith("ICY ")) {
                version = HttpVersion.HTTP_1_0
                codeStartIndex = 4
            } else if (statusLine.startsWith("SOURCETABLE ")) {
                version = HttpVersion.HTTP_1_1
                codeStartIndex = 12
            } else {
                throw ProtocolException("Unexpected status line: $statusLine")
            }

            // The code is exactly the three characters after the prefix; a line ending sooner, or
            // text that does not parse as an Int, throws.
            val codeEndIndex = codeStartIndex + 3
            if (statusLine.length < codeEndIndex) {
                throw ProtocolException("Unexpected status line: $statusLine")
            }

            val statusCode =
                statusLine.substring(codeStartIndex, codeEndIndex).toIntOrNull()
                    ?: throw ProtocolException("Unexpected status line: $statusLine")

            // Anything after the code must start with a space, and the reason is everything after
            // that space; "HTTP/1.1 200x" therefore throws.
            val reasonPhrase =
                if (statusLine.length > codeEndIndex) {
                    if (statusLine[codeEndIndex] != ' ') {
                        throw ProtocolException("Unexpected status line: $statusLine")
                    }
                    statusLine.substring(codeStartIndex + 4)
                } else {
                    ""
                }

            return ParsedStatusLine(version, statusCode, reasonPhrase)
        }

        // 4294967296L marks sp units, 8589934592L marks em units.
        @JvmStatic
        fun convertTextUnitToPx(
            unit: Long,
            fontScale: Float,
            density: ScreenDensity,
        ): Float {
            val unitType = TextUnits.typeOf(unit)
            val value: Float
            if (TextUnitTypes.isSame(unitType, 4294967296L)) {
                // At a density font scale of 1.05 or less the sp value is converted by density
                // alone and fontScale is not used.
                if (!(density.fontScale() > 1.05)) {
                    return density.toPx(unit)
                }
                // Above that threshold the sp value is divided by the value of fontScale expressed
                // through density.toSp, and the quotient is multiplied by fontScale at the end.
                val fontScaleMultiplier = density.toSp(fontScale)
                value = TextUnits.valueOf(unit) / TextUnits.valueOf(fontScaleMultiplier)
            } else {
                // Em values are multiplied by fontScale directly; any unit type other than sp or
                // em returns NaN.
                if (!TextUnitTypes.isSame(unitType, 8589934592L)) {
                    return Float.NaN
                }
                value = TextUnits.valueOf(unit)
            }
            return value * fontScale
        }

        // Kind-set bit 0x400 marks focus target nodes.
        @JvmStatic
        fun searchChildrenForFocus(
            direction: Int,
            onFocusFound: FocusVisitor,
            parent: FocusNode,
            focusedRect: FocusRect,
        ): Boolean {
            // Receives the nearest attached focus targets below parent from the walk that follows;
            // the ranking loop at the end consumes and shrinks it.
            val focusableChildren = NodeVector(arrayOfNulls<FocusNode>(16))
            if (!parent.node.isAttached) {
                StateChecks.fail("visitChildren called on an unattached node")
            }
            // Depth-first work list: when parent's node has no child link its children come from
            // NodeUtils.addChildrenTo, otherwise the walk starts with the first child of its
            // chain.
            val branches = NodeVector(arrayOfNulls<UiNode>(16))
            val self = parent.node
            val firstChild = self.child
            if (firstChild == null) {
                NodeUtils.addChildrenTo(branches, self)
            } else {
                branches.add(firstChild)
            }
            while (branches.size != 0) {
                val branch = branches.removeAt(branches.size - 1) as UiNode
                // A branch whose aggregate child kind set lacks the focus bit holds no target in
                // its chain, so that chain is not scanned and only what addChildrenTo supplies is
                // queued.
                if ((branch.aggregateChildKindSet and 0x400) == 0) {
                    NodeUtils.addChildrenTo(branches, branch)
                    continue
                }
                var node: UiNode? = branch
                // Scans the child chain up to the first node carrying the focus bit; the break
                // below stops there, so the chain past that node is not scanned in this pass.
                while (node != null) {
                    if ((node.kindSet and 0x400) != 0) {
                        var stack: NodeVector? = null
                        var current: UiNode? = node
                        while (current != null) {
                            if (current is FocusNode) {
                                if (current.isAttached) {
                                    focusableChildren.add(current)
                                }
                            } else if ((current.kindSet and 0x400) != 0 && current is DelegatingUiNode) {
                                var delegate: UiNode? = current.delegate
                                var count = 0
                                while (delegate != null) {
                                    if ((delegate.kindSet and 0x400) != 0) {
                                        count++
                                        if (count == 1) {
                                            current = delegate
                                        } else {
                                            if (stack == null) {
                                                stack = NodeVector(arrayOfNulls<UiNode>(16))
                                            }
                                            if (current != null) {
                                                stack.add(current)
                                                current = null
                                            }
                                            stack.add(delegate)
                                        }
                                    }
                                    delegate = delegate.child
                                }
                                if (count == 1) {
                                    continue
                                }
                            }
                            // Takes the next queued delegate; the inner loop ends once this yields
                            // null.
                            current = NodeUtils.popOrNull(stack)
                        }
                        break
                    }
                    node = node.child
                }
            }

            // Repeatedly takes the best remaining candidate. A focusable one goes to onFocusFound
            // and its answer is returned; otherwise the search descends into that child through
            // searchAndClearFocus, and only when that finds nothing is the child removed and the
            // next best tried. Returns false when findNextFocusNode yields null or the list runs
            // empty.
            while (focusableChildren.size != 0) {
                val nextFocus = findNextFocusNode(focusableChildren, focusedRect, direction) ?: break
                if (nextFocus.focusProperties().canFocus) {
                    return onFocusFound(nextFocus)
                }
                if (searchAndClearFocus(direction, onFocusFound, nextFocus, focusedRect)) {
                    return true
                }
                focusableChildren.remove(nextFocus)
            }

            return false
        }

        /**
         * findViewTreeOwner reads the same tag id while walking up, so storing null here makes
         * that lookup pass over this view and find an ancestor's owner.
         */
        @JvmStatic
        fun View.setCompositionTag(value: ViewTreeOwner?) {
            setTag(R.id.composition_tag, value)
        }

        // 16L is the unspecified color.
        @JvmStatic
        fun Spannable.applyColorSpan(
            color: Long,
            start: Int,
            endExclusive: Int,
        ) {
            // The packed color is converted to an ARGB int; exclusive-exclusive spans do not grow
            // when text is inserted at either edge of the range.
            if (color != 16L) {
                setSpan(ForegroundColorSpan(GraphicsKit.toArgb(color)), start, endExclusive, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        /**
         * Chooses one of three paths by SDK level: API 35 and up, API 30 and up, and older
         * versions that edit the deprecated systemUiVisibility flags of the decor view, clearing
         * the 0x700 bits when isVisible is true and setting them when false while keeping every
         * other bit.
         */
        @JvmStatic
        fun Window.setSystemBarsVisible(isVisible: Boolean) {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM -> DecorFitting.applyApi35(this, isVisible)
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> DecorFitting.applyApi30(this, isVisible)
                else -> {
                    decorView.systemUiVisibility =
                        if (isVisible) {
                            decorView.systemUiVisibility and 0x700.inv()
                        } else {
                            decorView.systemUiVisibility or 0x700
                        }
                }
            }
        }

        /**
         * Sp sizes become an AbsoluteSizeSpan in rounded pixels, the false flag meaning the size
         * is in pixels rather than dips; em sizes become a RelativeSizeSpan with the raw
         * multiplier, so 1.5 em scales the surrounding size by 1.5. Any other unit adds no span.
         */
        @JvmStatic
        fun Spannable.applyTextSizeSpan(
            fontSize: Long,
            density: ScreenDensity,
            start: Int,
            endExclusive: Int,
        ) {
            val fontSizeType = TextUnits.typeOf(fontSize)
            if (TextUnitTypes.isSame(fontSizeType, 4294967296L)) {
                setSpan(AbsoluteSizeSpan(density.toPx(fontSize).roundToInt(), false), start, endExclusive, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                return
            }
            if (TextUnitTypes.isSame(fontSizeType, 8589934592L)) {
                setSpan(RelativeSizeSpan(TextUnits.valueOf(fontSize)), start, endExclusive, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        /**
         * A null list adds nothing; otherwise each locale is mapped to its platform Locale in list
         * order and all of them go into one platform LocaleList, keeping that priority order.
         */
        @JvmStatic
        fun Spannable.applyLocaleSpan(
            localeList: TextLocaleList?,
            start: Int,
            endExclusive: Int,
        ) {
            if (localeList == null) {
                return
            }
            val localeArray =
                localeList.locales.map { locale -> locale.platformLocale }.toTypedArray()
            setSpan(LocaleSpan(LocaleList(*localeArray)), start, endExclusive, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        /**
         * Builds a send intent for text and an optional image, lets callback adjust it, then
         * starts it. Returns true when startActivity returns normally and false when it throws.
         */
        @JvmStatic
        fun shareText(
            context: Context,
            text: String,
            image: File?,
            callback: (Intent) -> Unit,
        ): Boolean {
            // The text extra is attached in both cases, also when an image is shared.
            val intent =
                Intent("android.intent.action.SEND").apply {
                    putExtra("android.intent.extra.TEXT", text)
                }
            if (image != null) {
                try {
                    intent.putExtra(
                        "android.intent.extra.STREAM",
                        FileProvider.getUriForFile(context, "${context.packageName}.provider", image),
                    )
                } catch (exception: Exception) {
                    Log.d("share", "$exception")
                }
                intent.type = "image/*"
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                intent.type = "text/plain"
            }
            // Starting an activity from a context that is not an Activity requires a new task, and
            // the flag is set in every case.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The callback sees the finished intent before launch and may change it.
            callback(intent)
            // A throwing startActivity, such as when no app handles the send action, is logged and
            // reported as false.
            return try {
                context.startActivity(intent)
                true
            } catch (exception: Exception) {
                Log.d("share", "$exception")
                false
            }
        }

        @JvmStatic
        fun runCoroutineUndispatched(
            baseContinuation: ScopedCoroutine,
            isTransparent: Boolean,
            currentContinuation: ScopedCoroutine,
            block: Function2<Any?, Any?, Any?>,
        ): Any? {
            // Runs block at once on the calling thread: non-ContinuationBase lambdas go through
            // StartHelpers.startOrReturn, others are invoked directly with currentContinuation and
            // baseContinuation as their two arguments.
            val result: Any? =
                try {
                    if (block !is ContinuationBase) {
                        StartHelpers.startOrReturn(block, currentContinuation, baseContinuation)
                    } else {
                        block.invoke(currentContinuation, baseContinuation)
                    }
                } catch (failure: DispatchFailure) {
                    val cause = failure.original
                    baseContinuation.completeWith(FailedResult(cause, false))
                    throw cause
                } catch (exception: Throwable) {
                    FailedResult(exception, false)
                }
            val suspended = CoroutineMarkers.COROUTINE_SUSPENDED
            // A suspended block returns the marker unchanged, and completion then happens later
            // through the continuation.
            if (result !== suspended) {
                val recovered = baseContinuation.tryComplete(result)
                // When tryComplete answers WAITING_CHILDREN the code falls through and also
                // returns the suspended marker.
                if (recovered !== JobStates.WAITING_CHILDREN) {
                    baseContinuation.onUndispatchedCompletion()
                    if (recovered is FailedResult) {
                        // For a non-transparent call, a TimeoutFailure owned by this same
                        // continuation is not rethrown: the block's own outcome is returned, or
                        // the block's own exception thrown when the block itself failed. Every
                        // other failure is rethrown as the recovered exception.
                        if (!isTransparent) {
                            val error = recovered.exception
                            if (error is TimeoutFailure && error.owner === baseContinuation) {
                                if (result is FailedResult) {
                                    throw result.exception
                                }
                                return result
                            }
                        }
                        throw recovered.exception
                    }
                    // A successful completion is unboxed before it is returned.
                    return JobStates.unbox(recovered)
                }
            }
            return suspended
        }

        // Status ordinals: 0 active, 1 active parent, 2 captured, 3 inactive.
        @JvmStatic
        fun findNextFocusTarget(
            direction: Int,
            onFocusFound: FocusVisitor,
            owner: FocusNode,
            focusedRect: FocusRect?,
        ): Boolean? =
            when (owner.focusStatus().ordinal) {
                // Active or captured owner: starts a fresh search among its focusable descendants,
                // with no reference rect.
                0, 2 -> findNextFocusNodeInChildren(owner, direction, onFocusFound)

                // Active parent: the next step depends on the focused child's own status, and that
                // child must exist.
                1 -> {
                    val focusedChild = NodeHelpers.activeChild(owner)
                        ?: error("ActiveParent must have a focusedChild")
                    when (focusedChild.focusStatus().ordinal) {
                        // The focused child holds focus itself, so the owner's other children are
                        // searched relative to the given rect or, without one, the child's rect.
                        0, 2 ->
                            searchAndClearFocus(
                                direction,
                                onFocusFound,
                                owner,
                                focusedRect ?: NodeHelpers.focusRect(focusedChild),
                            )

                        // Focus sits deeper, so the child is searched first. A null or true answer
                        // is passed up as is; only false moves on to a search within owner,
                        // starting from the given rect or, when none was given, from the deepest
                        // active descendant's rect.
                        1 -> {
                            val nextFocus = findNextFocusTarget(direction, onFocusFound, focusedChild, focusedRect)
                            if (nextFocus != false) {
                                nextFocus
                            } else {
                                var nextFocusRect = focusedRect
                                if (nextFocusRect == null) {
                                    check(focusedChild.focusStatus() == FocusStatus.ActiveParent) {
                                        "Searching for active node in inactive hierarchy"
                                    }
                                    val deepChild = NodeHelpers.deepestActiveChild(focusedChild)
                                        ?: error("ActiveParent must have a focusedChild")
                                    nextFocusRect = NodeHelpers.focusRect(deepChild)
                                }
                                searchAndClearFocus(direction, onFocusFound, owner, nextFocusRect)
                            }
                        }

                        3 -> error("ActiveParent must have a focusedChild")

                        else -> throw NoWhenBranchMatchedException()
                    }
                }

                // Inactive owner: it takes focus itself when allowed; otherwise its descendants
                // are searched, geometrically when a rect is known and from an entry corner when
                // not.
                3 ->
                    if (owner.focusProperties().canFocus) {
                        onFocusFound(owner)
                    } else if (focusedRect == null) {
                        findNextFocusNodeInChildren(owner, direction, onFocusFound)
                    } else {
                        searchChildrenForFocus(direction, onFocusFound, owner, focusedRect)
                    }

                else -> throw NoWhenBranchMatchedException()
            }

        /**
         * Converts the Long, read as unsigned, to a Double: the top 53 bits scaled by 2048 plus
         * the low 11 bits. Example: 4097 gives 2 * 2048 + 1 = 4097.0, while -1 gives about 1.8e19
         * rather than -1.0.
         */
        @JvmStatic
        fun Long.nextDoubleFromBits(): Double =
            (this ushr 11).toDouble() * 2048 + (this and 0x7ffL)

        /**
         * Returns either the given exception or a LockedStorageException wrapping it. The wrapped
         * form comes only when the per-user property check does not report "true", a
         * device-protected path is given and a probe file cannot be created there.
         */
        @JvmStatic
        fun wrapStorageException(
            deviceProtectedPath: String?,
            exception: FileNotFoundException,
        ): Exception {
            // Reads a per-user system property through reflection and compares it with "true"; any
            // failure during that lookup is attached to exception as suppressed and counts as
            // false.
            val isUserCurrentlyUnlocked =
                try {
                    val systemPropertiesClass = Class.forName("android.os.SystemProperties")
                    val getMethod =
                        systemPropertiesClass.getMethod(
                            "get",
                            String::class.java,
                            String::class.java,
                        )
                    // The first int that the current UserHandle writes to a parcel is taken as the
                    // user id; if reading it throws, id 0 is used and a debug line is logged.
                    val currentUserId: Int =
                        try {
                            val parcel = Parcel.obtain()
                            try {
                                android.os.Process.myUserHandle().writeToParcel(parcel, 0)
                                parcel.setDataPosition(0)
                                parcel.readInt()
                            } finally {
                                parcel.recycle()
                            }
                        } catch (readError: Throwable) {
                            Log.d("DirectBootExceptionUtil", "Error when reading current user id. Selected default user id `0`.")
                            0
                        }
                    (getMethod.invoke(null, "sys.user.${currentUserId}.ce_available", "false") as String)
                        .equals("true")
                } catch (exception2: Throwable) {
                    exception.addSuppressed(exception2)
                    false
                }

            // When the property reads "true", or no device-protected path is given, the original
            // exception is returned untouched.
            if (isUserCurrentlyUnlocked || deviceProtectedPath == null) {
                return exception
            }

            // Probes the device-protected directory: a leftover probe file is removed, then a new
            // one is created. Success returns the original exception and an IOException returns it
            // wrapped in LockedStorageException; the finally block deletes the probe in every
            // case.
            val siblingFile = File(deviceProtectedPath, "siblingTestFile.txt")
            if (siblingFile.exists()) {
                siblingFile.delete()
            }

            return try {
                siblingFile.createNewFile()
                exception
            } catch (ioException: IOException) {
                LockedStorageException(exception)
            } finally {
                siblingFile.delete()
            }
        }

        /**
         * Emits one spacer 40 wide and 1 high filled with the divider color inside its own restart
         * group. With changed 0 and a skipping composer the previous output is kept; the restart
         * lambda stores changed so a recomposition calls this again with the same flags.
         */
        @JvmStatic
        fun LoadingIndicator(
            changed: Int,
            composer: UiComposer,
        ) {
            composer.startRestartGroup(-1623958322)
            if (changed == 0 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                LayoutFunctions.spacer(
                    composer,
                    FoundationKit.background(
                        SizeModifiers.height(SizeModifiers.fixedWidth(40f), 1f),
                        AppColors.DIVIDER,
                        GraphicsKit.RECTANGLE,
                    ),
                )
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateScope(DividerRestart(changed))
            }
        }

        /**
         * Draws a rounded button labelled with text, at least 165 wide and 42 high. Bits 0x6 of
         * changed describe text and bits 0x30 describe onClick; when a pair is 0 the composer is
         * asked and 4 or 32 (changed) or 2 or 16 (same) is ORed in. The body is skipped only when
         * both report same, which makes the 0x13 mask equal 18, and the composer is skipping.
         */
        @JvmStatic
        fun RetryButton(
            text: String,
            onClick: () -> Unit,
            composer: UiComposer,
            changed: Int,
        ) {
            composer.startRestartGroup(1256215424)
            var dirty =
                if ((changed and 6) == 0) {
                    (if (composer.changed(text)) 4 else 2) or changed
                } else {
                    changed
                }
            if ((changed and 0x30) == 0) {
                dirty = dirty or (if (composer.changedInstance(onClick)) 32 else 16)
            }
            if ((dirty and 0x13) == 18 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                val minWidth = 165f
                val modifier =
                    SizeModifiers.minHeight(SizeModifiers.widthIn(BaseModifier.INSTANCE, minWidth, 0f, 2), 42f)
                val horizontal = 8f
                val vertical = 0f
                val contentPadding = ContentPadding(horizontal, vertical, horizontal, vertical)
                val shape = CornerShapes.rounded(5)
                val containerColor = AppColors.BUTTON
                val contentColor = ColorMath.PRIMARY_CONTENT
                val disabledColor = ColorMath.DISABLED
                // The palette's cached ButtonPalette is built once from token colors, with the
                // disabled ones faded by fixed alphas, and written back to the shared palette so
                // later buttons reuse it.
                val palette = composer.consume(PaletteTokens.LOCAL_PALETTE)
                var cachedColors = palette.buttonColors
                if (cachedColors == null) {
                    cachedColors =
                        ButtonPalette(
                            PaletteTokens.resolve(palette, ButtonTokens.CONTAINER),
                            PaletteTokens.resolve(palette, ButtonTokens.LABEL),
                            ColorMath.withAlpha(
                                PaletteTokens.resolve(palette, ButtonTokens.DISABLED_CONTAINER),
                                ButtonTokens.DISABLED_CONTAINER_ALPHA,
                            ),
                            ColorMath.withAlpha(
                                PaletteTokens.resolve(palette, ButtonTokens.DISABLED_LABEL),
                                ButtonTokens.DISABLED_LABEL_ALPHA,
                            ),
                        )
                    palette.buttonColors = cachedColors
                }
                // Each explicit color wins unless it is 16L, the unspecified value, in which case
                // the cached entry is used; the single disabled color fills both disabled slots.
                val container = if (containerColor == 16L) cachedColors.container else containerColor
                val content = if (contentColor != 16L) contentColor else cachedColors.content
                val disabledContainer = if (disabledColor != 16L) disabledColor else cachedColors.disabledContainer
                val disabledContent = if (disabledColor != 16L) disabledColor else cachedColors.disabledContent
                // ((dirty shr 3) and 0xe) moves onClick's change bits from 0x30 down into the
                // button's first parameter slot before the fixed flags are ORed in; the remembered
                // content lambda renders text.
                Buttons.button(
                    onClick,
                    modifier,
                    false,
                    shape,
                    ButtonPalette(container, content, disabledContainer, disabledContent),
                    null,
                    contentPadding,
                    Lambdas.rememberLambda(-898318480, ContentLambda(0, text), composer),
                    composer,
                    ((dirty shr 3) and 0xe) or 0x30c00030,
                    356,
                )
            }
            // The restart lambda captures changed, text and onClick so the composer can rerun this
            // button alone.
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateScope(ButtonRestartLambda(changed, 3, text, onClick))
            }
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun ContentContainer(
            modifier: UiModifier,
            composer: UiComposer,
            changed: Int,
        ) {
            composer.startRestartGroup(-681305127)
            // The body is skipped only when modifier compares equal, which gives a masked value of
            // 2, and the composer is skipping.
            if ((((if (composer.changed(modifier)) 4 else 2) or changed) and 3) == 2 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                val filled = modifier.then(SizeModifiers.FILL_MAX_WIDTH)
                val view = composer.consume(LocalView)
                val insets = LayoutSupport.insetsFor(view)
                // The remembered effect lambda is rebuilt when the insets object or the view
                // instance changes, or on first composition while the slot still holds the empty
                // marker; otherwise the stored lambda is reused.
                val invalid = composer.changedInstance(insets) or composer.changedInstance(view)
                var effect = composer.rememberedValue()
                if (invalid || effect === EmptyMarker.VALUE) {
                    effect = InsetsEffectLambda(19, insets, view)
                    composer.updateRememberedValue(effect)
                }
                ComposeFunctions.disposableEffect(insets, effect as Function1<Any?, Any?>, composer)
                // Draws a full-width box padded by the bottom insets and filled with the
                // bottom-bar color; it has no content of its own.
                BoxKit.box(
                    FoundationKit.background(
                        LayoutFunctions.windowInsetsPadding(filled, insets.bottomInsets),
                        AppColors.BOTTOM_BAR,
                        GraphicsKit.RECTANGLE,
                    ),
                    composer,
                    0,
                )
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateScope(BottomBarRestart(modifier, changed, 0))
            }
        }

        @JvmStatic
        fun NetworkErrorContent(
            onRetry: (() -> Unit)?,
            composer: UiComposer,
            changed: Int,
            defaults: Int,
        ) {
            composer.startRestartGroup(-639030258)
            // Bit 1 of defaults means onRetry was omitted: its change bits are set to 6 without
            // asking the composer and, when the body runs, retry becomes null.
            val retryDefaulted = defaults and 1
            val dirty: Int
            var retry: (() -> Unit)?
            if (retryDefaulted != 0) {
                dirty = changed or 6
                retry = onRetry
            } else if ((changed and 6) == 0) {
                retry = onRetry
                dirty = changed or (if (composer.changedInstance(onRetry)) 4 else 2)
            } else {
                retry = onRetry
                dirty = changed
            }
            if ((dirty and 3) == 2 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                if (retryDefaulted != 0) {
                    retry = null
                }
                // Emission order: a full-size box centring its content over the background, a
                // column inside it, then ContentContainer as the box's second child. Each node is
                // opened with startReusableNode, created when inserting and reused otherwise, then
                // given measure policy, locals, key hash and modifier in that order; each open
                // needs one matching endNode.
                val background =
                    FoundationKit.background(SizeModifiers.FILL_MAX_SIZE, AppColors.BACKGROUND, GraphicsKit.RECTANGLE)
                val boxPolicy = BoxKit.boxPolicy(Alignments.CENTER, false)
                val boxKeyHash = composer.compoundKeyHash.hashCode()
                val boxLocals = composer.currentCompositionLocalMap
                val boxModifier = NodeHelpers.materialize(composer, background)
                val factory = NodeSetters.CONSTRUCTOR
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                val setMeasurePolicy = NodeSetters.SET_MEASURE_POLICY
                ComposeFunctions.updateNode(composer, boxPolicy, setMeasurePolicy)
                val setLocals = NodeSetters.SET_LOCALS
                ComposeFunctions.updateNode(composer, boxLocals, setLocals)
                val setKeyHash = NodeSetters.SET_KEY_HASH
                ComposeFunctions.updateNode(composer, boxKeyHash, setKeyHash)
                val keyHashUpdate = NodeSetters.KEY_HASH_UPDATE
                ComposeFunctions.runNodeUpdate(composer, keyHashUpdate)
                val setModifier = NodeSetters.SET_MODIFIER
                ComposeFunctions.updateNode(composer, boxModifier, setModifier)

                val spacing = 24f
                val base = BaseModifier.INSTANCE
                // The column is padded 24 on both sides, capped at 273 wide and shifted up by 12.
                val columnModifier =
                    LayoutFunctions.offsetVertical(
                        SizeModifiers.widthIn(LayoutFunctions.paddingSymmetric(base, spacing, 0f, 2), 0f, 273f, 1),
                        -12f,
                    )
                val columnPolicy = ColumnPolicies.columnPolicy(composer)
                val columnKeyHash = composer.compoundKeyHash.hashCode()
                val columnLocals = composer.currentCompositionLocalMap
                val columnMaterialized = NodeHelpers.materialize(composer, columnModifier)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                ComposeFunctions.updateNode(composer, columnPolicy, setMeasurePolicy)
                ComposeFunctions.updateNode(composer, columnLocals, setLocals)
                ComposeFunctions.updateNode(composer, columnKeyHash, setKeyHash)
                ComposeFunctions.runNodeUpdate(composer, keyHashUpdate)
                ComposeFunctions.updateNode(composer, columnMaterialized, setModifier)

                FoundationKit.image(
                    Painters.painter(R.drawable.network_error, composer),
                    null,
                    SizeModifiers.fixedSize(80f),
                    null,
                    null,
                    0f,
                    composer,
                    440,
                    120,
                )
                LayoutFunctions.spacer(composer, SizeModifiers.height(base, 16f))
                // The message depends only on whether a retry callback exists, and without one no
                // retry button is shown either.
                val bodyText =
                    if (retry == null) {
                        "Network issue; switching to a faster connection\u2026"
                    } else {
                        "Network error, please try again."
                    }
                val textColor = AppColors.TEXT
                val font = AppFonts.DEFAULT
                val letterSpacing = SpUnits.sp(0)
                val fontSize = SpUnits.sp(15)
                val lineHeight = SpUnits.sp(22)
                Texts.text(
                    bodyText, null, textColor, fontSize, null, font, letterSpacing, null, TextAlignValue(3), lineHeight,
                    0, false, 0, 0, null, composer, 113271168, 48, 258666,
                )
                // The replace group holds the optional spacer and button, so the slot table stays
                // in step when they appear or vanish.
                composer.startReplaceGroup(1522335156)
                if (retry != null) {
                    LayoutFunctions.spacer(composer, SizeModifiers.height(base, spacing))
                    // ((dirty shl 3) and 0x70) moves onRetry's bits into RetryButton's onClick
                    // slot, and 6 fills the text slot so RetryButton does not ask the composer
                    // about the constant label.
                    RetryButton("RETRY", retry, composer, ((dirty shl 3) and 0x70) or 6)
                }
                composer.endReplaceGroup()
                // Closes the column, adds the bottom-insets container inside the box, then closes
                // the box.
                composer.endNode()
                ContentContainer(LayoutSupport.BASE.asModifier(), composer, 0)
                composer.endNode()
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                // The restart lambda stores retry as resolved above, together with the original
                // changed and defaults values.
                scope.updateScope(NetworkErrorRestart(retry, changed, defaults))
            }
        }

        /**
         * Splits cornerRadius into floats from its high and low 32 bits and repacks them in the
         * same layout, then uses that one value for all four corners, so hasConstantCornerRadius
         * holds whenever the two halves match.
         */
        @JvmStatic
        fun roundedRect(
            left: Float,
            top: Float,
            right: Float,
            bottom: Float,
            cornerRadius: Long,
        ): RoundedCornerRect {
            val radiusX = Float.fromBits((cornerRadius shr 32).toInt())
            val radiusY = Float.fromBits((cornerRadius and 0xffffffffL).toInt())
            val radius = (radiusX.toRawBits().toLong() shl 32) or (radiusY.toRawBits().toLong() and 0xffffffffL)
            return RoundedCornerRect(left, top, right, bottom, radius, radius, radius, radius)
        }

        @JvmStatic
        fun ServiceErrorContent(
            onRetry: () -> Unit,
            onContactSupport: () -> Unit,
            socialItems: ArrayList<*>,
            composer: UiComposer,
            changed: Int,
        ) {
            composer.startRestartGroup(-1867785591)
            // Tracks three parameter slots: onRetry in 0x6, onContactSupport in 0x30 and
            // socialItems in 0x180, each compared by instance. The body is skipped only when all
            // three report same, which makes the 0x93 mask equal 146, and the composer is
            // skipping.
            var dirty =
                if ((changed and 6) == 0) {
                    (if (composer.changedInstance(onRetry)) 4 else 2) or changed
                } else {
                    changed
                }
            if ((changed and 0x30) == 0) {
                dirty = dirty or (if (composer.changedInstance(onContactSupport)) 32 else 16)
            }
            val dirtyAll =
                if ((changed and 0x180) == 0) {
                    dirty or (if (composer.changedInstance(socialItems)) 256 else 128)
                } else {
                    dirty
                }
            if ((dirtyAll and 0x93) == 146 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                // Node tree: a top-centred full-size box holds a column padded for the status and
                // navigation bars; that column holds a weighted centre box with the message
                // column, then the optional footer; ContentContainer follows the column inside the
                // box. Each startReusableNode below pairs with one endNode in reverse order.
                val fillSize = SizeModifiers.FILL_MAX_SIZE
                val background = FoundationKit.background(fillSize, AppColors.BACKGROUND, GraphicsKit.RECTANGLE)
                val boxPolicy = BoxKit.boxPolicy(Alignments.TOP_CENTER, false)
                val boxKeyHash = composer.compoundKeyHash.hashCode()
                val boxLocals = composer.currentCompositionLocalMap
                val boxModifier = NodeHelpers.materialize(composer, background)
                val factory = NodeSetters.CONSTRUCTOR
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                val setMeasurePolicy = NodeSetters.SET_MEASURE_POLICY
                ComposeFunctions.updateNode(composer, boxPolicy, setMeasurePolicy)
                val setLocals = NodeSetters.SET_LOCALS
                ComposeFunctions.updateNode(composer, boxLocals, setLocals)
                val setKeyHash = NodeSetters.SET_KEY_HASH
                ComposeFunctions.updateNode(composer, boxKeyHash, setKeyHash)
                val keyHashUpdate = NodeSetters.KEY_HASH_UPDATE
                ComposeFunctions.runNodeUpdate(composer, keyHashUpdate)
                val setModifier = NodeSetters.SET_MODIFIER
                ComposeFunctions.updateNode(composer, boxModifier, setModifier)

                val outerColumnModifier =
                    LayoutFunctions.chain(
                        LayoutFunctions.chain(fillSize, LayoutFunctions.STATUS_BAR_PADDING),
                        LayoutFunctions.NAVIGATION_BAR_PADDING,
                    )
                val outerColumnPolicy = ColumnPolicies.columnPolicy(composer)
                val outerColumnKeyHash = composer.compoundKeyHash.hashCode()
                val outerColumnLocals = composer.currentCompositionLocalMap
                val outerColumnMaterialized = NodeHelpers.materialize(composer, outerColumnModifier)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                ComposeFunctions.updateNode(composer, outerColumnPolicy, setMeasurePolicy)
                ComposeFunctions.updateNode(composer, outerColumnLocals, setLocals)
                ComposeFunctions.updateNode(composer, outerColumnKeyHash, setKeyHash)
                ComposeFunctions.runNodeUpdate(composer, keyHashUpdate)
                ComposeFunctions.updateNode(composer, outerColumnMaterialized, setModifier)

                if (!(1.0f > 0.0)) {
                    ArgumentChecks.fail("invalid weight; must be greater than zero")
                }
                // Weight 1 gives the centre box the column's remaining height, so the footer sits
                // below it at the bottom.
                val weighted = WeightModifier(1.0f).then(SizeModifiers.FILL_MAX_WIDTH)
                val centerPolicy = BoxKit.boxPolicy(Alignments.CENTER, false)
                val centerKeyHash = composer.compoundKeyHash.hashCode()
                val centerLocals = composer.currentCompositionLocalMap
                val centerMaterialized = NodeHelpers.materialize(composer, weighted)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                ComposeFunctions.updateNode(composer, centerPolicy, setMeasurePolicy)
                ComposeFunctions.updateNode(composer, centerLocals, setLocals)
                ComposeFunctions.updateNode(composer, centerKeyHash, setKeyHash)
                ComposeFunctions.runNodeUpdate(composer, keyHashUpdate)
                ComposeFunctions.updateNode(composer, centerMaterialized, setModifier)

                val padding = 16f
                val base = BaseModifier.INSTANCE
                val contentModifier = LayoutFunctions.paddingSymmetric(base, padding, 0f, 2)
                val contentPolicy = ColumnPolicies.columnPolicy(composer)
                val contentKeyHash = composer.compoundKeyHash.hashCode()
                val contentLocals = composer.currentCompositionLocalMap
                val contentMaterialized = NodeHelpers.materialize(composer, contentModifier)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                ComposeFunctions.updateNode(composer, contentPolicy, setMeasurePolicy)
                ComposeFunctions.updateNode(composer, contentLocals, setLocals)
                ComposeFunctions.updateNode(composer, contentKeyHash, setKeyHash)
                ComposeFunctions.runNodeUpdate(composer, keyHashUpdate)
                ComposeFunctions.updateNode(composer, contentMaterialized, setModifier)

                FoundationKit.image(
                    Painters.painter(R.drawable.service_error, composer),
                    null,
                    SizeModifiers.size(base, 113f, 110f),
                    null,
                    null,
                    0f,
                    composer,
                    440,
                    120,
                )
                LayoutFunctions.spacer(composer, SizeModifiers.height(base, padding))
                val maxTextWidth = 343f
                val messageModifier = SizeModifiers.widthIn(base, 0f, maxTextWidth, 1)
                val textColor = AppColors.TEXT
                val font = AppFonts.DEFAULT
                val letterSpacing = SpUnits.sp(0)
                val fontSize = SpUnits.sp(15)
                val lineHeight = SpUnits.sp(22)
                Texts.text(
                    "Service exception. Please contact customer service or try again later.", messageModifier,
                    textColor, fontSize, null, font, letterSpacing, null, TextAlignValue(3), lineHeight, 0, false, 0, 0,
                    null, composer, 113271222, 48, 258664,
                )
                val gap = 24f
                LayoutFunctions.spacer(composer, SizeModifiers.height(base, gap))
                // (dirtyAll and 0x70) hands onContactSupport's bits to RetryButton unchanged,
                // since both use the 0x30 slot, and 6 fills the text slot.
                RetryButton("CONTACT SUPPORT", onContactSupport, composer, (dirtyAll and 0x70) or 6)
                val linkColor = AppColors.LINK
                val linkLetterSpacing = SpUnits.sp(0)
                val linkFontSize = SpUnits.sp(13)
                val linkWeight = FontWeights.MEDIUM
                // Retry is an underlined link-colored text made clickable with 12 padding around
                // it, not a button.
                Texts.text(
                    "Retry", LayoutFunctions.paddingAll(FoundationKit.clickable(base, onRetry), 12f), linkColor,
                    linkFontSize, linkWeight, font, linkLetterSpacing, TextDecorations.UNDERLINE, null, 0L, 0, false, 0,
                    0, null, composer, 920150406, 0, 261160,
                )
                // Closes the message column and then the centre box.
                composer.endNode()
                composer.endNode()
                composer.startReplaceGroup(717659467)
                // The footer exists only for a non-empty list, inside a replace group: a title row
                // framed by two LoadingIndicator dividers, then a flow row of the items capped at
                // 343 wide with gaps of 8.
                if (!socialItems.isEmpty()) {
                    val footerModifier =
                        LayoutFunctions.paddingVertical(LayoutFunctions.paddingSymmetric(base, padding, 0f, 2), gap)
                    val footerPolicy = ColumnPolicies.columnPolicy(composer)
                    val footerKeyHash = composer.compoundKeyHash.hashCode()
                    val footerLocals = composer.currentCompositionLocalMap
                    val footerMaterialized = NodeHelpers.materialize(composer, footerModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    ComposeFunctions.updateNode(composer, footerPolicy, setMeasurePolicy)
                    ComposeFunctions.updateNode(composer, footerLocals, setLocals)
                    ComposeFunctions.updateNode(composer, footerKeyHash, setKeyHash)
                    ComposeFunctions.runNodeUpdate(composer, keyHashUpdate)
                    ComposeFunctions.updateNode(composer, footerMaterialized, setModifier)

                    val titleArrangement = SpacedArrangement(10f, AlignmentFunction(10))
                    val titleRowModifier = SizeModifiers.height(base, gap)
                    val titleRowPolicy = RowPolicies.rowPolicy(titleArrangement, composer)
                    val titleRowKeyHash = composer.compoundKeyHash.hashCode()
                    val titleRowLocals = composer.currentCompositionLocalMap
                    val titleRowMaterialized = NodeHelpers.materialize(composer, titleRowModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    ComposeFunctions.updateNode(composer, titleRowPolicy, setMeasurePolicy)
                    ComposeFunctions.updateNode(composer, titleRowLocals, setLocals)
                    ComposeFunctions.updateNode(composer, titleRowKeyHash, setKeyHash)
                    ComposeFunctions.runNodeUpdate(composer, keyHashUpdate)
                    ComposeFunctions.updateNode(composer, titleRowMaterialized, setModifier)
                    LoadingIndicator(0, composer)
                    val titleLetterSpacing = SpUnits.sp(0)
                    Texts.text(
                        "OFFICIAL COMMUNITY", null, textColor, SpUnits.sp(11), FontWeights.BOLD, font,
                        titleLetterSpacing, null, null, SpUnits.sp(16), 0, false, 0, 0, null, composer, 114844038, 48,
                        259626,
                    )
                    LoadingIndicator(0, composer)
                    composer.endNode()
                    LayoutFunctions.spacer(composer, SizeModifiers.height(base, padding))
                    val gridModifier = SizeModifiers.widthIn(base, 0f, maxTextWidth, 1)
                    val itemGap = 8f
                    LayoutFunctions.flowRow(
                        gridModifier,
                        SpacedArrangement(itemGap, AlignmentFunction(9)),
                        SpacedArrangement(itemGap, AlignmentFunction(10)),
                        null,
                        0,
                        0,
                        Lambdas.rememberLambda(-705352069, ContentLambda(1, socialItems), composer),
                        composer,
                        1573302,
                    )
                    composer.endNode()
                }
                composer.endReplaceGroup()
                // Closes the outer column, adds the bottom-insets container inside the box, then
                // closes the box.
                composer.endNode()
                ContentContainer(LayoutSupport.BASE.asModifier(), composer, 0)
                composer.endNode()
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateScope(ServiceErrorRestart(onRetry, onContactSupport, socialItems, changed, 2))
            }
        }

        /**
         * Returns true, after logging both identity hashes and the given view's URL, only when
         * view is non-null and is not the instance the provider currently returns; a null view
         * always gives false.
         */
        @JvmStatic
        fun isStaleWebView(
            source: String,
            view: WebView?,
            currentViewProvider: WebViewProvider,
        ): Boolean {
            val currentView = currentViewProvider.invoke() as WebView?
            if (view != null && view !== currentView) {
                Log.i(
                    "webTrace",
                    source + " ignore stale hash=" + System.identityHashCode(view) + " currentHash=" +
                        System.identityHashCode(currentView) + " url=" + view.url,
                )
                return true
            }
            return false
        }

        /**
         * The source rect is where the search starts, and the contender and the rival are the two
         * contenders. The result is true only when the second
         * overlaps the first on the cross axis and the third does not. The second then wins if the
         * third is not ahead of the first, and for directions 3 and 4 that overlap alone is
         * enough.
         */
        @JvmStatic
        fun isBetterFocusCandidate(
            sourceRect: FocusRect,
            contenderRect: FocusRect,
            rivalRect: FocusRect,
            direction: Int,
        ): Boolean {
            val rivalOverlaps = isOverlappingInDirection(direction, rivalRect, sourceRect)
            val rivalTop = rivalRect.top
            val rivalBottom = rivalRect.bottom
            val rivalLeft = rivalRect.left
            val rivalRight = rivalRect.right
            val sourceBottom = sourceRect.bottom
            val sourceTop = sourceRect.top
            val sourceRight = sourceRect.right
            val sourceLeft = sourceRect.left
            // The rival's overlap is checked first. If the third contender already lines up
            // with the starting rect, the second cannot win on overlap.
            if (!rivalOverlaps && isOverlappingInDirection(direction, contenderRect, sourceRect)) {
                val isAhead =
                    when (direction) {
                        3 -> sourceLeft >= rivalRight
                        4 -> sourceRight <= rivalLeft
                        5 -> sourceTop >= rivalBottom
                        6 -> sourceBottom <= rivalTop
                        else -> throw IllegalStateException("This function should only be used for 2-D focus search")
                    }
                if (!isAhead) {
                    return true
                }
                // For 5 and 6 a rival lying wholly ahead still loses when the contender's gap,
                // clamped at 0, is smaller than the distance to the rival's far edge, clamped to
                // at least 1. Example for 6: source bottom 100, contender top 120, rival top 250
                // and bottom 300 gives 20 < 200, so the contender wins.
                if (direction != 3 && direction != 4) {
                    val contenderDistance =
                        when (direction) {
                            3 -> sourceLeft - contenderRect.right
                            4 -> contenderRect.left - sourceRight
                            5 -> sourceTop - contenderRect.bottom
                            6 -> contenderRect.top - sourceBottom
                            else -> throw IllegalStateException("This function should only be used for 2-D focus search")
                        }.coerceAtLeast(0f)
                    val rivalFarEdgeDistance =
                        when (direction) {
                            3 -> sourceLeft - rivalLeft
                            4 -> rivalRight - sourceRight
                            5 -> sourceTop - rivalTop
                            6 -> rivalBottom - sourceBottom
                            else -> throw IllegalStateException("This function should only be used for 2-D focus search")
                        }.coerceAtLeast(1f)
                    if (!(contenderDistance < rivalFarEdgeDistance)) {
                        return false
                    }
                }
                return true
            }
            return false
        }

        /**
         * Strict comparisons make rects that only touch count as not overlapping; 3 and 4 compare
         * vertical spans, 5 and 6 horizontal ones. Example: vertical spans 0..10 and 10..20 do not
         * overlap, 0..11 and 10..20 do.
         */
        @JvmStatic
        fun isOverlappingInDirection(
            direction: Int,
            rect1: FocusRect,
            rect2: FocusRect,
        ): Boolean =
            when (direction) {
                3, 4 -> rect1.bottom > rect2.top && rect1.top < rect2.bottom
                5, 6 -> rect1.right > rect2.left && rect1.left < rect2.right
                else -> throw IllegalStateException("This function should only be used for 2-D focus search")
            }

        /**
         * Valid element indexes run from 0 to size - 1, so a size of 0 rejects every index.
         */
        @JvmStatic
        fun checkElementIndex(
            index: Int,
            size: Int,
        ) {
            if (index < 0 || index >= size) {
                throw IndexOutOfBoundsException("index: $index, size: $size")
            }
        }

        @JvmStatic
        fun checkNotNullArgument(
            value: Any?,
            message: String,
        ) {
            if (value == null) {
                throw NullPointerException(message)
            }
        }

        /**
         * Unlike an element index, a position index may equal size, as for inserting at the end.
         */
        @JvmStatic
        fun checkPositionIndex(
            index: Int,
            size: Int,
        ) {
            if (index < 0 || index > size) {
                throw IndexOutOfBoundsException("index: $index, size: $size")
            }
        }

        /**
         * Bounds are checked before order, so (5, 3, 2) reports IndexOutOfBoundsException rather
         * than the argument error; fromIndex equal to toIndex is an allowed empty range.
         */
        @JvmStatic
        fun checkRangeIndexes(
            fromIndex: Int,
            toIndex: Int,
            size: Int,
        ) {
            if (fromIndex < 0 || toIndex > size) {
                throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
            }
            if (fromIndex > toIndex) {
                throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
            }
        }

        // Adds focusable descendants, descending into nodes that cannot take focus themselves.
        @JvmStatic
        fun collectFocusableChildren(
            parent: FocusNode,
            children: NodeVector,
        ) {
            if (!parent.node.isAttached) {
                StateChecks.fail("visitChildren called on an unattached node")
            }
            val branches = NodeVector(arrayOfNulls<UiNode>(16))
            val self = parent.node
            val firstChild = self.child
            if (firstChild == null) {
                NodeUtils.addChildrenTo(branches, self)
            } else {
                branches.add(firstChild)
            }
            while (branches.size != 0) {
                val branch = branches.removeAt(branches.size - 1) as UiNode
                if ((branch.aggregateChildKindSet and 0x400) == 0) {
                    NodeUtils.addChildrenTo(branches, branch)
                    continue
                }
                var node: UiNode? = branch
                while (node != null) {
                    if ((node.kindSet and 0x400) != 0) {
                        var stack: NodeVector? = null
                        var current: UiNode? = node
                        while (current != null) {
                            if (current is FocusNode) {
                                // Attached targets whose layout node is not deactivated are kept
                                // when they can take focus; otherwise their own descendants are
                                // collected in their place by recursion, so the list gets only
                                // nodes that can take focus.
                                if (current.isAttached && !NodeUtils.requireLayoutNode(current).isDeactivated) {
                                    if (current.focusProperties().canFocus) {
                                        children.add(current)
                                    } else {
                                        collectFocusableChildren(current, children)
                                    }
                                }
                            } else if ((current.kindSet and 0x400) != 0 && current is DelegatingUiNode) {
                                // Delegates are unpacked exactly as in searchChildrenForFocus: the
                                // first match continues directly and later matches go through the
                                // lazily created stack.
                                var delegate: UiNode? = current.delegate
                                var count = 0
                                while (delegate != null) {
                                    if ((delegate.kindSet and 0x400) != 0) {
                                        count++
                                        if (count == 1) {
                                            current = delegate
                                        } else {
                                            if (stack == null) {
                                                stack = NodeVector(arrayOfNulls<UiNode>(16))
                                            }
                                            if (current != null) {
                                                stack.add(current)
                                                current = null
                                            }
                                            stack.add(delegate)
                                        }
                                    }
                                    delegate = delegate.child
                                }
                                if (count == 1) {
                                    continue
                                }
                            }
                            current = NodeUtils.popOrNull(stack)
                        }
                        break
                    }
                    node = node.child
                }
            }
        }

        /**
         * The loader keeps the application context rather than the passed one. The font weight
         * adjustment is requested only on API 31 (S) and later; earlier versions use 0.
         */
        @JvmStatic
        fun createFontResolver(context: Context): FontResolver {
            val loader = PlatformFontLoader()
            loader.context = context.applicationContext
            val weightAdjustment =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) FontWeightHelper.INSTANCE.adjustmentFor(context) else 0
            val adjustment = FontAdjustment(weightAdjustment)
            return FontResolver(loader, adjustment)
        }

        @JvmStatic
        fun enumEntries(entries: Array<Enum<*>>): EnumEntryList =
            EnumEntryList(entries)

        /**
         * Starts from a placeholder best rect: the focused rect moved one width or height plus 1
         * to the side opposite the search, so the placeholder is never in the search direction and
         * the first valid candidate replaces it. Example for 3 with focused x 100..200: the
         * placeholder spans 201..301. Eligible candidates then replace the best when
         * isValidFocusCandidate says so, the earlier one staying on equal scores; null means none
         * qualified.
         */
        @JvmStatic
        fun findNextFocusNode(
            children: NodeVector,
            focusedRect: FocusRect,
            direction: Int,
        ): FocusNode? {
            var bestRect =
                when (direction) {
                    3 -> focusedRect.translate(focusedRect.right - focusedRect.left + 1, 0f)
                    4 -> focusedRect.translate(-(focusedRect.right - focusedRect.left + 1), 0f)
                    5 -> focusedRect.translate(0f, focusedRect.bottom - focusedRect.top + 1)
                    6 -> focusedRect.translate(0f, -(focusedRect.bottom - focusedRect.top + 1))
                    else -> throw IllegalStateException("This function should only be used for 2-D focus search")
                }
            val content = children.content
            val size = children.size
            var best: FocusNode? = null
            for (index in 0 until size) {
                val candidate = content[index] as FocusNode
                if (NodeHelpers.isEligible(candidate)) {
                    val candidateRect = NodeHelpers.focusRect(candidate)
                    if (isValidFocusCandidate(candidateRect, bestRect, focusedRect, direction)) {
                        best = candidate
                        bestRect = candidateRect
                    }
                }
            }
            return best
        }

        // Direction 7 is searched as direction 4.
        @JvmStatic
        fun findNextFocusNodeInChildren(
            owner: FocusNode,
            direction: Int,
            onFocusFound: (FocusNode) -> Boolean,
        ): Boolean {
            val children = NodeVector(arrayOfNulls<FocusNode>(16))
            collectFocusableChildren(owner, children)
            val size = children.size
            // With zero children nothing is found; exactly one child goes straight to onFocusFound
            // with no geometry check.
            if (size <= 1) {
                val onlyChild = (if (size == 0) null else children.content[0]) as FocusNode?
                if (onlyChild != null) {
                    return onFocusFound(onlyChild)
                }
            } else {
                var searchDirection = direction
                if (searchDirection == 7) {
                    searchDirection = 4
                }
                // With several children the search starts from a zero-size point: the owner's
                // top-left corner for 4 and 6, its bottom-right corner for 3 and 5. Any other
                // direction throws.
                val startRect: FocusRect
                if (searchDirection == 4 || searchDirection == 6) {
                    val ownerRect = NodeHelpers.focusRect(owner)
                    val left = ownerRect.left
                    val top = ownerRect.top
                    startRect = FocusRect(left, top, left, top)
                } else {
                    if (searchDirection != 3 && searchDirection != 5) {
                        throw IllegalStateException("This function should only be used for 2-D focus search")
                    }
                    val ownerRect = NodeHelpers.focusRect(owner)
                    val right = ownerRect.right
                    val bottom = ownerRect.bottom
                    startRect = FocusRect(right, bottom, right, bottom)
                }
                val nextFocus = findNextFocusNode(children, startRect, searchDirection)
                if (nextFocus != null) {
                    return onFocusFound(nextFocus)
                }
            }
            return false
        }

        // 262142 is the largest dimension; bigger dimensions leave fewer bits for the other axis.
        @JvmStatic
        fun fitPrioritizingHeight(
            minWidth: Int,
            maxWidth: Int,
            minHeight: Int,
            maxHeight: Int,
        ): Long {
            var widthLimit = 262142
            val boundedMinHeight = minOf(minHeight, 262142)
            val boundedMaxHeight =
                if (maxHeight == Int.MAX_VALUE) Int.MAX_VALUE else minOf(maxHeight, 262142)
            // The height that sets the width budget is the bounded max height, or the min height
            // when max is unbounded. Below 8191 width keeps the full 262142; then 65534, 32766 and
            // 8190 as height grows. Example: maxHeight 40000 gives a limit of 32766, so minWidth
            // 50000 and maxWidth 100000 both become 32766, while an unbounded maxWidth stays
            // unbounded.
            val heightValue = if (boundedMaxHeight == Int.MAX_VALUE) boundedMinHeight else boundedMaxHeight
            if (heightValue >= 8191) {
                if (heightValue < 32767) {
                    widthLimit = 65534
                } else if (heightValue < 65535) {
                    widthLimit = 32766
                } else {
                    if (heightValue >= 262143) {
                        ConstraintsFactory.failTooLarge(heightValue)
                    }
                    widthLimit = 8190
                }
            }
            val boundedMaxWidth = if (maxWidth != Int.MAX_VALUE) minOf(widthLimit, maxWidth) else Int.MAX_VALUE
            return ConstraintsFactory.create(minOf(widthLimit, minWidth), boundedMaxWidth, boundedMinHeight, boundedMaxHeight)
        }

        /**
         * Mirrors fitPrioritizingHeight with the axes swapped: width keeps up to 262142 and height
         * is capped by the budget width leaves. Example: maxWidth 10000 caps minHeight and any
         * finite maxHeight at 65534.
         */
        @JvmStatic
        fun fitPrioritizingWidth(
            minWidth: Int,
            maxWidth: Int,
            minHeight: Int,
            maxHeight: Int,
        ): Long {
            var heightLimit = 262142
            val boundedMinWidth = minOf(minWidth, 262142)
            val boundedMaxWidth =
                if (maxWidth == Int.MAX_VALUE) Int.MAX_VALUE else minOf(maxWidth, 262142)
            val widthValue = if (boundedMaxWidth == Int.MAX_VALUE) boundedMinWidth else boundedMaxWidth
            if (widthValue >= 8191) {
                if (widthValue < 32767) {
                    heightLimit = 65534
                } else if (widthValue < 65535) {
                    heightLimit = 32766
                } else {
                    if (widthValue >= 262143) {
                        ConstraintsFactory.failTooLarge(widthValue)
                    }
                    heightLimit = 8190
                }
            }
            val boundedMaxHeight = if (maxHeight != Int.MAX_VALUE) minOf(heightLimit, maxHeight) else Int.MAX_VALUE
            return ConstraintsFactory.create(boundedMinWidth, boundedMaxWidth, minOf(heightLimit, minHeight), boundedMaxHeight)
        }

        /**
         * When no descendant takes focus, the host's focus owner is invalidated and focus events
         * for owner are refreshed before returning false. searchChildrenForFocus calls this for
         * children that cannot take focus themselves, so the two descend the tree together.
         */
        @JvmStatic
        fun searchAndClearFocus(
            direction: Int,
            onFocusFound: FocusVisitor,
            owner: FocusNode,
            focusedRect: FocusRect,
        ): Boolean {
            if (searchChildrenForFocus(direction, onFocusFound, owner, focusedRect)) {
                return true
            }
            (NodeUtils.requireOwner(owner) as HostView).getFocusOwner().invalidate()
            FocusEvents.refresh(owner)
            return false
        }

        /**
         * Walks from view up through parents that are Views and returns the first owner stored by
         * setCompositionTag, so the nearest tagged view wins; null when the chain ends without
         * one.
         */
        @JvmStatic
        fun findViewTreeOwner(view: View): ViewTreeOwner? {
            val tagOwner =
                generateSequence(view) { current ->
                    ViewParents.parentOf(current) as? View
                }.mapNotNull { current: View ->
                    current.getTag(R.id.composition_tag) as? ViewTreeOwner
                }.firstOrNull()

            return tagOwner
        }

        /**
         * Queries the activities that can view a fixed custom-scheme URI and returns the first
         * package whose lowercased name contains the searched word. When none matches, the fixed
         * default package name is returned instead.
         */
        @JvmStatic
        fun Context.findTelegramPackage(): String {
            val testIntent = Intent(Intent.ACTION_VIEW, Uri.parse("tg://msg"))
            val availablePackages = packageManager.queryIntentActivities(testIntent, 0)
            return availablePackages
                .firstNotNullOfOrNull { resolveInfo ->
                    val packageName = resolveInfo.activityInfo.packageName
                    packageName.takeIf { value ->
                        value.lowercase().contains("telegram")
                    }
                }
                ?: "org.telegram.messenger"
        }

        /**
         * The candidate must lie in the search direction. It then wins if the current best does
         * not, as with findNextFocusNode's placeholder, or if it beats the best on cross-axis
         * overlap, or if the best does not beat it that way and its distance score is strictly
         * lower; && binds before ||, grouping those last two tests.
         */
        @JvmStatic
        fun isValidFocusCandidate(
            candidateRect: FocusRect,
            bestRect: FocusRect,
            focusedRect: FocusRect,
            direction: Int,
        ): Boolean =
            isCandidateInDirection(direction, candidateRect, focusedRect) &&
                (
                    !isCandidateInDirection(direction, bestRect, focusedRect) ||
                        isBetterFocusCandidate(focusedRect, candidateRect, bestRect, direction) ||
                        !isBetterFocusCandidate(focusedRect, bestRect, candidateRect, direction) &&
                        focusDistanceScore(direction, focusedRect, candidateRect) < focusDistanceScore(direction, focusedRect, bestRect)
                )
    }
}
