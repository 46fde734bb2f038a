/*
 * Room type converters that store four enum types as nullable integers and read them back.
 * Encoding uses each enum's getCode(), while decoding indexes values() by the stored number, that
 * is by declaration order. Null passes through unchanged both ways, and an integer at or beyond
 * the number of constants throws IllegalArgumentException.
 */
package app.meetings.db;

import androidx.room.TypeConverter;

import com.solvidor.meetings.db.CallOutcome;
import com.solvidor.meetings.db.ParticipantState;
import com.solvidor.meetings.db.ParticipantType;
import com.solvidor.meetings.db.RoomType;

/**
 * Type converters for enums
 */
public final class EnumConverters {
    @TypeConverter
    public final Integer roomTypeToInt(RoomType value) {
        // Null is stored as SQL NULL rather than as a code, so nullable columns round-trip as
        // null.
        return value != null ? value.getCode() : null;
    }

    @TypeConverter
    public final Integer stateToInt(ParticipantState value) {
        return value != null ? value.getCode() : null;
    }

    @TypeConverter
    public final Integer meetingStatusToInt(CallOutcome value) {
        return value != null ? value.getCode() : null;
    }

    @TypeConverter
    public final Integer participantTypeToInt(ParticipantType value) {
        return value != null ? value.getCode() : null;
    }

    @TypeConverter
    public final RoomType intToRoomType(Integer value) {
        if (value == null) {
            return null;
        }

        // For example, with three constants, 0 to 2 map to them and 3 throws; a negative value
        // passes this check and then fails on the array access with
        // ArrayIndexOutOfBoundsException.
        if (value < RoomType.values().length) {
            return RoomType.values()[value];
        } else {
            throw new IllegalArgumentException("Could not recognize room type");
        }
    }

    @TypeConverter
    public final ParticipantState intToState(Integer value) {
        if (value == null) {
            return null;
        }

        if (value < ParticipantState.values().length) {
            return ParticipantState.values()[value];
        } else {
            throw new IllegalArgumentException("Could not recognize state");
        }
    }

    @TypeConverter
    public final CallOutcome intToMeetingStatus(Integer value) {
        if (value == null) {
            return null;
        }

        if (value < CallOutcome.values().length) {
            return CallOutcome.values()[value];
        } else {
            throw new IllegalArgumentException("Could not recognize meeting status");
        }
    }

    @TypeConverter
    public final ParticipantType intToParticipantType(Integer value) {
        if (value == null) {
            return null;
        }

        if (value < ParticipantType.values().length) {
            return ParticipantType.values()[value];
        } else {
            throw new IllegalArgumentException("Could not recognize type");
        }
    }
}
