// Stand-in for Cobblemon's BattleStartedEvent: Pre (cancellable, with a reason) and Post.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.events.Cancelable;
import net.minecraft.network.chat.MutableComponent;

public interface BattleStartedEvent {
    PokemonBattle getBattle();

    class Pre extends Cancelable implements BattleStartedEvent {
        private final PokemonBattle battle;
        private MutableComponent reason;
        public Pre(PokemonBattle battle) { this.battle = battle; }
        public PokemonBattle getBattle() { return battle; }
        public MutableComponent getReason() { return reason; }
        public void setReason(MutableComponent reason) { this.reason = reason; }
    }

    class Post implements BattleStartedEvent {
        private final PokemonBattle battle;
        public Post(PokemonBattle battle) { this.battle = battle; }
        public PokemonBattle getBattle() { return battle; }
    }
}
