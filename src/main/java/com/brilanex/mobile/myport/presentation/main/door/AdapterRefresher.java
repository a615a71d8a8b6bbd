/*
 * Runnable that tells the fragment's adapter its whole data set has changed, for posting to the UI
 * thread.
 */
package com.brilanex.mobile.myport.presentation.main.door;

class AdapterRefresher implements Runnable {
    final DoorsFragment fragment;

    AdapterRefresher(DoorsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.adapter.notifyDataSetChanged();
    }
}
