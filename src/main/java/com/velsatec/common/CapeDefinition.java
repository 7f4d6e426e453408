/*
 * One library entry: its id, its display name and its PNG path relative to the config root.
 */
package com.velsatec.common;

public record CapeDefinition(CapeId id, String name, String relativePath) {}
