// Stand-in for Cobblemon's GraalShowdownUnbundler: unpacks the simulator to ./showdown (a mixin target; the stand-in has no bundle).
package com.cobblemon.mod.common.battles.runner.graal;

public class GraalShowdownUnbundler {
    public void attemptUnbundle() {}
}
