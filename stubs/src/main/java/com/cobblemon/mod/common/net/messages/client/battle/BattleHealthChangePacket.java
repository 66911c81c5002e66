// Stand-in for Cobblemon's BattleHealthChangePacket: only used as a parameter type.
package com.cobblemon.mod.common.net.messages.client.battle;

import com.cobblemon.mod.common.api.net.NetworkPacket;

public class BattleHealthChangePacket implements NetworkPacket<BattleHealthChangePacket> {}
