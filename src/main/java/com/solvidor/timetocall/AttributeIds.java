package com.solvidor.timetocall;

import com.vocalocity.Administration.R;

/**
 * Each array's length matches the count in its name, except mixedAttrGroup, which holds fourteen
 * ids.
 */
public final class AttributeIds {
    public static final int[] fiveAttrGroup = {2130968687, 2130968688, 2130969055, 2130969128, 2130969136};
    public static final int[] sixAttrGroup = {2130968919, 2130968971, 2130969096, 2130969131, 2130969134, 2130969323};
    public static final int[] singleAttrGroup = {2130968643};
    public static final int[] mixedAttrGroup = {16842927, 2130968631, 2130968939, 2130969019, 2130969060, 2130969079, 2130969129, 2130969393, 2130969394, 2130969431, 2130969586, 2130969661, 2130969662, 2130969798};
    public static final int[] otherSingleAttrGroup = {2130969133};
    public static final int[] sevenAttrGroup = {2130968626, 2130968633, 2130968801, 2130968842, 2130968991, 2130969078, 2130969290};
    /** AvatarView's attributes, in the order of the positions AvatarView reads. */
    public static final int[] avatarViewAttrs = R.styleable.AvatarView;
    /** CountableEditView's attributes, in the order of the positions CountableEditView reads. */
    public static final int[] countableEditViewAttrs = R.styleable.CountableEditView;

    public static final int[] meetingParticipantViewAttrs = R.styleable.MeetingParticipantView;

    /** DocumentView's attributes: its view mode first. */
    public static final int[] documentViewAttrs = R.styleable.DocumentView;
}
