/*
 * Receives the response to a request made for a participants-count update and passes it, together
 * with this callback, to a ParticipantsCountTask. The task is scheduled through
 * ThreadPools.scheduleDelayed with a delay of 0.
 */
package com.miverex.utter.bot;

import org.drinkless.td.libcore.telegram.TdApi;

import com.miverex.utter.service.ThreadPools;

class ParticipantsCountCallback extends RequestCallback {
    final UpdateHandler owner;
    final TdApi.UpdateChatParticipantsCount updateCount;

    ParticipantsCountCallback( UpdateHandler updateHandler, TdApi.UpdateChatParticipantsCount updateCount) {
        this.owner = updateHandler;
        this.updateCount = updateCount;
    }

    @Override
    public void onResult(TdApi.TLObject response, int requestCode) {
        // requestCode is not passed on; the task reaches owner and updateCount through this
        // callback.
        ThreadPools.scheduleDelayed(new ParticipantsCountTask(this, response), 0L);
    }
}
