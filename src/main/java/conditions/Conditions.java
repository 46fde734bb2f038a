/*
 * Describes a set of conditions together with an hour count for whoever reads the combined flag
 * value. The Builder records each condition it sets in an EnumSet, and getConditionsValue ORs the
 * flags of those conditions into one int. HOURS is the only condition, so the result is HOURS_ONLY
 * (1) after setHours and EMPTY (0) otherwise.
 */
package conditions;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import java.util.EnumSet;

public class Conditions {
    /**
     * This is the builder's own set, shared rather than copied.
     */
    private final EnumSet<Condition> conditionTypes;
    /**
     * Stays 0 when setHours was never called; use getConditionsValue to tell that apart from an
     * explicit zero.
     */
    private final int hours;

    public int getConditionsValue() {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.CALLS, "Conditions:getConditionsValue()");
        int value = Condition.EMPTY;
        for (Condition condition : conditionTypes) {
            // Example: with HOURS present, 0 | 1 gives 1, which equals HOURS_ONLY.
            value |= condition.getConditionFlagValue();
        }
        return value;
    }

    public int getHours() {
        return hours;
    }

    private Conditions(@NonNull Builder builder) {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.CALLS, "Conditions:Conditions()");
        this.conditionTypes = builder.conditionTypes;
        this.hours = builder.hours;
    }

    public enum Condition {
        HOURS(1);
        private final int conditionFlagValue;

        Condition(int conditionFlagValue) {this.conditionFlagValue = conditionFlagValue;}

        public int getConditionFlagValue() {return conditionFlagValue;}

        public static final int EMPTY = 0;
        public static final int HOURS_ONLY = 1;
    }

    public static class Builder {
        private EnumSet<Condition> conditionTypes = EnumSet.noneOf(Condition.class);
        private int hours;

        /**
         * The range annotation is only a lint hint, so negative values are stored unchanged.
         * Calling this again replaces the hours, and the set already holds HOURS.
         */
        public Builder setHours(@IntRange(from = 0) int hours) {
            this.hours = hours;
            conditionTypes.add(Condition.HOURS);
            return this;
        }

        public Conditions build() {
            return new Conditions(this);
        }
    }
}
