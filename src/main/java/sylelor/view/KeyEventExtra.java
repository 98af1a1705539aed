/*
 * Defines named integer key codes as public static final constants, so other code can refer to
 * these values by name without creating an instance.
 */
package sylelor.view;

public class KeyEventExtra {

    public final static int KEYCODE_VIRTUAL_MOUSE = 261;
    public final static int KEYCODE_TASK_SWITCH = 262;
    public final static int KEYCODE_MALL = 258;
    public final static int KEYCODE_SCREENBALLOT = 305;
    public final static int KEYCODE_SOURCE = 131;
    public final static int KEYCODE_OSD_MENU = 134;
    public final static int KEYCODE_CLEAN = 135;
}
