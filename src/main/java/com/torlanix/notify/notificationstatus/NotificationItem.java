/*
 * Pairs a notification-centre message with its read flag and lets the pair travel in a Bundle or
 * Intent as a Parcelable. Both fields are final, so NotifyViewModel.markAsRead replaces a list
 * entry with a new instance instead of changing it.
 */
package com.torlanix.notify.notificationstatus;

import android.os.Parcel;
import android.os.Parcelable;

import com.torlanix.data.model.NotifyMessage;

/** A message of the notification centre and whether it has been read. */
public class NotificationItem implements Parcelable {
    private final NotifyMessage message;
    private final boolean read;

    public NotificationItem(NotifyMessage message, boolean read) {
        this.message = message;
        this.read = read;
    }

    public NotifyMessage getMessage() {
        return message;
    }

    public boolean isRead() {
        return read;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The message goes first and the flag follows as one byte; createFromParcel reads them
        // back in this same order, so the two methods must change together.
        dest.writeParcelable(message, flags);
        dest.writeByte((byte) (read ? 1 : 0));
    }

    public static final Creator<NotificationItem> CREATOR = new Creator<NotificationItem>() {
        @Override
        public NotificationItem createFromParcel(Parcel in) {
            return new NotificationItem(in.readParcelable(NotifyMessage.class.getClassLoader()), in.readByte() != 0);
        }

        @Override
        public NotificationItem[] newArray(int size) {
            return new NotificationItem[size];
        }
    };
}
