/*
 * Holds a timed position entry; its text form prints time, x and y.
 */
package velnerel.game.Taxi;

import velnerel.lib.POS;

public class CarControl extends POS
{
	int time;
	int dir;
	int control;

    @Override
    public String toString() {
        return String.format("%d %d %d", time, x, y);
    }

}
