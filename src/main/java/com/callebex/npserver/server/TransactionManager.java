/*
 * Hands out sequential transaction ids and keeps one TransactionInfo per id, keyed by the id's
 * decimal string. Callers allocate an id, append timestamped progress messages, mark it finished
 * with a response and then close it to drop the entry. Every public method is synchronized on the
 * singleton, which also serialises use of the shared SimpleDateFormat.
 */
package com.callebex.npserver.server;

import com.callebex.np.communicate.ServerResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 管理长事务的返回
 */
public class TransactionManager {

    private static TransactionManager instance = null;

    private TransactionManager() {
    }

    public synchronized static TransactionManager getInstance() {
        if (instance == null) {
            instance = new TransactionManager();
        }
        return instance;
    }

    private int nextId = 0;

    /**
     * Ids start at 0 and rise by one; the entry is registered before the id is returned, so later
     * calls with that id find it.
     */
    public synchronized int allowTransactionid() {
        int id = nextId++;
        TransactionInfo ti = new TransactionInfo(id);
        transactions.put(String.valueOf(id), ti);
        return id;
    }

    HashMap<String, TransactionInfo> transactions = new HashMap<String, TransactionInfo>();
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * The id must have been allocated and not yet closed; the message is prefixed with the time
     * and a tab, for example "14:03:09\tcopying".
     */
    public synchronized void appendMessage(int transactionid, String message) {
        String k = String.valueOf(transactionid);
        TransactionInfo ti = transactions.get(k);
        StringBuffer buffer = new StringBuffer();
        buffer.append(timeFormat.format(new Date()));
        buffer.append("\t");
        buffer.append(message);
        ti.appendMessage(buffer.toString());
    }

    public synchronized TransactionInfo getTransactioninfo(int transactionid) {
        String k = String.valueOf(transactionid);
        return transactions.get(k);
    }

    public synchronized void setFinished(int transactionid, ServerResponse resp) {
        getTransactioninfo(transactionid).setFinished(resp);
    }

    /**
     * After closing, getTransactioninfo returns null for this id.
     */
    public synchronized void closeTransaction(int transactionid) {
        String k = String.valueOf(transactionid);
        transactions.remove(k);
    }
}
