// Stand-in for Cobblemon's MoveSet: four move slots; iteration skips empty slots.
package com.cobblemon.mod.common.api.moves;

import java.util.*;

public class MoveSet implements Iterable<Move> {
    public static final int MOVE_COUNT = 4;
    private final Move[] moves = new Move[MOVE_COUNT];
    private Runnable changeListener = () -> {};

    /** Stand-in only: the owning Pokemon's change hook, called by update(). */
    public void setChangeListener(Runnable listener) { changeListener = listener; }
    public List<Move> getMoves() { List<Move> l = new ArrayList<>(); for (Move m : moves) if (m != null) l.add(m); return l; }
    public Move get(int index) { return index >= 0 && index < MOVE_COUNT ? moves[index] : null; }
    public void setMove(int index, Move move) { if (index >= 0 && index < MOVE_COUNT) moves[index] = move; }
    public boolean hasSpace() { return Arrays.asList(moves).contains(null); }
    /** Puts the move in the first empty slot; ignored when all four are taken. */
    public void add(Move move) { int i = Arrays.asList(moves).indexOf(null); if (i >= 0) moves[i] = move; }
    public void clear() { Arrays.fill(moves, null); }
    public void update() { changeListener.run(); }
    public void heal() { for (Move m : moves) if (m != null) m.setCurrentPp(m.getMaxPp()); }
    @Override public Iterator<Move> iterator() { return getMoves().iterator(); }
}
