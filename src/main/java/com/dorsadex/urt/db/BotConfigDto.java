package com.dorsadex.urt.db;

import lombok.Data;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Data
@RequiredArgsConstructor
public class BotConfigDto implements EntityWithContent {
    private final long id;
    private final String name;
    /**
     * Left out of the text form, which names the entity in logs and report cells.
     */
    @ToString.Exclude
    private final String content;

    @Override
    public EntityType getType() {
        return EntityType.BOT_CONFIG;
    }
}
