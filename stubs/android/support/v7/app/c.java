// Stand-in for android.support.v7.app.AppCompatActivity under its shrunk name c (BaseActivity).
package android.support.v7.app;

public class c extends AppCompatActivity {
}
