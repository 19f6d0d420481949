/*
 * Named integer values for the repeat button's four states, running from shuffle at 1 to repeat
 * all at 4.
 */
package view;

/**
 * The repeat button's state (repeatState, repeatIndex). onPause saves repeatIndex - 1.
 */
final class RepeatMode {

    private RepeatMode() {
    }

    static final int SHUFFLE = 1;
    static final int NORMAL = 2;
    static final int REPEAT_ONCE = 3;
    static final int REPEAT_ALL = 4;
}
