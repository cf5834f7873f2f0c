/*
 * A contact row ordered by name and then by user id; a fresh ChatParticipant carries the user
 * unless a group list replaces it.
 */
package com.miverex.utter.model;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * A contact or group participant row. Rows sort by name, and one user makes one row.
 */
public class ContactItem implements Comparable<ContactItem> {
    public final UserInfo info;
    public final String status;
    /**
     * The user as a participant; a group's list puts the server's participant (with its inviter).
     */
    public TdApi.ChatParticipant participant = new TdApi.ChatParticipant();
    /**
     * The name ellipsized for orientation slots 0 and 2 (ContactView.prepare).
     */
    public final CharSequence[] titles = new CharSequence[3];

    public ContactItem(UserInfo info, String status) {
        this.info = info;
        this.status = status;
        participant.user = info.user;
    }

    @Override
    public int compareTo(ContactItem other) {
        // String.valueOf turns a null fullName into "null", so a missing name sorts as that word
        // instead of throwing.
        int byName = String.valueOf(info.fullName).compareToIgnoreCase(String.valueOf(other.info.fullName));
        // Ties fall back to the user id, so only the same user compares equal. For example, ids 5
        // and 9 with equal names give -4.
        return byName != 0 ? byName : info.user.id - other.info.user.id;
    }
}
