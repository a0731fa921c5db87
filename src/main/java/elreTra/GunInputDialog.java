package elreTra;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Non-modal dialog listing the mixers that have a TargetDataLine. Choosing one replaces
 * ElreTra.currentMixer, which the monitor thread of initApp reacts to.
 */
public class GunInputDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private List<Mixer.Info> mixerInfos = new ArrayList<Mixer.Info>();
	private JList<String> mixerList = null;
	private JLabel infoLabel = null;

	/**
	 * This is the default constructor
	 */
	public GunInputDialog() {
		super();
		setTitle("Choose input");
		setModal(false);
		setSize(300, 200);
		setLayout(new BorderLayout());
		add(new JScrollPane(getMixerList()), BorderLayout.CENTER);
		add(getInfoLabel(), BorderLayout.SOUTH);
	}

	/**
	 * This method initializes mixerList with the mixers whose first target line is a
	 * TargetDataLine, the same test as ElreTra.setSavedMixer.
	 * 
	 * @return javax.swing.JList
	 */
	private JList<String> getMixerList() {
		if (mixerList == null) {
			DefaultListModel<String> names = new DefaultListModel<String>();
			for (Mixer.Info info : AudioSystem.getMixerInfo()) {
				Line.Info[] lineInfos = AudioSystem.getMixer(info).getTargetLineInfo();
				if (lineInfos.length >= 1 && lineInfos[0].getLineClass().equals(TargetDataLine.class)) {
					mixerInfos.add(info);
					names.addElement(info.getName());
				}
			}
			mixerList = new JList<String>(names);
			mixerList.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					int i = mixerList.getSelectedIndex();
					if (e.getValueIsAdjusting() || i < 0) {
						return;
					}
					// Marking the mixer in use, as setSelectedMixer does, changes nothing.
					Mixer.Info info = mixerInfos.get(i);
					if (ElreTra.currentMixer == null || ElreTra.currentMixer.getMixerInfo() != info) {
						ElreTra.currentMixer = AudioSystem.getMixer(info);
					}
				}
			});
		}
		return mixerList;
	}

	/**
	 * This method initializes infoLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getInfoLabel() {
		if (infoLabel == null) {
			infoLabel = new JLabel(" ");
		}
		return infoLabel;
	}

	/**
	 * Marks the entry of that name without changing the input.
	 */
	public void setSelectedMixer(String name) {
		getMixerList().setSelectedValue(name, true);
	}

	/**
	 * Shows the text below the list, in red when it tells of an error.
	 */
	public void setInfoLabelText(String text, boolean error) {
		getInfoLabel().setForeground(error ? Color.red : Color.black);
		getInfoLabel().setText(text);
	}
}
