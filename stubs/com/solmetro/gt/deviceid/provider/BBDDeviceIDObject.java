// Stand-in for the container library's BBDDeviceIDObject: a device id with its status, as passed between apps.
package com.solmetro.gt.deviceid.provider;

import android.os.Parcel;
import android.os.Parcelable;

public final class BBDDeviceIDObject implements Parcelable {
    private final String deviceId;
    private final int status;

    public BBDDeviceIDObject(String deviceId, int status) {
        this.deviceId = deviceId;
        this.status = status;
    }

    public String getDeviceID() {
        return deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeInt(status);
    }

    public static final Creator<BBDDeviceIDObject> CREATOR = new Creator<BBDDeviceIDObject>() {
        @Override
        public BBDDeviceIDObject createFromParcel(Parcel in) {
            return new BBDDeviceIDObject(in.readString(), in.readInt());
        }

        @Override
        public BBDDeviceIDObject[] newArray(int size) {
            return new BBDDeviceIDObject[size];
        }
    };
}
