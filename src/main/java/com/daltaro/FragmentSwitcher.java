package com.daltaro;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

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

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private int state = NO_TRANSACTIONS;

    public FragmentSwitcher(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * The first call flushes any batched work, and every call leaves the switcher in EXECUTED, so
     * later add or replace calls commit immediately.
     */
    public void commit() {
        if (state == PENDING) {
            transaction.commit();
            transaction = null;
        }

        state = EXECUTED;
    }

    public void add(int viewId, Fragment fragment, String tag) {
        getTransaction().add(viewId, fragment, tag);
        commitIfReady();
    }

    public void replace(Fragment fragment) {
        getTransaction().remove(fragment);
        commitIfReady();
    }

    /**
     * Before the first commit(), state becomes PENDING and the transaction keeps gathering
     * operations.
     */
    private void commitIfReady() {
        if (state == EXECUTED && transaction != null) {
            transaction.commit();
            transaction = null;
        } else {
            state = PENDING;
        }
    }

    @SuppressLint("CommitTransaction")
    private FragmentTransaction getTransaction() {
        // A new transaction is started when none exists or the current one reports isEmpty(), so a
        // finished transaction is never reused.
        if (transaction == null || transaction.isEmpty()) {
            transaction = fragmentManager.beginTransaction();
        }
        return transaction;
    }
}
