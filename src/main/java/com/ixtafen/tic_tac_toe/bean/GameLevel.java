/*
 * Fixed set of game levels. Each constant carries the board size, piece size, level value and name
 * given at construction, plus a win count and a lock flag that start at 0 and false and change
 * only through the setters.
 */
package com.ixtafen.tic_tac_toe.bean;

/**
 * Each constant holds a board size, a piece size, a level value (0, 1 or 2 here) and a name string.
 * Ordinal order follows declaration order.
 */
public enum GameLevel {
    Board3_Piece3_E(3, 3, 0, "board3_piece3_easy"),
    Board4_Piece4_E(4, 4, 0, "board4_piece4_easy"),
    Board5_Piece4_E(5, 4, 0, "board5_piece4_easy"),
    Board6_Piece4_E(6, 4, 0, "board6_piece4_easy"),
    Board3_Piece3_M(3, 3, 1, "board3_piece3_medium"),
    Board5_Piece4_M(5, 4, 1, "board5_piece4_medium"),
    Board9_Piece5_H(9, 5, 2, "board9_piece5_medium"),
    Board5_Piece4_H(5, 4, 2, "board5_piece4_hard"),
    Board8_Piece5_H(8, 5, 2, "board8_piece5_hard"),
    Board7_Piece5_H(7, 5, 2, "board7_piece5_hard"),
    Board3_Piece3_H(3, 3, 2, "board3_piece3_hard"),
    Board4_Piece4_H(4, 4, 2, "board4_piece4_hard");
    private int boardSize;
    private int pieceSize;
    private int level;
    private String name;
    /**
     * winTimes and isLock are mutable state on enum singletons, so a value set anywhere is seen by
     * every holder of that constant for the rest of the process. Nothing in this enum saves or
     * reloads them.
     */
    private int winTimes;
    private boolean isLock;

    GameLevel(int boardSize, int pieceSize, int level, String name) {
        this.boardSize = boardSize;
        this.pieceSize = pieceSize;
        this.level = level;
        this.name = name;
    }

    public int getBoardSize() {
        return boardSize;
    }

    public int getPieceSize() {
        return pieceSize;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public int getWinTimes() {
        return winTimes;
    }

    public void setWinTimes(int winTimes) {
        this.winTimes = winTimes;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }
}
