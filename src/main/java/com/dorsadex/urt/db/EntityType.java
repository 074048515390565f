/*
 * Tells apart the two kinds of content-bearing entity: bot configs and templates.
 */
package com.dorsadex.urt.db;

public enum EntityType {
    BOT_CONFIG, BOT_TEMPLATE;
}
