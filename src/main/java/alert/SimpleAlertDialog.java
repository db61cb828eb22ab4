package alert;

/**
 * The scan screen's general alert; the screen holds one and shows none yet.
 */
public class SimpleAlertDialog {
}
