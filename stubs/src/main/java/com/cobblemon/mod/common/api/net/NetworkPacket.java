// Stand-in for Cobblemon's NetworkPacket: marker for packets sent to battle actors.
package com.cobblemon.mod.common.api.net;

public interface NetworkPacket<T extends NetworkPacket<T>> {}
