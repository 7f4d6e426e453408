/*
 * Wraps a cape's string id, which CapeImporter cuts from a random UUID.
 */
package com.velsatec.common;

public record CapeId(String value) {}
