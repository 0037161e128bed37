package com.ralmelin.untangle.ui.game

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitTouchSlopOrCancellation
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.ralmelin.untangle.engine.Vec2
import com.ralmelin.untangle.ui.theme.LocalGamePalette

/**
 * The board: the view model's nodes and edges scaled to the canvas (x by width, y by height),
 * crossing edges in the warning colour, node drags handed to the view model, and a confetti
 * burst on a win. [canvasKey] changes with each new puzzle and drops the per-puzzle state.
 */
@Composable
fun GameCanvas(viewModel: GameViewModel, canvasKey: String, isWon: Boolean) {
    val p = LocalGamePalette.current
    // Pixel sizes for this density: at xxhdpi, 12, 28 and 3 dp become 36, 84 and 9 px. The hit
    // radius is wider than the dot so a finger can still find it.
    val (nodeRadius, hitRadius, edgeWidth) = with(LocalDensity.current) { listOf(12.dp, 28.dp, 3.dp).map { it.toPx() } }
    var boardSize by remember { mutableStateOf(IntSize.Zero) }
    // Keyed on the puzzle, so a new puzzle starts with no particles left from the last win.
    val confetti = remember(canvasKey) { mutableStateListOf<ConfettiParticle>() }
    // Particles move in place, so each stepped frame bumps this to redraw them.
    var confettiFrame by remember(canvasKey) { mutableIntStateOf(0) }

    LaunchedEffect(canvasKey, isWon) {
        if (!isWon) return@LaunchedEffect
        // The height is read once, at the win; gravity and the fall-off line both use it.
        val height = boardSize.height.toFloat()
        confetti += Confetti.spawn(120, boardSize.width.toFloat(), height, listOf(p.node, p.accent, p.success, p.glow, p.warn))
        // This first frame only sets the clock, so the first step gets one frame's time rather
        // than the whole time since some earlier point.
        var last = withFrameNanos { it }
        while (confetti.isNotEmpty()) {
            withFrameNanos { now ->
                val dt = (now - last) / 1e9f
                last = now
                confetti.forEach { it.step(dt, gravity = height * 1.5f) }
                // A particle goes once it is a full size below the bottom edge; the loop ends when
                // none are left, or when a new key cancels it.
                confetti.removeAll { it.y > height + it.size }
                confettiFrame++
            }
        }
    }

    Canvas(
        Modifier
            .fillMaxSize()
            .testTag("board")
            .onSizeChanged { boardSize = it }
            .pointerInput(canvasKey) {
                // Maps pixels to 0..1 of the board, separately per axis. It is also used for the
                // deltas and the hit radius: 84 px on a 1233 px wide board is about 0.068.
                fun normalised(o: Offset) = Vec2(o.x / size.width.toDouble(), o.y / size.height.toDouble())
                // A drag starts once the finger passes the touch slop, but from the node under the
                // press point, and moves it by all that the finger has moved.
                awaitEachGesture {
                    val down = awaitFirstDown()
                    // Null if the finger lifts or is cancelled before passing the slop, so a tap
                    // moves nothing and starts no drag.
                    val moved = awaitTouchSlopOrCancellation(down.id) { change, _ -> change.consume() }
                        ?: return@awaitEachGesture
                    val hit = normalised(Offset(hitRadius, hitRadius))
                    viewModel.onDragStart(normalised(down.position), hit.x, hit.y)
                    // Passes on the distance covered while passing the slop, which the drag below
                    // doesn't report.
                    viewModel.onDrag(normalised(moved.position - down.position))
                    drag(moved.id) { change ->
                        change.consume()
                        viewModel.onDrag(normalised(change.positionChange()))
                    }
                    // Runs when the drag loop ends, whether the finger lifted or the gesture was
                    // cancelled.
                    viewModel.onDragEnd()
                }
            },
    ) {
        fun place(v: Vec2) = Offset((v.x * size.width).toFloat(), (v.y * size.height).toFloat())
        val positions = viewModel.nodePositions
        val crossing = viewModel.crossingEdges.value
        // crossing holds edge indices. With no level loaded, no edges are drawn.
        viewModel.level?.edges?.forEachIndexed { i, e ->
            drawLine(if (i in crossing) p.warn else p.edge, place(positions[e.a]), place(positions[e.b]), edgeWidth, StrokeCap.Round)
        }
        positions.forEachIndexed { i, v ->
            if (i == viewModel.draggedNode) drawCircle(p.accent, nodeRadius * 1.4f, place(v))
            else drawCircle(p.node, nodeRadius, place(v))
        }
        confettiFrame // read here, so that each stepped frame redraws the particles
        // Drawn after the nodes, so the confetti falls over the board.
        for (c in confetti) rotate(c.rotation, c.center()) {
            drawRect(c.color, c.center() - Offset(c.size / 2, c.size / 4), Size(c.size, c.size / 2))
        }
    }
}
