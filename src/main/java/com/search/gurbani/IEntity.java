package com.search.gurbani;

/**
 * Common contract for objects identified by a string id.
 */
public interface IEntity {
    String getId(); // Unique id of this entity.
}
