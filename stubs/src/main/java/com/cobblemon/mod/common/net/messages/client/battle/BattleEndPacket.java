// Stand-in for Cobblemon's BattleEndPacket: sent to every actor when a battle ends.
package com.cobblemon.mod.common.net.messages.client.battle;

import com.cobblemon.mod.common.api.net.NetworkPacket;

public class BattleEndPacket implements NetworkPacket<BattleEndPacket> {}
