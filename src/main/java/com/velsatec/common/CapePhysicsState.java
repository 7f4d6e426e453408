/*
 * The three cape motion amounts that CapePhysicsSolver scales.
 */
package com.velsatec.common;

public record CapePhysicsState(float lift, float swing, float sideways) {}
