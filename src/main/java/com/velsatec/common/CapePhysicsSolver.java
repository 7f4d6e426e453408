/*
 * Moves each motion value toward value times the mode's keep factor, by the given strength.
 */
package com.velsatec.common;

public final class CapePhysicsSolver {
    public CapePhysicsState applyMode(CapePhysicsState state, CapePhysicsMode mode, float strength) {
        float keep = switch (mode) {case FULL -> 1; case REDUCED -> 0.5f; case NONE -> 0;};
        return new CapePhysicsState(blend(state.lift(), keep, strength), blend(state.swing(), keep, strength), blend(state.sideways(), keep, strength));
    }

    /**
     * Example: value 2, REDUCED keep 0.5, strength 0.5 gives 2 + (1 - 2) * 0.5 = 1.5.
     */
    private static float blend(float value, float keep, float strength) {return value + (value * keep - value) * strength;}
}
