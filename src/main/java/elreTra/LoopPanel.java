/*
 * Lays out a black panel with the step bar on top and, once startOszi is called, a GunOszi plot
 * below it that takes the remaining height. setStep passes the current step on to the step bar.
 */
package elreTra;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public class LoopPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private GunOszi gunPlotPanel;
	private GridBagConstraints plotConstraints;
	private GunStepperPanel gunStepperPanel;

	/**
	 * This is the default constructor
	 */
	public LoopPanel() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setSize(300, 200);
		this.setBackground(Color.black);
		this.setForeground(Color.white);
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Row 0 gets no extra height, so the step bar keeps its preferred height and row 1 takes
		// the spare space.
		gridBagLayout.rowWeights = new double[] { 0D, 1D };
		gridBagLayout.columnWeights = new double[] { 1D };
		this.setLayout(gridBagLayout);
		gunStepperPanel = getGunStepper();
		GridBagConstraints stepperConstraints = new GridBagConstraints();
		stepperConstraints.anchor = GridBagConstraints.NORTH;
		stepperConstraints.insets = new Insets(0, 0, 5, 0);
		stepperConstraints.fill = GridBagConstraints.HORIZONTAL;
		stepperConstraints.gridx = 0;
		stepperConstraints.gridy = 0;
		this.add(gunStepperPanel, stepperConstraints);
		// Kept in a field because the plot is added only later, by startOszi, in row 1.
		plotConstraints = new GridBagConstraints();
		plotConstraints.gridx = 0;
		plotConstraints.insets = new Insets(10, 10, 10, 10);
		plotConstraints.anchor = GridBagConstraints.NORTH;
		plotConstraints.weighty = 1D;
		plotConstraints.fill = GridBagConstraints.BOTH;
		plotConstraints.gridy = 1;
	}

	private GunStepperPanel getGunStepper() {
		if (this.gunStepperPanel == null) {
			gunStepperPanel = new GunStepperPanel();
			gunStepperPanel.setBackground(Color.BLACK);
		}
		return gunStepperPanel;
	}

	protected void startOszi() {
		this.add(getGunPlotPanel(), plotConstraints);
		// revalidate makes the layout place the newly added plot in a panel that may already be
		// shown.
		this.revalidate();
	}

	/**
	 * This method initializes gunPlotPanel
	 * 
	 * @return GunOszi
	 */
	private GunOszi getGunPlotPanel() {
		if (this.gunPlotPanel == null) {
			gunPlotPanel = new GunOszi();
		}
		return gunPlotPanel;
	}

	public GunOszi getOszi() {
		// Returns null until startOszi has run, as only getGunPlotPanel creates the plot.
		return gunPlotPanel;
	}

	protected void setStep(int step) {
		this.gunStepperPanel.setStep(step);
	}
}
