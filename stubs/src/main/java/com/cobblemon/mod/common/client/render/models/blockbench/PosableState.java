// Stand-in for Cobblemon's PosableState: a model's animation state (only passed along for drawing).
package com.cobblemon.mod.common.client.render.models.blockbench;

public class PosableState {}
