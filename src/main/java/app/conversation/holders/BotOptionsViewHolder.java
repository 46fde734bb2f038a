/*
 * Shows the option list carried by an incoming bot message and hides that area for outgoing ones.
 * bindContent runs the parent's binding first and then hands the message's extra data, cast to the
 * bot options type, to the options view. createAction rebuilds a sendable message from the same
 * extra data when the parent needs one for a retry or resend.
 */
package app.conversation.holders;

import android.view.View;

import com.solvidor.messaging.netwotk.extraData.ExtraDataBotSMS;
import com.solvidor.timetocall.messaging.messagesthread.views.BotOptionsView;

import app.messaging.ConversationDestination;
import app.account2.UserAccount;

import account.AccountManager;

import messages.ConversationListener;
import messages.MessageProducer;

import messages2.Message2;

public class BotOptionsViewHolder extends ContentViewHolder {

    private BotOptionsView botOptionsView;

    BotOptionsViewHolder(View view){

        super(view);

        // The options view is looked up once here and reused each time the recycled holder is
        // bound to another message.
        botOptionsView = view.findViewById(com.vocalocity.Administration.R.id.in_conversation_message_extra_container);
    }

    @Override
    protected Message2 createAction(ConversationDestination info) {
        // The current session account becomes the sender, while the track id, extra data and row
        // id come from the message bound now.
        final UserAccount account = AccountManager.getInstance().getSession();
        MessageProducer producer = new MessageProducer();

        return producer.produceMessageWithData(info, account,
                getMessageInfo().getTrackId(), getMessageInfo().getExtraData().getExtraData(), getMessageInfo().getRowId());
    }

    @Override
    public void bindContent(ConversationListener listener, String[] conversationParticipants, boolean themeChanged) {

        super.bindContent(listener, conversationParticipants, themeChanged);

        // Outgoing messages set GONE explicitly, because a recycled holder may still show the
        // options of an earlier incoming item.
        if(getMessageInfo().isIncoming()){


            botOptionsView.setVisibility(View.VISIBLE);

            // The cast requires every incoming message bound to this holder to carry bot extra
            // data; any other type throws ClassCastException here.
            botOptionsView.showOptions(
                (ExtraDataBotSMS) getMessageInfo().getExtraData().getExtraData(),
                    themeChanged,
                    listener
            );
        } else {
            botOptionsView.setVisibility(View.GONE);
        }
    }



}
