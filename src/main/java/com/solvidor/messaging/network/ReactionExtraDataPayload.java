/*
 * Lombok-generated data holder that maps each reaction key to an entry of reacting users, and
 * flattens that map into per-user ReactionRow records for a given message.
 */
package com.solvidor.messaging.network;

import reactions.ReactionRow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ReactionExtraDataPayload {

    /**
     * Reaction data entries by reaction.
     */
    Map<String, ReactionDataEntry> reactionDataMap;

    /**
     * Yields one row per reaction-user pair, and a null map gives an empty list; for example
     * like→{u1,u2} and love→{u1} yield three rows, ordered by the map's iteration.
     */
    public List<ReactionRow> getReactionRows(String messageId) {
        return Optional.ofNullable(reactionDataMap)
            .orElse(new HashMap<>())
            .entrySet()
            .stream()
            .flatMap(kv -> kv.getValue().getReactionUserMap().entrySet().stream()
                .map(ukv -> ReactionRow.builder()
                    .messageId(messageId)
                    .reaction(kv.getKey())
                    .userKey(ukv.getKey())
                    .created(ukv.getValue().getCreated())
                    .build()))
            .collect(Collectors.toList());
    }

}
