package velnerel.game.Taxi;

import velnerel.lib.G;
import velnerel.lib.Image;

/**
 * A passenger waiting at a stop (a cell beside the road) until the taxi stops next to them, then
 * riding to the stop picked as destination. map is the running town.
 */
public class Passenger {
	static Traffic map;

	/** The stop the passenger waits at. */
	int sx, sy;
	/** Index of the destination in the town's stops, while riding. */
	int dest = -1;

	Passenger(int sx, int sy) {
		this.sx = sx;
		this.sy = sy;
	}

	/** The car's cell touches the stop (the stop itself or one of its eight neighbours). */
	boolean isBeside(Vehicle v) {
		return Math.abs(v.sx - sx) <= 1 && Math.abs(v.sy - sy) <= 1;
	}

	/** Standing on the stop, feet on the cell's lower edge. */
	void draw(G g, Image img) {
		int px = sx * Map.SIZE + (Map.SIZE >> 1) - map.fx + MainView.cx;
		int py = (sy + 1) * Map.SIZE - 4 - map.fy + MainView.cy;
		if (map.inScreen(px, py, Map.SIZE))
			g.drawImageGL(img, px, py, 33);
	}
}
