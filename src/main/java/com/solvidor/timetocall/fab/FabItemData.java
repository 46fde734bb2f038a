/*
 * Carries one floating-action-button menu entry (an icon resource, a label resource and an
 * optional tooltip config) between activities as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in the same order: icon, label, then the serialized tooltip
 * config.
 */
package com.solvidor.timetocall.fab;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import app.tooltip.TooltipConfig;

public class FabItemData implements Parcelable {

    @DrawableRes
    public int iconRes;
    @StringRes
    public int labelRes;
    public TooltipConfig action;

    public FabItemData(@DrawableRes int iconRes, @StringRes int labelRes, TooltipConfig action) {
        this.iconRes = iconRes;
        this.labelRes = labelRes;
        this.action = action;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.iconRes);
        dest.writeInt(this.labelRes);
        // The tooltip config goes through Java serialization, so its class has to be Serializable
        // for this write to succeed.
        dest.writeSerializable(this.action);
    }

    protected FabItemData(Parcel in) {
        this.iconRes = in.readInt();
        this.labelRes = in.readInt();
        this.action = (TooltipConfig) in.readSerializable();
    }

    /**
     * Rebuilds each entry when the receiving activity reads the Parcelable array extra back out of
     * its Intent.
     */
    public static final Parcelable.Creator<FabItemData> CREATOR = new Parcelable.Creator<FabItemData>() {
        @Override
        public FabItemData createFromParcel(Parcel source) {
            return new FabItemData(source);
        }

        @Override
        public FabItemData[] newArray(int size) {
            return new FabItemData[size];
        }
    };
}
