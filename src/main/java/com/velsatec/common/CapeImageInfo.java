/*
 * Width, height and alpha presence of a checked cape PNG.
 */
package com.velsatec.common;

public record CapeImageInfo(int width, int height, boolean hasAlpha) {}
