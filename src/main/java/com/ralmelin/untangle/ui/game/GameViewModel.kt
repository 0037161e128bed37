package com.ralmelin.untangle.ui.game

import android.app.Application
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralmelin.untangle.data.SettingsRepository
import com.ralmelin.untangle.engine.CrossingDetector
import com.ralmelin.untangle.engine.Level
import com.ralmelin.untangle.engine.LevelGenerator
import com.ralmelin.untangle.engine.Vec2
import java.time.LocalDate
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Everything the board draws is Compose snapshot state, so the Canvas
 * re-reads it when it changes.
 *
 * • [nodePositions]/[draggedNode] are plain `SnapshotStateList`/`mutableStateOf`
 *   reads inside the Canvas draw block.
 * • [crossingEdges] is a `mutableStateOf(Set<Int>)` that is *replaced* after a
 *   full recompute and on each step of a drag; equal sets cause no redraw.
 * • Head-up numbers (crossing count, timer) live in a separate coarse
 *   [uiState] flow that the HUD collects.
 */
class GameViewModel(app: Application) : AndroidViewModel(app) {

    val settings = SettingsRepository(app)

    // ---- fast render-time state -------------------------------------------
    val nodePositions: SnapshotStateList<Vec2> = mutableStateListOf()
    var draggedNode by mutableStateOf<Int?>(null)
        private set
    val crossingEdges = mutableStateOf<Set<Int>>(emptySet())

    /** Active level, or null before the first one is loaded. */
    var level: Level? = null
        private set

    /** Spec of the game currently on screen. */
    val currentSpec: GameSpec?
        get() = _currentSpec

    // ---- coarse HUD state --------------------------------------------------
    private val _uiState = MutableStateFlow(GameUiState())
    val uiState: StateFlow<GameUiState> = _uiState.asStateFlow()

    /** One-shot game events: grab, drop and win. */
    private val _events = MutableSharedFlow<GameEvent>(extraBufferCapacity = 8)
    val events: SharedFlow<GameEvent> = _events.asSharedFlow()

    // ---- internals ---------------------------------------------------------
    private var detector: CrossingDetector? = null
    private var _currentSpec: GameSpec? = null
    private var timerJob: Job? = null
    private var hintJob: Job? = null
    private var loadJob: Job? = null
    private var initialized = false

    /**
     * Uses the device's default time zone, so the Daily day changes at local midnight.
     */
    fun todayEpochDay(): Long = LocalDate.now().toEpochDay()

    // ---- lifecycle ---------------------------------------------------------

    /** Loads the persisted Classic level; later calls do nothing. */
    fun initialize() {
        if (initialized) return
        initialized = true
        launchLoad {
            val level = settings.currentLevel.first()
            loadSpec(GameSpec.Classic(level))
        }
    }

    fun startClassic() {
        // Returns while an unwon Classic game is on screen, so switching back keeps its progress;
        // after a win it loads the stored level.
        if (_currentSpec is GameSpec.Classic && !uiState.value.isWon) return
        launchLoad { loadSpec(GameSpec.Classic(settings.currentLevel.first())) }
    }

    fun startDaily() {
        val day = todayEpochDay()
        // The same day's unwon Daily is kept; a new day loads a new puzzle.
        if ((_currentSpec as? GameSpec.Daily)?.epochDay == day && !uiState.value.isWon) return
        launchLoad { loadSpec(GameSpec.Daily(day)) }
    }

    fun startZen(difficulty: ZenDifficulty) {
        if ((_currentSpec as? GameSpec.Zen)?.difficulty == difficulty && !uiState.value.isWon) return
        // Each new Zen game uses a fresh random seed.
        launchLoad { loadSpec(GameSpec.Zen(difficulty, Random.nextLong())) }
    }

    /** From the win screen: Classic advances a level, Daily stays put, Zen remixes. */
    fun winPrimaryAction() {
        when (val spec = currentSpec) {
            is GameSpec.Classic -> launchLoad { loadSpec(GameSpec.Classic(spec.level + 1)) }
            is GameSpec.Zen -> launchLoad {
                loadSpec(GameSpec.Zen(spec.difficulty, Random.nextLong()))
            }
            else -> Unit
        }
    }

    fun restartLevel() {
        val lvl = level ?: return
        hintJob?.cancel()
        draggedNode = null
        nodePositions.clear()
        nodePositions.addAll(lvl.startPositions)
        // With no detector, positions are reset while crossings and the timer are left as they
        // were.
        val det = detector ?: return
        val c = det.recomputeAll(nodePositions)
        crossingEdges.value = det.crossingEdgeIndices()
        // Restart keeps the mode, level and streak but restores three hints and clears moves, time
        // and the win flag.
        _uiState.update { it.copy(crossings = c, hintsRemaining = 3, moves = 0, elapsedSeconds = 0, isWon = false) }
        startTimer()
    }

    // ---- loading -----------------------------------------------------------

    /** Each load cancels the one before it, so the game chosen last is the one shown. */
    private fun launchLoad(load: suspend () -> Unit) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch { load() }
    }

    private suspend fun loadSpec(spec: GameSpec) {
        // Cancelling the hint and timer before the suspend point stops an old animation or tick
        // from writing into the level that is about to replace it.
        hintJob?.cancel(); timerJob?.cancel(); draggedNode = null
        _uiState.update { it.copy(isWon = false, isLoading = true) }
        // Keep generation off the main thread.
        val generated = withContext(Dispatchers.Default) {
            when (spec) {
                is GameSpec.Classic -> LevelGenerator.generate(spec.level)
                is GameSpec.Daily -> {
                    // Daily size cycles every five days: nodeCount is 14, 17, 20, 23, 26 for cycle
                    // 0..4, and the seed depends only on the day.
                    val cycle = (spec.epochDay % 5).toInt()
                    LevelGenerator.generateCustom(
                        seed = LevelGenerator.seedForDaily(spec.epochDay),
                        nodeCount = 14 + cycle * 3,
                        keepFraction = 0.75,
                    )
                }
                is GameSpec.Zen -> {
                    // The node count comes from the spec's seed, so the same Zen spec always
                    // rebuilds the same level.
                    val rnd = Random(spec.seed)
                    // nextInt's upper bound is exclusive, so the +1 lets maxNodes itself be
                    // picked.
                    val n = rnd.nextInt(spec.difficulty.minNodes, spec.difficulty.maxNodes + 1)
                    LevelGenerator.generateCustom(spec.seed, n, spec.difficulty.keepFraction)
                }
            }
        }
        // The detector and its first count are built before any public state changes, so the board
        // never shows new positions checked against old edges.
        val det = CrossingDetector(generated.edges)
        val c = det.recomputeAll(generated.startPositions)

        level = generated
        _currentSpec = spec
        detector = det
        nodePositions.clear(); nodePositions.addAll(generated.startPositions)
        crossingEdges.value = det.crossingEdgeIndices()
        // The whole state is replaced rather than copied, so moves, elapsed time and streak from
        // the previous game reset to their defaults.
        _uiState.value = GameUiState(
            mode = spec.mode,
            levelNumber = (spec as? GameSpec.Classic)?.level ?: 0,
            zenDifficulty = (spec as? GameSpec.Zen)?.difficulty,
            crossings = c,
            totalEdges = generated.edges.size,
            hintsRemaining = 3,
            isWon = false,
            isLoading = false,
        )
        startTimer()
    }

    private fun startTimer() {
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            while (isActive) {
                delay(1_000)
                val s = _uiState.value
                // Ticks are skipped while won or loading, so the timer stops advancing without the
                // job being cancelled.
                if (!s.isWon && !s.isLoading) _uiState.update { it.copy(elapsedSeconds = it.elapsedSeconds + 1) }
            }
        }
    }

    // ---- input --------------------------------------------------------------

    /**
     * Begin dragging the node under the press point. [radiusX] /
     * [radiusY] are the node's hit-radius in normalized nx/ny space (the board
     * scales x by width and y by height, so the hit target is an *ellipse* in
     * normalized coords, not a circle).
     */
    fun onDragStart(pos: Vec2, radiusX: Double, radiusY: Double) {
        if (uiState.value.isWon || uiState.value.isLoading) return
        hintJob?.cancel()
        // Pick the node whose center is nearest the press. A press that misses
        // every node by more than the radius is ignored (so you can't grab the
        // empty board and drag).
        var best = -1
        // Starting at 1.0 means a node is picked only when the press is inside its hit ellipse;
        // with radiusX 0.05 and the press 0.03 away in x only, d is 0.36.
        var bestD = 1.0  // normalized: 1.0 == the edge of the hit ellipse
        for (i in nodePositions.indices) {
            val dx = (nodePositions[i].x - pos.x) / radiusX
            val dy = (nodePositions[i].y - pos.y) / radiusY
            val d = dx * dx + dy * dy
            // On a tie the lower index keeps the grab, because the comparison is strict.
            if (d <= 1.0 && d < bestD) { bestD = d; best = i }
        }
        if (best >= 0) {
            draggedNode = best
            _events.tryEmit(GameEvent.Grab)
        }
    }

    fun onDrag(delta: Vec2) {
        val v = draggedNode ?: return
        val p = nodePositions[v]
        // Clamping to 0.03..0.97 keeps the dragged node off the board's outer edge.
        val nx = (p.x + delta.x).coerceIn(0.03, 0.97)
        val ny = (p.y + delta.y).coerceIn(0.03, 0.97)
        nodePositions[v] = Vec2(nx, ny)
        refreshCrossingsForNode(v)
    }

    fun onDragEnd() {
        if (draggedNode == null) return
        draggedNode = null
        // Count only completed drags as moves, not drag-starts.
        _uiState.update { it.copy(moves = it.moves + 1) }
        // Drop is emitted before checkWin, so a final drop that wins yields Drop and then Win.
        if (!uiState.value.isWon) _events.tryEmit(GameEvent.Drop)
        checkWin()
    }

    // ---- hint -----------------------------------------------------------------

    /**
     * Animate the worst offender toward its solved position. The move runs
     * through the normal render path, so crossings update as it travels.
     */
    fun useHint() {
        val s = uiState.value
        if (s.hintsRemaining <= 0 || s.isWon || s.isLoading) return
        val lvl = level ?: return
        val det = detector ?: return
        // Only one hint animation runs at a time; a press during one is ignored without spending a
        // hint.
        if (hintJob?.isActive == true) return

        // Worst offender = involved in a crossing (any node if none is), with
        // the largest displacement from its solved position.
        val candidates = det.nodesInvolvedInCrossings().ifEmpty { nodePositions.indices.toSet() }
        val v = candidates.maxByOrNull { nodePositions[it].dist(lvl.solvedPositions[it]) } ?: return

        // The hint is charged before the animation starts, so a drag that cancels it still uses it
        // up.
        _uiState.update { it.copy(hintsRemaining = it.hintsRemaining - 1) }
        val from = nodePositions[v]
        val to = lvl.solvedPositions[v]
        hintJob = viewModelScope.launch {
            val durationMs = 600L
            val start = System.nanoTime()
            while (true) {
                // Progress comes from wall-clock time rather than frame count, so a late frame
                // skips ahead and the move still ends near 600 ms.
                val elapsed = (System.nanoTime() - start) / 1_000_000
                val rawProgress = (elapsed.toFloat() / durationMs).coerceAtMost(1f)
                val eased = FastOutSlowInEasing.transform(rawProgress).toDouble()
                nodePositions[v] = Vec2(
                    from.x + (to.x - from.x) * eased,
                    from.y + (to.y - from.y) * eased,
                )
                refreshCrossingsForNode(v)
                // The loop breaks only after the frame at progress 1 is written, so the node lands
                // exactly on its solved position.
                if (rawProgress >= 1f) break
                delay(12)
            }
            // A final check covers the case where the node's last step leaves the count unchanged
            // at zero.
            checkWin()
        }
    }

    // ---- verdict ----------------------------------------------------------------

    /** Incrementally re-test after [node] moved; only publish when the count changes. */
    private fun refreshCrossingsForNode(node: Int) {
        val det = detector ?: return
        val count = det.updateForNode(node, nodePositions)
        // Crossing edges are republished on every refresh, so a drag that swaps one crossing for
        // another at the same count moves the highlight too.
        crossingEdges.value = det.crossingEdgeIndices()
        if (count != uiState.value.crossings) {
            _uiState.update { it.copy(crossings = count) }
        }
        // Checked on every refresh, so reaching zero mid-drag wins at once; checkWin then counts the
        // drag as a move and clears draggedNode, which makes the later onDragEnd return early.
        if (count == 0) checkWin()
    }

    private fun checkWin() {
        val det = detector ?: return
        if (det.crossingCount != 0) return
        // The isWon guard keeps the win event and the stats update from firing twice when the hint
        // and a refresh both reach zero.
        if (uiState.value.isWon || uiState.value.isLoading) return
        hintJob?.cancel(); timerJob?.cancel()
        if (draggedNode != null) _uiState.update { it.copy(moves = it.moves + 1) }
        draggedNode = null
        _uiState.update { it.copy(crossings = 0, isWon = true) }
        _events.tryEmit(GameEvent.Win)
        onSolved()
    }

    private fun onSolved() {
        val spec = currentSpec ?: return
        viewModelScope.launch {
            // Runs on viewModelScope, so the saved progress may still be in flight when a
            // next-level load reads currentLevel.
            settings.incrementTotalSolved()
            when (spec) {
                is GameSpec.Classic -> settings.setCurrentLevel(spec.level + 1)
                is GameSpec.Daily -> {
                    val streak = settings.recordDailyDone(spec.epochDay)
                    _uiState.update { it.copy(dailyStreak = streak) }
                }
                is GameSpec.Zen -> Unit
            }
        }
    }
}
