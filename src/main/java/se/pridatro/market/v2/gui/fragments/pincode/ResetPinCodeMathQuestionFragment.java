/*
 * Poses a random multiplication in the PIN code reset and checks the typed answer against it. The
 * two factors live in fields. onCreate(Bundle) draws them on a first start and restores them from
 * the saved state otherwise, so a configuration change keeps the same question. onCreate(View)
 * then shows the question and wires both buttons. A wrong answer replaces both factors before the
 * question is shown again, so typing the old product a second time fails.
 */
package se.pridatro.market.v2.gui.fragments.pincode;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Random;

import se.pridatro.market.core.R;

/**
 * The middle step of the PIN code reset: a multiplication a child is unlikely to answer. The right
 * answer goes on to ResetPinCodeFinishedFragment, a wrong one asks a new question, Cancel reports
 * resetCanceled.
 */
public class ResetPinCodeMathQuestionFragment extends ResetPinCodeBaseFragment {

    /**
     * Bundle keys for the two factors. onSaveInstanceState writes them and onCreate(Bundle) reads
     * them back.
     */
    private static final String STATE_FIRST = "first";
    private static final String STATE_SECOND = "second";

    private final Random random = new Random();
    private int first;
    private int second;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_reset_pin_code_math;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring instead of drawing anew keeps the question the user is looking at; a fresh
        // draw here would make an answer already worked out wrong.
        if (savedInstanceState != null) {
            first = savedInstanceState.getInt(STATE_FIRST);
            second = savedInstanceState.getInt(STATE_SECOND);
        } else {
            newQuestion();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_FIRST, first);
        outState.putInt(STATE_SECOND, second);
    }

    @Override
    protected void onCreate(View view) {
        showQuestion();
        findViewById(R.id.negativeButton).setOnClickListener(v -> getListener().resetCanceled());
        findViewById(R.id.positiveButton).setOnClickListener(v -> {
            EditText answerView = (EditText) findViewById(R.id.answer);
            if (isCorrect(answerView.getText().toString())) {
                showFragment(new ResetPinCodeFinishedFragment());
            } else {
                // New factors are drawn before showQuestion so the text shows the new product. The
                // field is then cleared so the old answer is not sent again.
                newQuestion();
                showQuestion();
                answerView.setText("");
                answerView.setError(getString(R.string.reset_pin_code_wrong_answer));
                answerView.requestFocus();
            }
        });
    }

    /**
     * Example: with first 12 and second 7 the product is 84, and " 84 " passes after trim. "84.0",
     * an empty string, letters or a number too large for int make parseInt throw, and that counts
     * as wrong.
     */
    boolean isCorrect(String answer) {
        try {
            return Integer.parseInt(answer.trim()) == first * second;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** A two-digit number from 11 to 19 times a one-digit number from 3 to 9. */
    private void newQuestion() {
        // nextInt(9) gives 0 to 8, so first is 11 to 19. nextInt(7) gives 0 to 6, so second is 3
        // to 9. The product therefore lies between 33 and 171.
        first = 11 + random.nextInt(9);
        second = 3 + random.nextInt(7);
    }

    private void showQuestion() {
        ((TextView) findViewById(R.id.description)).setText(getString(R.string.reset_pin_code_math_question, first, second));
    }
}
