/*
 * Picks the computer's move. getCommand lists the legal root moves and replays the game history to
 * collect the hash key of every earlier position. It then deepens a search one ply at a time,
 * moving each better root move to the front. search recurses as negamax with alpha-beta cutoffs,
 * scores repetitions and the fifty-move rule as 0, and hands the horizon to quiesce, which plays
 * out captures on top of evaluate. pos, keys, keyCount, nodes and startTime are reset on each
 * call, while killers carry over; tick throws StopSearch once maxTime runs out.
 */
package dalrotix.engine;

import java.util.List;
import java.util.Random;

/**
 * The engine: alpha-beta search with iterative deepening, a capture search at the leaves and an
 * evaluation of material and piece placement. In random mode it plays any legal move.
 */
public class ComputerPlayer implements Player {
    /**
     * A mate at ply n scores -MATE + n, so any score larger in size than MATE - MAX_PLY is a mate,
     * and -MATE - 1 lies below every real score.
     */
    private static final int MATE = 100000;
    private static final int MAX_PLY = 64;
    /** Piece values by kind, WKING..WPAWN. */
    private static final int[] VALUE = {0, 0, 900, 500, 330, 320, 100};

    /**
     * volatile, so limits set from one thread are seen by the thread that searches.
     */
    private volatile int minTime = 1000;
    private volatile int maxTime = 1000;
    private volatile boolean randomMode;
    private final Random random = new Random();

    private Position pos;
    private long startTime;
    private long nodes;
    /** Keys of the positions before the current one, from the game's start on. */
    private long[] keys;
    /**
     * Top of the keys stack: search pushes its position before recursing and pops it afterwards.
     */
    private int keyCount;
    /** Per ply the last quiet move that cut the search off. */
    private final Move[] killers = new Move[MAX_PLY + 1];

    /** Thrown from deep in the search when time is up or another thread stopped it. */
    private static class StopSearch extends RuntimeException {
    }

    @Override
    public void timeLimit(int minTimeLimit, int maxTimeLimit, boolean randomMode) {
        minTime = minTimeLimit;
        maxTime = maxTimeLimit;
        this.randomMode = randomMode;
    }

    @Override
    public boolean isHumanPlayer() {
        return false;
    }

    @Override
    public boolean isRemotePlayer() {
        return false;
    }

    /** The move to play in UCI form, or "" without a legal move. */
    @Override
    public String getCommand(Position position, boolean drawOffer, TwoReturnValues<Position, List<Move>> history) {
        startTime = System.currentTimeMillis();
        MoveGen.MoveList root = MoveGen.legalMoves(position);
        if (root.size == 0)
            return "";
        if (randomMode)
            return TextIO.moveToUCIString(root.m[random.nextInt(root.size)]);
        // Room for every position in the history, one per search ply, and the root.
        keys = new long[history.second.size() + MAX_PLY + 1];
        keyCount = 0;
        Position p = new Position(history.first);
        for (Move m : history.second) {
            keys[keyCount++] = p.hashKey();
            p.makeMove(m, new UndoInfo());
        }
        pos = new Position(position);
        nodes = 0;
        // The root moves are ordered once; later depths reuse the order the root loop leaves, and
        // root.m[0] is the fallback move.
        order(root, 0);
        Move best = root.m[0];
        keys[keyCount++] = pos.hashKey();
        UndoInfo ui = new UndoInfo();
        try {
            // With a single legal move, no search is run.
            for (int depth = 1; depth <= MAX_PLY && root.size > 1; depth++) {
                int alpha = -MATE - 1;
                for (int i = 0; i < root.size; i++) {
                    Move m = root.m[i];
                    pos.makeMove(m, ui);
                    int score = -search(depth - 1, -MATE - 1, -alpha, 1);
                    pos.unMakeMove(m, ui);
                    if (score > alpha) {
                        alpha = score;
                        best = m;
                        // Shifts moves 0..i-1 down one place and puts m first; e.g. an improvement
                        // at i = 3 gives m, old 0, 1, 2, so the next depth searches m first.
                        System.arraycopy(root.m, 0, root.m, 1, i);
                        root.m[0] = m;
                    }
                }
                // Stops on a found mate, or when more than half of minTime has passed, before a
                // deeper iteration starts.
                if (Math.abs(alpha) > MATE - MAX_PLY || System.currentTimeMillis() - startTime > minTime / 2)
                    break;
            }
        } catch (StopSearch e) {
            // best holds the best move found so far
        }
        // After StopSearch, pos may still hold moves made during the search; the next call
        // rebuilds it from its argument and resets keyCount.
        return TextIO.moveToUCIString(best);
    }

    private int search(int depth, int alpha, int beta, int ply) {
        tick();
        long key = pos.hashKey();
        // Only the last halfMoveClock positions can equal this one, because a capture or pawn move
        // makes earlier ones unreachable; a single repeat already scores as a draw.
        for (int i = keyCount - 1; i >= Math.max(0, keyCount - pos.halfMoveClock); i--)
            if (keys[i] == key)
                return 0;
        if (pos.halfMoveClock >= 100)
            return 0;
        boolean check = MoveGen.inCheck(pos);
        // In check the depth grows by one, so the horizon does not fall on a check.
        if (check)
            depth++;
        if (depth <= 0 || ply >= MAX_PLY)
            return quiesce(alpha, beta);
        MoveGen.MoveList list = new MoveGen().pseudoLegalMoves(pos);
        order(list, ply);
        keys[keyCount++] = key;
        UndoInfo ui = new UndoInfo();
        boolean anyLegal = false;
        for (int i = 0; i < list.size && alpha < beta; i++) {
            Move m = list.m[i];
            if (!MoveGen.isLegal(pos, m, ui))
                continue;
            anyLegal = true;
            // Read before makeMove overwrites the target square; an en passant capture counts as
            // quiet here.
            boolean quiet = pos.squares[m.to] == Piece.EMPTY;
            pos.makeMove(m, ui);
            int score = -search(depth - 1, -beta, -alpha, ply + 1);
            pos.unMakeMove(m, ui);
            if (score > alpha) {
                alpha = score;
                // A quiet move that lifts alpha to beta becomes this ply's killer.
                if (alpha >= beta && quiet)
                    killers[ply] = m;
            }
        }
        keyCount--;
        if (!anyLegal)
            return check ? -MATE + ply : 0;
        return alpha;
    }

    /** Searches captures and queen promotions only, letting the side to move stand pat. */
    private int quiesce(int alpha, int beta) {
        tick();
        int standPat = evaluate();
        if (standPat > alpha)
            alpha = standPat;
        MoveGen.MoveList list = new MoveGen().pseudoLegalMoves(pos);
        // killers[MAX_PLY] is never set, because search hands ply MAX_PLY to quiesce first, so
        // only promotions and captures get ordered here.
        order(list, MAX_PLY);
        UndoInfo ui = new UndoInfo();
        for (int i = 0; i < list.size && alpha < beta; i++) {
            Move m = list.m[i];
            // Skips under-promotions and non-promoting moves to an empty square, so queen
            // promotions are tried even without a capture, and en passant is not tried.
            if (m.promoteTo != Piece.EMPTY ? Piece.kind(m.promoteTo) != Piece.WQUEEN : pos.squares[m.to] == Piece.EMPTY)
                continue;
            pos.makeMove(m, ui);
            // makeMove has passed the turn; a move that leaves the mover's king attacked is not
            // scored but is still undone.
            if (!MoveGen.attacked(pos, pos.whiteMove ? pos.bKingSq : pos.wKingSq, pos.whiteMove))
                alpha = Math.max(alpha, -quiesce(-beta, -alpha));
            pos.unMakeMove(m, ui);
        }
        return alpha;
    }

    private void tick() {
        // The clock is read only once every 1024 nodes.
        if ((++nodes & 1023) == 0 && System.currentTimeMillis() - startTime >= maxTime)
            throw new StopSearch();
    }

    /** Sorts promotions and captures (most valuable victim, least valuable attacker) first, then the killer move. */
    private void order(MoveGen.MoveList list, int ply) {
        int[] score = new int[list.size];
        for (int i = 0; i < list.size; i++) {
            Move m = list.m[i];
            int victim = pos.squares[m.to];
            // Piece.kind(EMPTY) is 0 and VALUE[0] is 0, so a non-promotion starts at 0 and a queen
            // promotion at 9000.
            score[i] = VALUE[Piece.kind(m.promoteTo)] * 10;
            // E.g. pawn takes queen scores 10000 + 9000 - 10 = 18990, and queen takes pawn 10000 +
            // 1000 - 90 = 10910.
            if (victim != Piece.EMPTY)
                score[i] += 10000 + VALUE[Piece.kind(victim)] * 10 - VALUE[Piece.kind(pos.squares[m.from])] / 10;
            else if (m.sameAs(killers[ply]))
                score[i] += 5000;
        }
        // An insertion sort, descending and stable, so equal scores keep the order in which they
        // were generated.
        for (int i = 1; i < list.size; i++) {
            Move m = list.m[i];
            int s = score[i], j = i;
            for (; j > 0 && score[j - 1] < s; j--) {
                score[j] = score[j - 1];
                list.m[j] = list.m[j - 1];
            }
            score[j] = s;
            list.m[j] = m;
        }
    }

    /** Score for the side to move: material, pawns forward, pieces central, king safe (or central once the queens are gone). */
    private int evaluate() {
        if (Game.noMatingMaterial(pos))
            return 0;
        int score = 0, pieceMaterial = 0;
        for (int sq = 0; sq < 64; sq++) {
            int p = pos.squares[sq];
            int kind = Piece.kind(p);
            if (p == Piece.EMPTY || kind == Piece.WKING)
                continue;
            boolean white = Piece.isWhite(p);
            // Ranks count from each side's own back rank; offCentre runs from 2 on the four centre
            // squares to 14 in a corner.
            int rank = white ? sq >> 3 : 7 - (sq >> 3), file = sq & 7;
            int offCentre = Math.abs(2 * file - 7) + Math.abs(2 * rank - 7);
            int v = VALUE[kind];
            // E.g. a white pawn on e4, at rank 3 and file 4, is worth 100 + 18 + 15 = 133.
            if (kind == Piece.WPAWN)
                v += 2 * rank * rank + (file == 3 || file == 4 ? 5 * rank : 0);
            else if (kind == Piece.WKNIGHT || kind == Piece.WBISHOP)
                v -= 3 * offCentre + (rank == 0 ? 10 : 0);
            else if (kind == Piece.WROOK && rank == 6)
                v += 20;
            // Counts both sides' pieces other than pawns and kings; the start position has 6400.
            pieceMaterial += kind == Piece.WPAWN ? 0 : VALUE[kind];
            score += white ? v : -v;
        }
        score += kingScore(pos.wKingSq, true, pieceMaterial) - kingScore(pos.bKingSq, false, pieceMaterial);
        return pos.whiteMove ? score : -score;
    }

    private static int kingScore(int sq, boolean white, int pieceMaterial) {
        int rank = white ? sq >> 3 : 7 - (sq >> 3), file = sq & 7;
        // Below 2600 the king is pulled toward the centre at -6 per offCentre step; e.g. a rook,
        // bishop and knight on each side make 2300.
        if (pieceMaterial < 2600)
            return -6 * (Math.abs(2 * file - 7) + Math.abs(2 * rank - 7));
        // Otherwise the king loses 30 per rank off its back rank; on the back rank it gets +30 on
        // files a-c or g-h and 0 on d-f.
        return rank > 0 ? -30 * rank : (file <= 2 || file >= 6 ? 30 : 0);
    }
}
