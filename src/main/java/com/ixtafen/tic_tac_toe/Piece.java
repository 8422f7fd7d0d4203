/*
 * Holds the content of a board cell as two flags, so colour tests can leave out empty cells even
 * though EMPTY carries the black flag.
 */
package com.ixtafen.tic_tac_toe;

public enum Piece {
    EMPTY(true, true), BLACK(false, true), WHITE(false, false);

    private boolean empty;
    private boolean black;

    Piece(boolean empty, boolean black) {
        this.empty = empty;
        this.black = black;
    }

    public boolean isBlack() {
        return black && !empty;
    }

    public boolean isEmpty() {
        return empty;
    }

    public boolean isWhite() {
        return !black && !empty;
    }

    /**
     * Only a stone of the other colour counts; EMPTY is neither own nor opposite.
     */
    public boolean isOpposite(boolean black) {
        return !empty && this.black != black;
    }

    public boolean isOwn(boolean black) {
        return !empty && this.black == black;
    }
}
