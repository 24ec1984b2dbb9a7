package transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Flip: the page turns over around its vertical axis.
 */
public class PagerAnimation5 implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Holds the page in place; only the front half of the turn is visible.
        page.setTranslationX(-position * page.getWidth());
        page.setCameraDistance(page.getWidth() * 12f);
        page.setAlpha(Math.abs(position) < 0.5f ? 1f : 0f);
        page.setRotationY(180f * position);
    }
}
