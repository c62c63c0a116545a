/*
 * Tracks one long transaction: a message queue that producers append to and readers drain with
 * fetchMessages, plus a finished flag and the final response set by setFinished.
 */
package com.callebex.npserver.server;

import com.callebex.np.communicate.ServerResponse;

import java.util.Vector;

public class TransactionInfo {

    int transactionId = 0;

    Vector<String> messages = new Vector<String>();

    ServerResponse response = null;

    public TransactionInfo(int transactionId) {
        this.transactionId = transactionId;
    }

    public void appendMessage(String s) {
        synchronized (messages) {
            messages.add(s);
        }
    }

    /**
     * Copies the queued messages and clears them under one lock, so each message goes to exactly
     * one fetch; when nothing is new, it returns an empty vector.
     */
    public Vector<String> fetchMessages() {
        Vector<String> v = null;
        synchronized (messages) {
            v = new Vector<String>();
            v.addAll(messages);
            messages.removeAllElements();
        }
        return v;
    }

    boolean finished = false;

    public void setFinished(ServerResponse resp) {
        this.finished = true;
        this.response = resp;
    }

    public boolean isFinished() {
        return finished;
    }

    public ServerResponse getResp() {
        return this.response;
    }

    public void freeMemory() {
        messages.clear();
        messages = null;
    }
}
