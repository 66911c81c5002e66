// Stand-in for Cobblemon's ActiveClientBattlePokemon: one field slot on the client (pnx, tile position, hue, capture ball).
package com.cobblemon.mod.common.client.battle;

public class ActiveClientBattlePokemon {
    private final ClientBattleActor actor;
    private final int position;
    private ClientBattlePokemon battlePokemon;
    private ClientBallDisplay ballCapturing;
    private float xDisplacement, invisibleX;
    private int hue = 0xFFFFFF;

    public ActiveClientBattlePokemon(ClientBattleActor actor, int position, ClientBattlePokemon battlePokemon) {
        this.actor = actor; this.position = position; this.battlePokemon = battlePokemon;
    }
    public ClientBattleActor getActor() { return actor; }
    public String getActorShowdownId() { return actor.getShowdownId(); }
    public String getPNX() { return actor.getShowdownId() + (char) ('a' + position); }
    public ClientBattlePokemon getBattlePokemon() { return battlePokemon; }
    public void setBattlePokemon(ClientBattlePokemon battlePokemon) { this.battlePokemon = battlePokemon; }
    public ClientBallDisplay getBallCapturing() { return ballCapturing; }
    public void setBallCapturing(ClientBallDisplay ballCapturing) { this.ballCapturing = ballCapturing; }
    public int getHue() { return hue; }
    public void setHue(int hue) { this.hue = hue; }
    public float getXDisplacement() { return xDisplacement; }
    public void setXDisplacement(float xDisplacement) { this.xDisplacement = xDisplacement; }
    public float getInvisibleX() { return invisibleX; }
    public void setInvisibleX(float invisibleX) { this.invisibleX = invisibleX; }
    /** The stand-in has no slide-in animation: the tile stays at its x displacement. */
    public void animate(float partialTicks) {}
}
