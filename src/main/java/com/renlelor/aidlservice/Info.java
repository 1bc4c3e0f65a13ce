/*
 * Parcelable message for the customer display. writeToParcel writes the four strings and the
 * bitmap in one fixed order and readFromParcel reads them back in that same order, so the two
 * methods must change together. CREATOR rebuilds instances through the Parcel constructor. The
 * bitmap travels as a nested parcelable and may be null.
 */
package com.renlelor.aidlservice;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/** Message sent to the customer display: amount, type, action, status and an optional bitmap. */
public class Info implements Parcelable {
    private String amount;
    private String type;
    private String action;
    private String status;
    private Bitmap bitmap;

    public Info() {
    }

    /**
     * Used by CREATOR; the fields are filled by readFromParcel.
     */
    public Info(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The Parcelable mechanism looks up this static field to create single instances and arrays.
     */
    public static final Creator<Info> CREATOR = new Creator<Info>() {
        @Override
        public Info createFromParcel(Parcel in) {
            return new Info(in);
        }

        @Override
        public Info[] newArray(int size) {
            return new Info[size];
        }
    };

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount);
        dest.writeString(type);
        dest.writeString(action);
        dest.writeString(status);
        // A null bitmap is written as a null marker, and readParcelable turns it back into null.
        dest.writeParcelable(bitmap, flags);
    }

    /** Reads fields in the order writeToParcel wrote them. */
    public void readFromParcel(Parcel in) {
        amount = in.readString();
        type = in.readString();
        action = in.readString();
        status = in.readString();
        // The Bitmap class loader is passed so that the nested parcelable can be created.
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }

    @Override
    public String toString() {
        // The bitmap is left out of the text.
        return "Info{action=" + action + ", status=" + status + ", amount=" + amount
                + ", type=" + type + "}";
    }
}
