/*
 * Draws an Android chessboard view as a 9×9 grid: an 8×8 board, a column of rank labels on the
 * left, a row of file labels along the bottom, and a flip button in the bottom-left corner. Square
 * indices from a Position are mapped to screen cells through column(), row() and index(), which
 * take the inverted flag into account. Highlights for the last move, the selection, the possible
 * destinations and a king in check are kept as square indices and resolved to cells at draw time.
 * Taps are turned back into square indices and passed to a ChessBoardListener, while the
 * BoardInterface callbacks update the board's state and animate moves.
 */
package com.tortaria.chess.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.tortaria.chess.R;
import com.tortaria.chess.controller.BoardInterface;

import dalrotix.engine.Move;
import dalrotix.engine.MoveGen;
import dalrotix.engine.Position;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChessBoard extends View implements BoardInterface {
    private static final String TAG = ChessBoard.class.getName();

    /**
     * Checker pattern laid out in screen order and read through index(i, j): 0 picks the dark
     * drawable and 1 the light one, so the top-left cell is light.
     */
    private static final int[] backgroundRes = {
            1, 0, 1, 0, 1, 0, 1, 0,
            0, 1, 0, 1, 0, 1, 0, 1,
            1, 0, 1, 0, 1, 0, 1, 0,
            0, 1, 0, 1, 0, 1, 0, 1,
            1, 0, 1, 0, 1, 0, 1, 0,
            0, 1, 0, 1, 0, 1, 0, 1,
            1, 0, 1, 0, 1, 0, 1, 0,
            0, 1, 0, 1, 0, 1, 0, 1,
    };

    /**
     * Holds the layout Rect and the drawables for one cell, plus the view that owns it, so that
     * board cells can ask that view which highlights apply to them while drawing.
     */
    public class ChessBoardCellDefinition {
        private final ChessBoard chessBoard;
        private final Rect position;
        private final Drawable background;
        private final Drawable recentMove;
        private final Drawable selection;
        private final Drawable check;
        private final Drawable possibleMoves;

        public ChessBoardCellDefinition(ChessBoard chessBoard, Rect position, Drawable background, Drawable recentMove, Drawable selection, Drawable check, Drawable possibleMoves) {
            this.chessBoard = chessBoard;
            this.position = position;
            this.background = background;
            this.recentMove = recentMove;
            this.selection = selection;
            this.check = check;
            this.possibleMoves = possibleMoves;
        }

        public ChessBoard parent() {
            return this.chessBoard;
        }

        public Rect position() {
            return this.position;
        }

        public Drawable background() {
            return this.background;
        }

        public Drawable recentMove() {
            return recentMove;
        }

        public Drawable selection() {
            return selection;
        }

        public Drawable check() {
            return check;
        }

        public Drawable possibleMoves() {
            return possibleMoves;
        }
    }

    /**
     * Label cell with no highlight drawables. Its background is passed as null by initBoard, so
     * only the text is drawn.
     */
    public class TextChessBoardCellDefinition extends ChessBoardCellDefinition {
        private final String text;
        private final Paint textPaint;

        public TextChessBoardCellDefinition(ChessBoard chessBoard, Rect position, Drawable background, String text, Paint textPaint) {
            super(chessBoard, position, background, null, null, null, null);
            this.text = text;
            this.textPaint = textPaint;
        }

        public String text() {
            return this.text;
        }

        public Paint textPaint() {
            return this.textPaint;
        }
    }

    /**
     * Base drawable cell, which paints its background into its definition's Rect when that
     * background is not null. Piece cells use this drawing unchanged.
     */
    public static class ChessBoardCell<T extends ChessBoardCellDefinition> {

        private final T definition;

        public T getDefinition() {
            return definition;
        }

        public ChessBoardCell(T definition) {
            this.definition = definition;
        }

        void onDraw(Canvas c) {
            Drawable background = getDefinition().background();

            if (background != null) {
                background.setBounds(getDefinition().position());
                background.draw(c);
            }
        }

    }

    public static class ImageCell extends ChessBoardCell<ChessBoardCellDefinition> {

        public ImageCell(ChessBoardCellDefinition definition) {
            super(definition);
        }
    }

    /**
     * Measures its text once, at construction, so that onDraw can centre it vertically without
     * measuring it again.
     */
    public static class TextCell extends ChessBoardCell<TextChessBoardCellDefinition> {
        private Rect textBounds = new Rect();

        public TextCell(TextChessBoardCellDefinition definition) {
            super(definition);
            this.textBounds = new Rect();
            String text = getDefinition().text();
            getDefinition().textPaint().getTextBounds(text, 0, text.length(), textBounds);
        }

        @Override
        public void onDraw(Canvas c) {
            super.onDraw(c);

            String text = getDefinition().text();
            Rect position = getDefinition().position();
            Paint paint = getDefinition().textPaint();
            // With Align.CENTER, x is the middle of the cell, and the baseline is placed half the
            // text height below the cell's middle. For example, top 0, height 100 and text height
            // 40 give a baseline at y = 70.
            c.drawText(text, getDefinition().position().centerX(), position.top + (position.bottom - position.top + textBounds.height()) / 2.0f, paint);
        }
    }

    /**
     * Picks a single background by priority, because each later check replaces the earlier one:
     * base colour, then recent move, then selection, then possible move or chosen destination,
     * then check, which wins.
     */
    public static class BoardCell extends ChessBoardCell<ChessBoardCellDefinition> {

        public BoardCell(ChessBoardCellDefinition definition) {
            super(definition);
        }

        @Override
        void onDraw(Canvas c) {
            Drawable background = getDefinition().background();
            for (ChessBoardCell bc : getDefinition().parent().recentMove()) {
                if (bc == this) {
                    Drawable recentMove = getDefinition().recentMove();
                    if (recentMove != null) {
                        background = recentMove;
                    }
                }
            }
            ChessBoardCell selected = getDefinition().parent().selectedSource();
            if (selected == this) {
                Drawable selection = getDefinition().selection();
                if (selection != null) {
                    background = selection;
                }
            }

            for (ChessBoardCell bc : getDefinition().parent().possibleMoves()) {
                if (bc == this) {
                    Drawable possibleMove = getDefinition().possibleMoves();
                    if (possibleMove != null) {
                        background = possibleMove;
                    }
                }
            }

            ChessBoardCell destination = getDefinition().parent().selectedDestination();
            if (destination == this) {
                Drawable possibleMove = getDefinition().possibleMoves();
                if (possibleMove != null) {
                    background = possibleMove;
                }
            }

            ChessBoardCell checkSquare = getDefinition().parent().checkSquare();
            if (checkSquare == this) {
                Drawable check = getDefinition().check();
                if (check != null) {
                    background = check;
                }
            }

            // Board cells are always built with a non-null base background, so a drawable is
            // always left here even when no highlight matched.
            background.setBounds(getDefinition().position());
            background.draw(c);
        }
    }

    /**
     * Holds the 81 grid cells in the order initBoard adds them: indices 0–63 are the board in
     * screen order (column + row × 8, with row 0 at the top), 64–71 are the rank labels, 72 is the
     * flip button and 73–80 are the file labels.
     */
    private List<ChessBoardCell> boardCells;
    /**
     * Holds the source and destination square indices of the last animated move, or null when
     * there is none.
     */
    private int[] recentMove;

    /**
     * Holds a square index, or -1 when nothing is selected. The same -1 convention applies to
     * destinationSelected and checkSquare.
     */
    private int sourceSelected;
    private int destinationSelected;

    /**
     * Holds the legal moves of the current position, rebuilt by setPosition and read by
     * calculatePossibleMoves.
     */
    private MoveGen.MoveList moveGenList;
    private int[] possibleMoves;

    /**
     * Slides one piece cell by changing its Rect in place. ObjectAnimator finds setX/getX and
     * setY/getY by the property names "x" and "y".
     */
    public static class PieceAnimator implements ValueAnimator.AnimatorUpdateListener {
        private final ChessBoardCell cell;
        private final ChessBoard chessBoard;

        public PieceAnimator(ChessBoardCell cell, ChessBoard chessBoard) {
            this.cell = cell;
            this.chessBoard = chessBoard;
        }

        public void move(int x, int y, Animator.AnimatorListener animatorListener) {
            ObjectAnimator animX = ObjectAnimator.ofInt(this, "x", getX(), x);
            ObjectAnimator animY = ObjectAnimator.ofInt(this, "y", getY(), y);
            // An update listener is added only for an axis that actually changes. A move along a
            // single axis still triggers a redraw on each frame through the other animator.
            if (getX() != x) {
                animX.addUpdateListener(this);
            }
            if (getY() != y) {
                animY.addUpdateListener(this);
            }
            AnimatorSet animSetXY = new AnimatorSet();
            animSetXY.playTogether(animX, animY);
            animSetXY.setDuration(300);
            if (animatorListener != null) {
                animSetXY.addListener(animatorListener);
            }
            animSetXY.setInterpolator(new AccelerateDecelerateInterpolator());
            animSetXY.start();
        }

        /**
         * Moves the Rect horizontally while keeping its width, since changing only left would
         * stretch the piece.
         */
        public void setX(int x) {
            int width = cell.getDefinition().position().width();
            cell.getDefinition().position().left = x;
            cell.getDefinition().position().right = cell.getDefinition().position().left + width;
        }

        public int getX() {
            return cell.getDefinition().position().left;
        }

        public void setY(int y) {
            int height = cell.getDefinition().position().height();
            cell.getDefinition().position().top = y;
            cell.getDefinition().position().bottom = cell.getDefinition().position().top + height;
        }

        public int getY() {
            return cell.getDefinition().position().top;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            // postInvalidate asks for a redraw of the whole view on each animation frame, so the
            // piece is drawn at its new Rect.
            chessBoard.postInvalidate();
        }
    }

    /**
     * Holds twelve piece images: a square value p draws entry p - 1, so values 1–6 use the white
     * images and 7–12 use the black ones.
     */
    private Drawable[] pieceDrawables;
    /**
     * Maps each occupied square index to its piece cell, which lets onMove find the piece to
     * animate by its source square.
     */
    private Map<Integer, ChessBoardCell> pieceCells;

    private Position lastPos;

    private boolean isInverted = false;

    private int checkSquare;

    private ChessBoardListener chessBoardListener;

    public void setChessBoardListener(ChessBoardListener chessBoardListener) {
        this.chessBoardListener = chessBoardListener;
    }

    public ChessBoard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChessBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChessBoard(Context context) {
        super(context);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        init();

        if (lastPos != null) {
            setPosition(lastPos, isInverted);
        }
    }

    /**
     * Each cell is width/9 by height/9, and integer division leaves any remainder unused at the
     * right and bottom edges. Board cells are shifted one column to the right to make room for the
     * rank labels, and the bottom row holds the file labels.
     */
    private void initBoard(boolean isInverted) {
        boardCells = new ArrayList<ChessBoardCell>(9 * 9);

        int cw = getWidth() / 9;
        int ch = getHeight() / 9;

        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(cw / 2.0f);
        textPaint.setTextAlign(Paint.Align.CENTER);

        Drawable dark = ContextCompat.getDrawable(getContext(), R.drawable.background_cell_dark);
        Drawable light = ContextCompat.getDrawable(getContext(), R.drawable.background_cell_light);
        Drawable cellSelected = ContextCompat.getDrawable(getContext(), R.drawable.background_cell_selected);
        Drawable checkSquare = ContextCompat.getDrawable(getContext(), R.drawable.background_cell_check);
        Drawable largeDot = ContextCompat.getDrawable(getContext(), R.drawable.background_cell_highlighted);
        Drawable threeCornersTriangle = ContextCompat.getDrawable(getContext(), R.drawable.background_cell_recent);

        Drawable flipBoard = ContextCompat.getDrawable(getContext(), R.drawable.ic_flip_board);

        for (int j = 0; j < 8; j++) {
            for (int i = 0; i < 8; i++) {
                Rect r = new Rect(cw * (i + 1), ch * j, cw * (i + 2), ch * (j + 1));
                Drawable background = backgroundRes[index(i, j)] == 0 ? dark : light;
                boardCells.add(new BoardCell(new ChessBoardCellDefinition(this, r, background, threeCornersTriangle, cellSelected, checkSquare, largeDot)));
            }
        }
        for (int i = 0; i < 8; i++) {
            Rect r = new Rect(0, ch * i, cw, ch * (i + 1));
            // When the board is not inverted, the top label reads 8 and the bottom one reads 1.
            // When it is inverted, the order is reversed.
            String text = String.format("%d", isInverted ? i + 1 : 8 - i);
            boardCells.add(new TextCell(new TextChessBoardCellDefinition(this, r, null, text, textPaint)));
        }

        boardCells.add(new ImageCell(new ChessBoardCellDefinition(this, new Rect(0, ch * 8, cw, ch * 9), flipBoard, null, null, null, null)));

        for (int i = 0; i < 8; i++) {
            Rect r = new Rect(cw * (i + 1), ch * 8, cw * (i + 2), ch * 9);
            String text = String.valueOf((char) (isInverted ? 'h' - i : 'a' + i));
            boardCells.add(new TextCell(new TextChessBoardCellDefinition(this, r, null, text, textPaint)));
        }
    }

    /**
     * Rebuilds the grid so that the labels follow the new orientation, then places the pieces
     * again. The highlights are stored as square indices, so they move with the board by
     * themselves.
     */
    public void invertPosition(boolean isInverted) {
        this.isInverted = isInverted;
        initBoard(isInverted);

        if (lastPos != null) {
            setPosition(lastPos, this.isInverted);
            invalidate();
        }
    }

    private void init() {
        reset();

        Log.d(TAG, "Init Size : " + getWidth() + "/" + getHeight());
        initBoard(isInverted);
        pieceDrawables = new Drawable[]{
                ContextCompat.getDrawable(getContext(), R.drawable.white6),
                ContextCompat.getDrawable(getContext(), R.drawable.white5),
                ContextCompat.getDrawable(getContext(), R.drawable.white4),
                ContextCompat.getDrawable(getContext(), R.drawable.white3),
                ContextCompat.getDrawable(getContext(), R.drawable.white2),
                ContextCompat.getDrawable(getContext(), R.drawable.white1),
                ContextCompat.getDrawable(getContext(), R.drawable.black6),
                ContextCompat.getDrawable(getContext(), R.drawable.black5),
                ContextCompat.getDrawable(getContext(), R.drawable.black4),
                ContextCompat.getDrawable(getContext(), R.drawable.black3),
                ContextCompat.getDrawable(getContext(), R.drawable.black2),
                ContextCompat.getDrawable(getContext(), R.drawable.black1),
        };
    }

    /**
     * Clears every highlight to its empty state (-1 or null), but leaves the position, the pieces
     * and the move list untouched.
     */
    public void reset() {
        recentMove = null;
        sourceSelected = -1;
        destinationSelected = -1;
        checkSquare = -1;

        possibleMoves = null;
    }

    /**
     * Creates a new piece cell for each square with a value greater than 0. It then records the
     * king square of the side to move when that side is in check, and generates the legal moves by
     * building the pseudo-legal list and filtering it in place.
     */
    private void setPosition(Position pos, boolean isInverted) {
        lastPos = pos;

        int cw = getWidth() / 9;
        int ch = getHeight() / 9;

        pieceCells = new HashMap<>();
        for (int i = 0; i < lastPos.squares.length; ++i) {
            int piece = lastPos.squares[i];
            if (piece > 0) {
                // With the board not inverted, square index s goes to screen column s % 8 and
                // screen row 7 − s / 8. For example, square 12 goes to column 4, row 6, and is
                // drawn from x = cw × 5.
                int row = row(i, isInverted);
                int col = column(i, isInverted);
                Rect r = new Rect(cw * (col + 1), ch * row, cw * (col + 2), ch * (row + 1));
                pieceCells.put(i, new ImageCell(new ChessBoardCellDefinition(this, r, pieceDrawables[piece - 1], null, null, null, null)));
            }
        }

        boolean inCheck = MoveGen.inCheck(pos);
        boolean whiteToMove = pos.whiteMove;
        checkSquare = !inCheck ? -1 : (whiteToMove) ? pos.wKingSq : pos.bKingSq;

        MoveGen moveGen = new MoveGen();
        moveGenList = moveGen.pseudoLegalMoves(pos);
        MoveGen.removeIllegal(pos, moveGenList);
    }

    /**
     * Draws the board and label cells first and the pieces after them, so that pieces appear above
     * the highlights. The early returns cover the time before the first onSizeChanged has built
     * the cells.
     */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();

        if (boardCells == null) {
            canvas.restore();
            return;
        }

        for (ChessBoardCell bc : boardCells) {
            bc.onDraw(canvas);
        }

        if (pieceCells == null) {
            canvas.restore();
            return;
        }

        for (ChessBoardCell bc : pieceCells.values()) {
            bc.onDraw(canvas);
        }

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int value = Math.min(parentWidth, parentHeight);

        this.setMeasuredDimension(value, value);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only when the finger lifts. Returning true for every event keeps the view receiving
        // the rest of the gesture, including ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // For example, with a width of 900 a tap at x = 150 gives screenCol 1.
            int screenCol = (int) (9f * event.getX() / getWidth());
            int screenRow = (int) (9f * event.getY() / getWidth());
            // the bottom-left corner cell flips the board
            if(screenCol == 0 && screenRow == 8) {
                invertPosition(!isInverted);
                return true;
            }
            // the rank labels in the first column select no square
            if (screenCol == 0) {
                return true;
            }
            float cellWidth = getWidth() / 9;

            float boardWidth = getWidth() - cellWidth;
            // The position is measured from the left edge of the board area and scaled to eight
            // squares. For example, with width 900 (cellWidth 100), x = 450 and y = 250 give
            // column 3 and screen row 2, so row 5 and index 43 when the board is not inverted.
            float ptWidthPercent = (event.getX() - cellWidth) / boardWidth;
            float ptHeightPercent = event.getY() / boardWidth;

            int col = isInverted ? 7 - (int) (8f * ptWidthPercent) : (int) (8f * ptWidthPercent);
            int row = isInverted ? (int) (8f * ptHeightPercent) : 7 - (int) (8f * ptHeightPercent);
            int index = index(col, row);

            // Taps on the file-label row give row −1, or 8 when inverted, which makes the index
            // fall outside 0–63, so the listener is not called.
            if (chessBoardListener != null && index >= 0 && index < 8 * 8) {
                chessBoardListener.onCellSelected(col, row, index);
            }
        }
        return true;
    }

    /**
     * Together with row, this maps a square index to its screen column. index(column, row) then
     * gives the matching cell in boardCells.
     */
    private int column(int index, boolean isInverted) {
        return isInverted ? 7 - (index % 8) : index % 8;
    }

    private int row(int index, boolean isInverted) {
        return isInverted ? index / 8 : 7 - (index / 8);
    }

    /**
     * The index is only used after the -1 check, so the out-of-range value computed for -1 is
     * never passed to boardCells.get.
     */
    private ChessBoardCell selectedSource() {
        int col = column(sourceSelected, isInverted);
        int row = row(sourceSelected, isInverted);
        int index = index(col, row);
        return sourceSelected == -1 ? null : boardCells.get(index);
    }

    private ChessBoardCell selectedDestination() {
        int col = column(destinationSelected, isInverted);
        int row = row(destinationSelected, isInverted);
        int index = index(col, row);
        return destinationSelected == -1 ? null : boardCells.get(index);
    }


    private ChessBoardCell checkSquare() {
        int col = column(checkSquare, isInverted);
        int row = row(checkSquare, isInverted);
        int index = index(col, row);
        return checkSquare == -1 ? null : boardCells.get(index);
    }

    /**
     * Turns square indices into their board cells for the current orientation. Null gives an empty
     * array, so the highlight loops in BoardCell simply find no match.
     */
    private ChessBoardCell[] fromIntArray(int[] array) {
        if (array == null) {
            return new ChessBoardCell[0];
        }
        ChessBoardCell[] cells = new ChessBoardCell[array.length];
        for (int i = 0; i < array.length; ++i) {
            int col = column(array[i], isInverted);
            int row = row(array[i], isInverted);
            int index = index(col, row);
            cells[i] = boardCells.get(index);
        }

        return cells;
    }

    private ChessBoardCell[] recentMove() {
        return fromIntArray(recentMove);
    }


    private ChessBoardCell[] possibleMoves() {
        return fromIntArray(possibleMoves);
    }

    private int index(int column, int row) {
        return column + row * 8;
    }

    @Override
    public void onPosition(Position position) {
        sourceSelected = -1;
        destinationSelected = -1;
        possibleMoves = null;
        setPosition(position, isInverted);
        invalidate();
    }

    @Override
    public void onSourceSelection(int sourceSelected) {
        this.sourceSelected = sourceSelected;

        calculatePossibleMoves(sourceSelected);

        invalidate();
    }

    /**
     * Collects the destination of every legal move that starts at the selected square. It needs
     * setPosition to have filled moveGenList first. A destination shared by several moves is
     * stored once per move, which only highlights the same cell more than once.
     */
    private void calculatePossibleMoves(int sourceSelected) {
        List<Integer> tmp = new ArrayList<>();
        for (int i = 0; i < moveGenList.size; ++i) {
            Move move = moveGenList.m[i];
            if (move.from == sourceSelected && move.to != sourceSelected) {
                tmp.add(move.to);
            }
        }
        possibleMoves = new int[tmp.size()];
        for (int i = 0; i < tmp.size(); ++i) {
            possibleMoves[i] = tmp.get(i);
        }
    }

    @Override
    public void onDestinationSelection(int destinationSelected) {
        this.destinationSelected = destinationSelected;

        invalidate();
    }

    /**
     * Animates the piece at the source square to the pixel origin of the destination cell, using
     * the same formula as setPosition, and marks both squares as the recent move. The keys of
     * pieceCells are not changed here.
     */
    @Override
    public void onMove(int source, int destination) {
        ChessBoardCell sourceCell = pieceCells.get(source);
        int cw = getWidth() / 9;
        int ch = getHeight() / 9;

        int col = column(destination, isInverted);
        int row = row(destination, isInverted);

        int x = cw * (col + 1);
        int y = ch * row;

        recentMove = new int[]{source, destination};

        new PieceAnimator(sourceCell, this).move(x, y, null);
    }

    /**
     * Receives the tapped square as board column, board row and square index (column + row × 8),
     * already corrected for the board's orientation.
     */
    public interface ChessBoardListener {
        void onCellSelected(int col, int row, int index);
    }
}
