// Stand-in for Cobblemon's ClientBallDisplay: the ball shown while a capture is in progress (only passed along for drawing).
package com.cobblemon.mod.common.client.battle;

public class ClientBallDisplay {}
