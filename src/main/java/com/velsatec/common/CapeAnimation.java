/*
 * Frame count and per-frame duration in milliseconds of an animated cape strip.
 */
package com.velsatec.common;

public record CapeAnimation(int frameCount, int frameDurationMs) {}
