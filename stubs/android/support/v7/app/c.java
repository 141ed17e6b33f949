/* Stand-in for the support library's obfuscated AppCompatActivity twin. */
package android.support.v7.app;

public class c extends AppCompatActivity {
}
