// Stand-in for android.support.v4.app.FragmentPagerAdapter (support-v4, shrunk name r): each page shows its fragment's view.
package android.support.v4.a;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class r extends PagerAdapter {

    public r(n fm) {
    }

    /** getItem(int) */
    public abstract i a(int position);

    /** getCount() */
    public abstract int b();

    @Override
    public int getCount() {
        return b();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        i fragment = a(position);
        View view = fragment.a(LayoutInflater.from(container.getContext()), container, null);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
