package transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Depth: the leaving page slides away, the next one rises from behind.
 */
public class PagerAnimation3 implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position < -1f || position > 1f) {
            page.setAlpha(0f);
        } else if (position <= 0f) {
            // The page going left slides normally.
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // The page coming from the right stays put underneath, fading and growing in.
            page.setAlpha(1f - position);
            page.setTranslationX(-page.getWidth() * position);
            float scale = 0.75f + 0.25f * (1f - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
