// Stand-in for android.support.v4.view.ViewPager (support-v4 core-ui): shows the adapter's current page, one page at a time.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {

    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    private PagerAdapter adapter;
    private int currentItem;
    private Object currentPage;
    private PageTransformer transformer;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter newAdapter) {
        if (currentPage != null) {
            adapter.destroyItem(this, currentItem, currentPage);
        }
        adapter = newAdapter;
        currentItem = 0;
        currentPage = null;
        showPage(0);
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        showPage(item);
    }

    /**
     * The margin is ignored in this stub; the real ViewPager puts that many pixels of gap between
     * pages.
     */
    public void setPageMargin(int marginPixels) {
    }

    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer pageTransformer) {
        transformer = pageTransformer;
        transformPages();
    }

    private void showPage(int item) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (currentPage != null && item == currentItem) {
            return;
        }
        if (currentPage != null) {
            adapter.destroyItem(this, currentItem, currentPage);
        }
        currentItem = item;
        currentPage = adapter.instantiateItem(this, item);
        transformPages();
    }

    private void transformPages() {
        if (transformer == null || currentPage == null) {
            return;
        }
        for (int index = 0; index < getChildCount(); index++) {
            if (adapter.isViewFromObject(getChildAt(index), currentPage)) {
                // Only the current page is transformed, always at position 0; the real ViewPager
                // calls the transformer for each attached page with its scroll offset, also during
                // swipes.
                transformer.transformPage(getChildAt(index), 0f);
            }
        }
    }
}
