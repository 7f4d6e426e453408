/*
 * Saved settings: the equipped cape id (null for none), the physics mode and two feature flags.
 */
package com.velsatec.common;

public record VelsaTecConfig(String selectedCapeId, CapePhysicsMode physicsMode, boolean onlineFeatures, boolean showRemoteCapes) {}
