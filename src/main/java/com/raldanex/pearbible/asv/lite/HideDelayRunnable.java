/*
 * After the collapse animation, sets the view whose id is the page row's id plus 10000 to GONE.
 */
package com.raldanex.pearbible.asv.lite;

import android.view.View;

class HideDelayRunnable implements Runnable {
    final PageToggleListener listener;

    HideDelayRunnable(PageToggleListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.task.textContainer.findViewById(listener.pageRow.getId() + 10000)
                .setVisibility(View.GONE);
    }
}
