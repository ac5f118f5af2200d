/*
 * Runs conversation database work off the caller's thread. Static starters pack an action string
 * and ConversationEntity extras into an Intent and start the service. IntentService then calls
 * onHandleIntent on its worker thread, one intent at a time, and it dispatches on the action to
 * add, update, remove or load. Each branch delegates to the DatabaseManager singleton, obtained
 * with the application context. A load returns its results through a ResultReceiver carried in the
 * intent, while the other actions return nothing to the caller.
 */
package com.norvador.whatsmock.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;

import com.norvador.whatsmock.room.db.DatabaseManager;
import com.norvador.whatsmock.room.entities.ConversationEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ConversationIntentService extends IntentService {
    public ConversationIntentService() {
        super("ConversationIntentService");
    }

    public static void startAdd(Context context, ConversationEntity conversationEntity) {
        Intent intent = new Intent(context, ConversationIntentService.class);
        intent.setAction("com.fakecenter.whatsfakeapp.service.action.ADD");
        // The same extra key carries a single entity here and a list in the update and remove
        // starters. onHandleIntent tells them apart only by the action, so each action must be
        // read with the matching getter.
        intent.putExtra("com.fakecenter.whatsfakeapp.service.extra.CONVERSATION", conversationEntity);
        context.startService(intent);
    }

    public static void startUpdate(Context context, ArrayList<ConversationEntity> conversationEntities) {
        Intent intent = new Intent(context, ConversationIntentService.class);
        intent.setAction("com.fakecenter.whatsfakeapp.service.action.UPDATE");
        intent.putParcelableArrayListExtra("com.fakecenter.whatsfakeapp.service.extra.CONVERSATION", conversationEntities);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent can be null, so it is checked before any extra is read.
        if (intent != null) {
            try {
                final String action = intent.getAction();
                // Comparing from the literal side means a null action simply matches no branch,
                // and an unknown action is dropped without any reply.
                if ("com.fakecenter.whatsfakeapp.service.action.LOAD".equals(action)) {
                    // -1 is the fallback when the contact id extra is missing, and
                    // loadConversations treats it as no request.
                    final int contactID = intent.getIntExtra("com.fakecenter.whatsfakeapp.service.extra.EXTRA_CONTACT_ID", -1);
                    final ResultReceiver receiver = intent.getParcelableExtra("com.fakecenter.whatsfakeapp.service.extra.LOAD_RECEIVER");
                    loadConversations(contactID, receiver);
                } else if ("com.fakecenter.whatsfakeapp.service.action.ADD".equals(action)) {
                    final ConversationEntity conversationEntity = intent.getParcelableExtra("com.fakecenter.whatsfakeapp.service.extra.CONVERSATION");
                    addConversation(conversationEntity);
                } else if ("com.fakecenter.whatsfakeapp.service.action.UPDATE".equals(action)) {
                    final ArrayList<ConversationEntity> conversationEntities = intent.getParcelableArrayListExtra("com.fakecenter.whatsfakeapp.service.extra.CONVERSATION");
                    updateConversations(conversationEntities);
                } else if ("com.fakecenter.whatsfakeapp.service.action.REMOVE".equals(action)) {
                    final ArrayList<ConversationEntity> conversationEntities = intent.getParcelableArrayListExtra("com.fakecenter.whatsfakeapp.service.extra.CONVERSATION");
                    removeConversations(conversationEntities);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }


    public static void startRemove(Context context, ArrayList<ConversationEntity> conversationEntities) {
        Intent intent = new Intent(context, ConversationIntentService.class);
        intent.setAction("com.fakecenter.whatsfakeapp.service.action.REMOVE");
        intent.putParcelableArrayListExtra("com.fakecenter.whatsfakeapp.service.extra.CONVERSATION", conversationEntities);
        context.startService(intent);
    }

    private void updateConversations(ArrayList<ConversationEntity> conversationEntities) {
        DatabaseManager.getInstance(getApplicationContext()).updateConversations(conversationEntities);
    }

    private void loadConversations(int contactID, ResultReceiver receiver) {
        // A missing or -1 contact id returns before any query, so the receiver gets no result at
        // all.
        if(contactID == -1) {
            return;
        }

        List<ConversationEntity> conversationEntities = DatabaseManager
                .getInstance(getApplicationContext())
                .getConversationsByContactId(contactID);

        if(receiver != null) {
            Bundle bundle = new Bundle();
            // A null query result leaves the bundle without the list key, so the receiver must
            // cope with that key being absent.
            if(conversationEntities != null) {
                // Copied into an ArrayList because putParcelableArrayList accepts only an
                // ArrayList, while the query returns a List.
                ArrayList<ConversationEntity> list = new ArrayList<>();
                list.addAll(conversationEntities);
                bundle.putParcelableArrayList("com.fakecenter.whatsfakeapp.service.extra.CONVERSATION", list);
            }

            // Result code -1 is sent whenever a receiver is present, whether or not the bundle
            // holds a list.
            receiver.send(-1, bundle);
        }
    }

    private void addConversation(ConversationEntity conversationEntity) {
        DatabaseManager.getInstance(getApplicationContext()).saveConversation(conversationEntity);
    }

    private void removeConversations(ArrayList<ConversationEntity> conversationEntityList) {
        DatabaseManager.getInstance(getApplicationContext()).deleteConversations(conversationEntityList);
    }
}
