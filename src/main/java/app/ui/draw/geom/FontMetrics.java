package app.ui.draw.geom;

/** Metrics of a TextLayout. */
public class FontMetrics {

	/** The height the wrapped text takes, so a box can centre it. */
	public int height;
}
