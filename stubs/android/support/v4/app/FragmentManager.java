// Stand-in for android.support.v4.app.FragmentManager (support-v4); the pager adapter only carries it.
package android.support.v4.app;

public class FragmentManager {
}
