package se.pridatro.market.v2.gui.activitys;

import android.app.Activity;
import android.os.Bundle;

/**
 * A bare activity that sets up one test case: the SupportTesting class named by the TEST_CASE
 * extra, such as a dialog that then shows itself here.
 */
public class TestingActivity extends Activity {

    public static final String TEST_CASE = "testCase";

    public interface SupportTesting {
        void setupTestCase(TestingActivity activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String testCase = getIntent().getStringExtra(TEST_CASE);
        if (testCase != null && savedInstanceState == null) {
            try {
                ((SupportTesting) Class.forName(testCase).newInstance()).setupTestCase(this);
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new IllegalArgumentException("No test case " + testCase, e);
            }
        }
    }
}
