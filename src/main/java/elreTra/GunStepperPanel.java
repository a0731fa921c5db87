/*
 * Draws a 16-column striped bar tinted with GunOszi's current color and highlights the column of
 * the current step. setStep stores the step and repaints the bar only when the step changes, and
 * the bar paints from the stored step each time.
 */
package elreTra;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class GunStepperPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private JComponent patternBar = null;
	/**
	 * Stays 0 until setStep is first called; step 0 puts the highlight one column left of the
	 * visible area.
	 */
	private int step;

	/**
	 * This is the default constructor
	 */
	public GunStepperPanel() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		GridBagConstraints panelConstraints = new GridBagConstraints();
		panelConstraints.gridx = 1;
		panelConstraints.fill = GridBagConstraints.HORIZONTAL;
		panelConstraints.insets = new Insets(10, 10, 10, 10);
		panelConstraints.weightx = 1.0D;
		panelConstraints.weighty = 1.0D;
		panelConstraints.gridy = 0;
		// The bar sits in row 1, spans two columns and stretches both ways with weight 1.
		GridBagConstraints patternBarConstraints = new GridBagConstraints();
		patternBarConstraints.gridx = 0;
		patternBarConstraints.fill = GridBagConstraints.BOTH;
		patternBarConstraints.insets = new Insets(10, 10, 10, 10);
		patternBarConstraints.weightx = 1.0D;
		patternBarConstraints.gridwidth = 2;
		patternBarConstraints.weighty = 1.0D;
		patternBarConstraints.gridy = 1;
		this.setSize(300, 200);
		this.setLayout(new GridBagLayout());
		this.add(getPatternBar(), patternBarConstraints);
	}

	public void setStep(int step) {
		if (this.step != step) {
			this.step = step;
			this.getPatternBar().repaint();
		}
	}

	/**
	 * This method initializes patternBar
	 * 
	 * @return javax.swing.JComponent
	 */
	private JComponent getPatternBar() {
		if (patternBar == null) {
			patternBar = new JComponent() {

				private static final long serialVersionUID = 1L;

				public void paintComponent(Graphics g) {
					int width = this.getWidth();
					int height = this.getHeight();
					// Columns are floor(width / 16) wide, so a 300-pixel bar gets 18-pixel columns
					// and the rightmost 12 pixels stay unpainted.
					int w = (int) Math.floor(width / 16D);
					Color c = GunOszi.getCurColor();
					for (int i = 0; i < 16; i++) {
						// Even columns use alpha 75 and odd ones alpha 40, which gives alternating
						// stripes.
						if (i % 2 == 0) {
							g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 75));
						} else {
							g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 40));
						}
						g.fillRect(i * w, 0, w, height);
					}
					g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 100));
					// The current step (1 to 16) is painted at alpha 100 over the stripes at column
					// index step - 1.
					g.fillRect(w * (step - 1), 0, w, height);
				}
			};
			// initialize calls setSize(300, 200) before this runs, so the bar starts 300 wide and
			// gets a height of 10 with a matching preferred height.
			this.patternBar.setSize(this.getWidth(), 10);
			this.patternBar.setPreferredSize(new Dimension(this.getWidth(), 10));
		}
		return patternBar;
	}

}
