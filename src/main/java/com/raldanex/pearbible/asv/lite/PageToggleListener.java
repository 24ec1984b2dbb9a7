/*
 * Toggles the selection of one page block when clicks are not locked, keeps the ActionBarManager
 * selection count in step, and slides that page's action row (page row id + 10000) in or out.
 * Selecting animates the row down and shows it. Deselecting animates it up and makes it INVISIBLE,
 * then a HideDelayRunnable sets it GONE after 300 ms, once the animation has had time to play.
 */
package com.raldanex.pearbible.asv.lite;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import app.core.AppPrefs;

class PageToggleListener implements View.OnClickListener {
    final ImageLoadTask task;
    final LinearLayout pageBlock;
    final LinearLayout pageRow;

    PageToggleListener(ImageLoadTask loader, LinearLayout block, LinearLayout row) {
        task = loader;
        pageBlock = block;
        pageRow = row;
    }

    @Override
    public void onClick(View v) {
        if (!AppPrefs.lockClick) {
            pageBlock.setSelected(!pageBlock.isSelected());
            if (pageBlock.isSelected()) {
                ActionBarManager.changeSelectionCount(true);

                // The action bar is refreshed only on the first selection, when the count becomes
                // 1, and when the last one is cleared, when the count becomes 0.
                if (ActionBarManager.getSelectionCount() == 1) {
                    ActionBarManager.updateActionBar(false);
                }

                ((LinearLayout) task.textContainer.findViewById(pageRow.getId() + 10000)).setAnimation(
                    AnimationUtils.loadAnimation(task.context, R.anim.move_down_50dp));
                ((LinearLayout) task.textContainer.findViewById(pageRow.getId() + 10000)).setVisibility(View.VISIBLE);
            } else {
                ActionBarManager.changeSelectionCount(false);

                if (ActionBarManager.getSelectionCount() == 0) {
                    ActionBarManager.updateActionBar(false);
                }

                ((LinearLayout) task.textContainer.findViewById(pageRow.getId() + 10000)).setAnimation(
                    AnimationUtils.loadAnimation(task.context, R.anim.move_up_50dp));
                ((LinearLayout) task.textContainer.findViewById(pageRow.getId() + 10000)).setVisibility(View.INVISIBLE);
                ((LinearLayout) task.textContainer.findViewById(pageRow.getId() + 10000)).postDelayed(
                        new HideDelayRunnable(this), 300);
            }
        }
    }
}
