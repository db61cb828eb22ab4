package uc.unicredit.plugin;

/**
 * The event tracker handed to the capture SDK's configuration; the app tracks no capture events.
 */
public class GiniEventTracker {
}
