// Stand-in for android.support.v4.app.Fragment (support-v4, shrunk name i).
package android.support.v4.a;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class i {
    private Bundle arguments;

    /** onCreateView(LayoutInflater, ViewGroup, Bundle) */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** setArguments(Bundle) */
    public void g(Bundle args) {
        arguments = args;
    }

    /** getArguments() */
    public Bundle i() {
        return arguments;
    }
}
