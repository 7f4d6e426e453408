/*
 * How much cape motion CapePhysicsSolver keeps: all, half or none.
 */
package com.velsatec.common;

public enum CapePhysicsMode { FULL, REDUCED, NONE }
