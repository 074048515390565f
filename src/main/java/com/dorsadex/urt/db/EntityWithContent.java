/*
 * Common read-only view of an entity's id, name, content text and type.
 */
package com.dorsadex.urt.db;

public interface EntityWithContent {
    long getId();
    String getName();
    String getContent();
    EntityType getType();
}
