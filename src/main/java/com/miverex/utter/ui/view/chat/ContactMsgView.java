/*
 * Shows a shared contact as two lines of text: getText joins the first and last name with a space,
 * then adds a new line and the phone number with a leading "+", and the text base wraps and draws
 * the result.
 */
package com.miverex.utter.ui.view.chat;

import android.content.Context;

import com.miverex.utter.model.chat.ContactItem;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * Shared contact message: the contact's name over the phone number.
 */
public class ContactMsgView extends AbstractTextMsgView<ContactItem> {

    public ContactMsgView(Context context) {
        super(context);
    }

    @Override
    protected CharSequence getText(ContactItem item, Context context) {
        TdApi.MessageContact contact = (TdApi.MessageContact) item.message.message;
        return contact.firstName + " " + contact.lastName + "\n+" + contact.phoneNumber;
    }
}
