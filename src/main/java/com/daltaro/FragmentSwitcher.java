package com.daltaro;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.ab;
import android.support.v4.app.x;

/**
 * Helper class to batch fragment transactions.  Until {@link #commit()} is called, all calls to
 * add/replace fragments are combined into a single pending transaction.  After that, each
 * transaction is committed right away.
 */
public class FragmentSwitcher {
    /**
     * The state codes only need to differ from each other; the numbers themselves carry no
     * meaning.
     */
    private static final int PENDING = 2;
    private static final int EXECUTED = 0;
    private static final int NO_TRANSACTIONS = 1;

    private x fragmentManager;
    private ab transaction;
    private int state = NO_TRANSACTIONS;

    public FragmentSwitcher(x fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * The first call flushes any batched work, and every call leaves the switcher in EXECUTED, so
     * later add or replace calls commit immediately.
     */
    public void commit() {
        if (state == PENDING) {
            transaction.b();
            transaction = null;
        }

        state = EXECUTED;
    }

    public void add(int viewId, Fragment fragment, String tag) {
        getTransaction().a(viewId, fragment, tag);
        commitIfReady();
    }

    public void replace(Fragment fragment) {
        getTransaction().a(fragment);
        commitIfReady();
    }

    /**
     * Before the first commit(), state becomes PENDING and the transaction keeps gathering
     * operations.
     */
    private void commitIfReady() {
        if (state == EXECUTED && transaction != null) {
            transaction.b();
            transaction = null;
        } else {
            state = PENDING;
        }
    }

    @SuppressLint("CommitTransaction")
    private ab getTransaction() {
        // A new transaction is started when none exists or the current one reports h(), so a
        // finished transaction is never reused.
        if (transaction == null || transaction.h()) {
            transaction = fragmentManager.a();
        }
        return transaction;
    }
}
