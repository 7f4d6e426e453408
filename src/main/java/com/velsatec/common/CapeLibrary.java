/*
 * Cape list with a lookup by exact id string, null when absent.
 */
package com.velsatec.common;

import java.util.List;

public record CapeLibrary(List<CapeDefinition> capes) {
    public CapeDefinition findById(String id) {return capes.stream().filter(c -> c.id().value().equals(id)).findFirst().orElse(null);}
}
