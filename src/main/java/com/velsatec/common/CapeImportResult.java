/*
 * What CapeImporter returns: the library entry it just added.
 */
package com.velsatec.common;

public record CapeImportResult(CapeDefinition cape) {}
