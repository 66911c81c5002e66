// Stand-in for Cobblemon's Priority: subscriber order, HIGHEST first.
package com.cobblemon.mod.common.api;

public enum Priority { HIGHEST, HIGH, NORMAL, LOWEST }
