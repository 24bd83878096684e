/*
 * A busy label that starts spinning as soon as it is built, drawing 12 thin bars around a 22-pixel
 * circle with a trail of 4, at a fixed 31 by 31 pixel size.
 */
package model;

import java.awt.Dimension;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import org.jdesktop.swingx.JXBusyLabel;
import org.jdesktop.swingx.icon.EmptyIcon;
import org.jdesktop.swingx.painter.BusyPainter;

public class J_OwnXBusyLabel extends JXBusyLabel
{
	public J_OwnXBusyLabel()
	{
		BusyPainter painter = new BusyPainter(
				new Rectangle2D.Float ( 0,0,7,1.6f),
				new Ellipse2D.Float ( 4.5f,4.5f, 22,22));
		painter.setTrailLength(4);
		painter.setPoints ( 12 );
		painter.setFrame ( 0 );
		setPreferredSize(new Dimension(31,31));
		this.setIcon(new EmptyIcon(31,31));
		setBusyPainter(painter);
		setBusy(true);
	}
}
