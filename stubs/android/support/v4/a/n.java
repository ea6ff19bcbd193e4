// Stand-in for android.support.v4.app.FragmentManager (support-v4, shrunk name n); the pager adapter only carries it.
package android.support.v4.a;

public class n {
}
