/*
 * Shared border instances; empty and line borders keep no per-component state, so one instance can
 * be set on any number of components.
 */
package palio.application.gui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Shared immutable borders.
 */
public final class Borders{

	public static final Border empty = BorderFactory.createEmptyBorder();
	public static final Border empty2Pixels = BorderFactory.createEmptyBorder(2, 2, 2, 2);
	public static final Border empty4Pixels = BorderFactory.createEmptyBorder(4, 4, 4, 4);
	public static final Border empty6Pixels = BorderFactory.createEmptyBorder(6, 6, 6, 6);
	public static final Border blackLine = BorderFactory.createLineBorder(Color.black);

	private Borders(){
	}
}
