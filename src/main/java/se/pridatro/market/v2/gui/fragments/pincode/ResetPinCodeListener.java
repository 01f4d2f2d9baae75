package se.pridatro.market.v2.gui.fragments.pincode;

/**
 * Hears how the PIN code reset flow ended: the hosting screen's manager, or the target fragment.
 */
public interface ResetPinCodeListener {

    /** The adult answered the question and confirmed: the PIN code may be cleared. */
    void resetSuccessful();

    /** The flow was left without resetting. */
    void resetCanceled();
}
