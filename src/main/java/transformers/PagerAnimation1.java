package transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Fade: pages stay in place and cross-fade.
 */
public class PagerAnimation1 implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1f || position >= 1f) {
            page.setAlpha(0f);
        } else {
            // Cancels the slide and fades by the distance from the centre.
            page.setTranslationX(-position * page.getWidth());
            page.setAlpha(1f - Math.abs(position));
        }
    }
}
