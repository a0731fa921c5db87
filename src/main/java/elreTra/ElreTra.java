/*
 * Runs a Swing window around a looping audio sampler. It keeps window and input settings in a
 * properties file under the user's home folder, finds the saved capture mixer by name, and drives
 * a LoopThread built on the LoopPanel shown in the window. main builds the frame on the event
 * thread and then calls initApp, which either starts the loop thread at once or shows the input
 * dialog and leaves the start to a background monitor thread that polls the shared currentMixer.
 * The shared props object is changed by the menus, window listeners and save/load dialogs, and
 * storeOptions writes it to disk on exit and on each fullscreen toggle.
 */
package elreTra;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class ElreTra implements KeyListener {

	/**
	 * Folder and file that hold all settings: getJFrame creates the folder, storeOptions writes
	 * the file and loadProps reads it.
	 */
	public static final String fileDir = System.getProperty("user.home")
			+ System.getProperty("file.separator") + ".elreTra";
	public static final String fileName = fileDir
			+ System.getProperty("file.separator") + "ElreTra.conf";
	/**
	 * Single settings store for the window, with the keys x, y, w, h, extState, unDecorated,
	 * autoLoad, input, parentFolder and childFolder; the constructor replaces it with the loaded
	 * file.
	 */
	private Properties props = new Properties();
	private JFrame jFrame = null;
	private JPanel jContentPane = null;
	private JMenuBar jJMenuBar = null;
	private JMenu fileMenu = null;
	private JMenu helpMenu = null;
	private JMenuItem exitMenuItem = null;
	private JMenuItem shortcutsMenuItem = null;
	private JMenuItem saveMenuItem = null;
	private JDialog shortcutsDialog = null;
	private JPanel shortcutsContentPane = null;
	private JLabel shortcutsLabel = null;
	private LoopPanel loopPanel = new LoopPanel();
	private LoopThread loopThread = null;
	private JMenuItem fullscreenMenuItem = null;
	/**
	 * True while the frame is decorated. getFullscreenMenuItem sets it from the stored unDecorated
	 * flag while the frame is built, and toggleFullscreen flips it.
	 */
	private boolean windowed = false;
	private JMenuItem loadMenuItem = null;
	private JCheckBoxMenuItem autoLoadMenuItem = null;
	protected static boolean autoSave = false;
	protected static File sampleFolder = null;
	/**
	 * Volatile because the monitor thread started in initApp polls it and must see writes made on
	 * other threads.
	 */
	protected static volatile Mixer currentMixer = null;
	private JMenuItem inputMenuItem;
	final GunInputDialog inputDialog = new GunInputDialog();
	/**
	 * Set by autoLoad so the stored sample folder is loaded at most once per run.
	 */
	private boolean loaded;

	public ElreTra() {
		// Must run before any menu item is built, because getAutoLoadMenuItem and
		// getFullscreenMenuItem read props while getJFrame builds the menu bar.
		props = loadProps(fileName);
	}

	/**
	 * Expects the frame to exist already, since the input dialog is placed relative to it. It
	 * resolves the saved mixer, creates the loop thread when possible, and finally starts the
	 * monitor thread that reacts to later mixer choices.
	 */
	protected void initApp() throws Exception {
		// A missing autoLoad key reads as false, so the check box starts cleared on a first run.
		getAutoLoadMenuItem().setSelected(
				Boolean.parseBoolean(props.getProperty("autoLoad", "false")));

		if (props.getProperty("input") != null) {
			System.out.println("load input "
					+ props.getProperty("input"));
			// Yields null when no present capture mixer's name contains the saved text, which
			// sends control to the dialog branch below.
			currentMixer = setSavedMixer(props.getProperty("input",null));
		}
		if (currentMixer != null) {
			try {
				loopThread = new LoopThread(loopPanel);
			} catch (Exception e) {
				inputDialog.setInfoLabelText(e.getLocalizedMessage(), true);
				e.printStackTrace();
				// Clearing the mixer makes the code below show the input dialog instead of
				// starting a loop thread that could not be built.
				currentMixer = null;
			}
		}
		// Without a saved input, or when it is no longer there or cannot be opened, the loop thread
		// is not started here; the monitor thread starts it once a mixer is chosen in the dialog.
		if (currentMixer == null) {
			inputDialog.setVisible(true);
			inputDialog.setLocationRelativeTo(getJFrame());
		} else {
			// Reached only when the LoopThread constructor succeeded, so loopThread is non-null
			// here.
			loopThread.start();

			updateMixerInfo(inputDialog);
			inputDialog.setSelectedMixer(currentMixer.getMixerInfo().getName());
			try {
				// autoLoad runs only on this path, where a saved mixer worked at startup; a
				// failure is printed and does not stop the monitor thread from starting.
				autoLoad();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// the monitor thread
		(new Thread(new Runnable() {
			@Override
			public void run() {
				// Starting from the mixer already in use means that mixer is not restarted; when
				// it is null, the first non-null choice creates the loop thread.
				Mixer lastMixer = currentMixer;
				while (true) {
					try {
						// Polls every 100 ms; the thread never ends by itself and stops only when
						// System.exit closes the application.
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					// watch for changed settings
					while (currentMixer != lastMixer) {
						// No loop thread exists yet when initApp found no saved mixer or could not
						// open it, so the first chosen mixer creates and starts it.
						if (loopThread == null) {
							try {
								loopThread = new LoopThread(loopPanel);
								loopThread.start();
								updateMixerInfo(inputDialog);
							} catch (Exception e) {
								inputDialog.setInfoLabelText(e.getLocalizedMessage(),
										true);
								e.printStackTrace();
							}
						} else {
							try {
								loopThread.restartInput(currentMixer);
								updateMixerInfo(inputDialog);
							} catch (Exception e) {
								inputDialog.setInfoLabelText(e.getLocalizedMessage(),
										true);
								e.printStackTrace();
							}
						}
						// The inner while re-checks afterwards, so a mixer chosen again during a
						// slow restart is picked up before the next sleep.
						lastMixer = currentMixer;
					}
				}

			}
		})).start();
	}

	/**
	 * Searches all mixers whose first target line is a TargetDataLine and whose name contains the
	 * saved text. Each match is opened line by line only to log it, and any
	 * LineUnavailableException makes the whole search return null. With several matches the last
	 * one in AudioSystem order wins: if the saved text is "USB" and two mixer names contain it,
	 * the second is returned.
	 */
	private Mixer setSavedMixer(String property) {
		
		if(property == null)return null;
		
		Mixer.Info[] mixerInfos = AudioSystem.getMixerInfo();
		Mixer mixer = null;
		for (Mixer.Info info: mixerInfos) {
		  Mixer m = AudioSystem.getMixer(info);
		  Line.Info[] lineInfos = m.getTargetLineInfo();
		  if (lineInfos.length >= 1 && lineInfos[0].getLineClass().equals(TargetDataLine.class)) {
				  String mixerName = info.getName();
			  if(mixerName.contains(property)){
		    System.out.println("Line Name: " + info.getName());
		    System.out.println("Line Description: " + info.getDescription());
		    for (Line.Info lineInfo : lineInfos) {
				System.out.println("\t---" + lineInfo);
				Line line;
				try {
					line = m.getLine(lineInfo);
				} catch (LineUnavailableException e) {
					e.printStackTrace();
					return null;
				}
				System.out.println("\t-----" + line);
		    }
		    mixer = m;
			  }
		  }
		}
		return mixer;
	}

	/**
	 * Needs currentMixer to be non-null. Storing the name under "input" lets the next start find
	 * the same mixer, once storeOptions writes props.
	 */
	protected void updateMixerInfo(GunInputDialog dialog) {
		Mixer.Info mixerInfo = currentMixer.getMixerInfo();
		
		dialog.setInfoLabelText("using " + mixerInfo.getName(), false);
		props.setProperty("input", mixerInfo.getName());
	}

	/**
	 * Starts a sample load only when nothing was loaded yet, a loop thread exists, autoLoad is
	 * stored as true and the stored childFolder still exists on disk.
	 */
	protected void autoLoad() throws Exception {
		// the autoloader after thread start
		if (!loaded && (loopThread != null)
				&& (props.getProperty("autoLoad") != null) &&
		(Boolean.parseBoolean(props.getProperty("autoLoad"))) &&
		(props.getProperty("childFolder")) != null
				&& (new File(props.getProperty("childFolder")).exists())) {
			sampleFolder = new File(props.getProperty("childFolder"));
			GunSampleLoader gsl = new GunSampleLoader(sampleFolder,
					loopThread.getGunRecorder());
			gsl.start();
			// autoSave is a static flag set only here, once the stored folder is loading.
			autoSave = true;
			loaded = true;
		
		}
	}

	/**
	 * Everything runs on the Swing event thread: look and feel and menu colours go in first, then
	 * the frame is shown, then initApp resolves the input.
	 */
	public static void main(String[] args) {
		// invoke application instance in the swing event thread
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				ElreTra application = new ElreTra();

				Color foreground = Color.magenta;
				Color background = Color.black;

				try {
					// A failure to set the cross-platform look and feel is ignored and the default
					// stays in place.
					UIManager.setLookAndFeel(UIManager
							.getCrossPlatformLookAndFeelClassName());
				} catch (ClassNotFoundException | InstantiationException
						| IllegalAccessException
						| UnsupportedLookAndFeelException e) {
				}

				// These UIManager keys must be set before getJFrame builds the menus, or the menu
				// bar keeps the default colours.
				UIManager.put("MenuBar.background", background);
				UIManager.put("Menu.background", background);
				UIManager.put("MenuItem.background", background);
				UIManager.put("MenuItem.foreground", foreground);
				UIManager.put("CheckBoxMenuItem.background", background);
				UIManager.put("CheckBoxMenuItem.foreground", foreground);
				UIManager.put("Menu.borderPainted", false);
				UIManager.put("MenuItem.borderPainted", false);
				UIManager.put("MenuItem.selectionBackground", foreground);
				UIManager.put("MenuItem.selectionForeground", background);
				UIManager.put("Menu.foreground", foreground);

				// Showing the frame before initApp lets the input dialog be placed relative to a
				// visible window.
				application.getJFrame().setVisible(true);
				application.getJFrame().requestFocus();

				try {
					application.initApp();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * This method initializes jFrame
	 * 
	 * @return javax.swing.JFrame
	 */
	private JFrame getJFrame() {
		// Builds the frame on first call and returns the same instance afterwards; the menu bar,
		// and so the full menu tree, is built here.
		if (jFrame == null) {
			jFrame = new JFrame();
			jFrame.setTitle("ElreTra");
			jFrame.setBackground(Color.black);
			jFrame.setForeground(Color.white);
			jFrame.setJMenuBar(getJJMenuBar());
			jFrame.setContentPane(getJContentPane());
			jFrame.addKeyListener(this);
			// Closing is handled by the listener below, so settings are stored before the process
			// exits.
			jFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

			jFrame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent we) {
					try {
						storeOptions(jFrame, props);
					} catch (Exception e) {
						e.printStackTrace();
					}
					System.exit(0);
				}
			});

			jFrame.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					// Size and position are recorded only while the frame is not maximized, so the
					// stored x, y, w and h stay those of the normal window.
					if (jFrame.getExtendedState() != JFrame.MAXIMIZED_BOTH) {
						Dimension d = jFrame.getSize();
						int w = (int) d.getWidth();
						int h = (int) d.getHeight();
						props.setProperty("w", w + "");
						props.setProperty("h", h + "");
					}
				}

				@Override
				public void componentMoved(ComponentEvent e) {
					if (jFrame.getExtendedState() != JFrame.MAXIMIZED_BOTH) {
						Point l = jFrame.getLocation();
						int x = (int) l.getX();
						int y = (int) l.getY();
						props.setProperty("x", x + "");
						props.setProperty("y", y + "");
					}
				}
			});
			// load options if exists
			new File(fileDir).mkdirs();
			File optionsFile = new File(fileName);
			if (optionsFile.exists()) {
				try {
					// restoreOptions reads the file again and applies bounds, extended state and
					// decoration while the frame is not yet displayable.
					restoreOptions(jFrame, props);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			} else {
				// Without a settings file the frame gets the same 400 by 250 default that
				// loadProps writes into props.
				jFrame.setSize(400, 250);
				// Center the window
				jFrame.setLocationRelativeTo(null);
			}

		}

		return jFrame;
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(loopPanel, BorderLayout.CENTER);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jJMenuBar
	 * 
	 * @return javax.swing.JMenuBar
	 */
	private JMenuBar getJJMenuBar() {
		if (jJMenuBar == null) {
			jJMenuBar = new JMenuBar();
			jJMenuBar.add(getFileMenu());
			jJMenuBar.add(getHelpMenu());
		}
		return jJMenuBar;
	}

	/**
	 * This method initializes jMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getFileMenu() {
		if (fileMenu == null) {
			fileMenu = new JMenu();
			fileMenu.setText("ElreTra");
			fileMenu.add(getInputMenuItem());
			fileMenu.add(getSaveMenuItem());
			fileMenu.add(getLoadMenuItem());
			fileMenu.add(getAutoLoadMenuItem());
			fileMenu.add(getFullscreenMenuItem(props));
			fileMenu.add(getExitMenuItem());
		}
		return fileMenu;
	}

	/**
	 * This method initializes jMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getHelpMenu() {
		if (helpMenu == null) {
			helpMenu = new JMenu();
			helpMenu.setText("Help");
			helpMenu.add(getShortcutsMenuItem());
		}
		return helpMenu;
	}

	/**
	 * This method initializes jMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getExitMenuItem() {
		if (exitMenuItem == null) {
			exitMenuItem = new JMenuItem();
			exitMenuItem.setText("Exit");
			exitMenuItem.setAccelerator(KeyStroke.getKeyStroke(
					KeyEvent.VK_ESCAPE, 0));
			exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					try {
						storeOptions(jFrame, props);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					System.exit(0);
				}
			});
		}
		return exitMenuItem;
	}

	/**
	 * This method initializes jMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getShortcutsMenuItem() {
		if (shortcutsMenuItem == null) {
			shortcutsMenuItem = new JMenuItem();
			shortcutsMenuItem.setText("Shortcuts");
			shortcutsMenuItem
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							// The dialog is modal, so setVisible blocks until it is closed; it
							// opens 20 pixels right of and below the frame's corner.
							JDialog shortcutsDialog = getShortcutsDialog();
							shortcutsDialog.pack();
							Point loc = getJFrame().getLocation();
							loc.translate(20, 20);
							shortcutsDialog.setLocation(loc);
							shortcutsDialog.setVisible(true);
						}
					});
		}
		return shortcutsMenuItem;
	}

	/**
	 * This method initializes shortcutsDialog
	 * 
	 * @return javax.swing.JDialog
	 */
	private JDialog getShortcutsDialog() {
		if (shortcutsDialog == null) {
			shortcutsDialog = new JDialog(getJFrame(), true);
			shortcutsDialog.setTitle("Shortcuts");
			shortcutsDialog.setContentPane(getShortcutsContentPane());
		}
		return shortcutsDialog;
	}

	/**
	 * This method initializes shortcutsContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getShortcutsContentPane() {
		if (shortcutsContentPane == null) {
			shortcutsContentPane = new JPanel();
			shortcutsContentPane.setLayout(new BorderLayout());
			shortcutsContentPane.add(getShortcutsLabel(), BorderLayout.NORTH);
		}
		return shortcutsContentPane;
	}

	/**
	 * This method initializes shortcutsLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getShortcutsLabel() {
		if (shortcutsLabel == null) {
			shortcutsLabel = new JLabel();
			// The listed keys match the characters that keyPressed forwards to the loop thread.
			shortcutsLabel
					.setText("<html><ul><li>d: delete latest sample</li>"
							+ "<li>m: more samples</li>"
							+ "<li>l: less samples</li>"
							+ "<li>+: faster</li>" + "<li>-: slower</li></ul></html>");
			shortcutsLabel.setHorizontalAlignment(SwingConstants.CENTER);
		}
		return shortcutsLabel;
	}

	/**
	 * This method initializes jMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getSaveMenuItem() {
		if (saveMenuItem == null) {
			saveMenuItem = new JMenuItem();
			saveMenuItem.setText("Save");
			// The true argument makes Ctrl+S fire on key release rather than on press.
			saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
					InputEvent.CTRL_MASK, true));
			saveMenuItem.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					showSaveDialog();
				}
			});
		}
		return saveMenuItem;
	}

	/**
	 * This method initializes jMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getLoadMenuItem() {
		if (loadMenuItem == null) {
			loadMenuItem = new JMenuItem();
			loadMenuItem.setText("Load");
			loadMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,
					InputEvent.CTRL_MASK, true));
			loadMenuItem.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					try {
						showLoadDialog();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			});
		}
		return loadMenuItem;
	}

	/**
	 * This method initializes jCheckBoxMenuItem
	 * 
	 * @return javax.swing.JCheckBoxMenuItem
	 */
	private JCheckBoxMenuItem getAutoLoadMenuItem() {
		if (autoLoadMenuItem == null) {
			autoLoadMenuItem = new JCheckBoxMenuItem();
			// Reads the stored autoLoad flag; initApp sets the check box again from the same key
			// later.
			if (props.getProperty("autoLoad") != null) {
				autoLoadMenuItem.setSelected(Boolean.parseBoolean(props
						.getProperty("autoLoad")));
			}
			autoLoadMenuItem.setText("AutoLoader");
			autoLoadMenuItem.setAccelerator(KeyStroke.getKeyStroke(
					KeyEvent.VK_A, InputEvent.CTRL_MASK, true));
			autoLoadMenuItem
					.addActionListener(new java.awt.event.ActionListener() {
						@Override
						public void actionPerformed(java.awt.event.ActionEvent e) {
							// Only props changes here; the flag reaches disk with the next
							// storeOptions.
							props.setProperty("autoLoad", String
									.valueOf(autoLoadMenuItem.isSelected()));
						}
					});
		}
		return autoLoadMenuItem;
	}

	/**
	 * This method initializes jMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getFullscreenMenuItem(final Properties p) {
		// Built once; the listener keeps the Properties object passed in, which is the shared
		// props.
		if (fullscreenMenuItem == null) {

			// windowed is the inverse of the stored unDecorated flag and defaults to true when the
			// key is absent.
			if (p.getProperty("unDecorated") != null) {
				windowed = !Boolean.parseBoolean(p.getProperty("unDecorated"));
			} else {
				windowed = true;
			}

			fullscreenMenuItem = new JMenuItem();
			if (windowed) {
				fullscreenMenuItem.setText("Fullscreen");
			} else {
				fullscreenMenuItem.setText("Window");
			}
			fullscreenMenuItem.setAccelerator(KeyStroke.getKeyStroke(
					KeyEvent.VK_M, InputEvent.CTRL_MASK, true));
			fullscreenMenuItem
					.addActionListener(new java.awt.event.ActionListener() {

						public void actionPerformed(java.awt.event.ActionEvent e) {
							toggleFullscreen(p);

						}
					});
		}
		return fullscreenMenuItem;
	}

	/**
	 * The frame is disposed first because Swing allows setUndecorated only on a frame that is not
	 * displayable. Storing and then restoring writes the new extState and unDecorated flags and
	 * reads them back together with the last recorded normal-window bounds.
	 */
	protected void toggleFullscreen(Properties p) {
		// store the new window state, then reload it from the stored file
		if (!windowed) {
			windowed = true;
			jFrame.dispose();
			jFrame.setExtendedState(JFrame.NORMAL);
			jFrame.setUndecorated(false);
			fullscreenMenuItem.setText("Fullscreen");
			try {
				storeOptions(jFrame, p);
				restoreOptions(jFrame, p);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			jFrame.setVisible(true);
		} else {
			windowed = false;
			jFrame.dispose();
			jFrame.setExtendedState(JFrame.MAXIMIZED_BOTH);
			jFrame.setUndecorated(true);
			fullscreenMenuItem.setText("Window");
			try {
				storeOptions(jFrame, p);
				restoreOptions(jFrame, p);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			jFrame.setVisible(true);
		}

	}

	/**
	 * Saves into a new child folder named ElreTra-Samples- plus the current time in milliseconds
	 * under the chosen directory, so each save gets its own folder. The chosen and the created
	 * folder are remembered as parentFolder and childFolder, which showLoadDialog and autoLoad
	 * use.
	 */
	private void showSaveDialog() {
		JFileChooser chooser = new JFileChooser();
		// Starts in the working directory unless a stored parentFolder still exists.
		File dir = new File(".");
		if ((props.getProperty("parentFolder") != null)
				&& new File(props.getProperty("parentFolder")).exists()) {
			dir = new File(props.getProperty("parentFolder"));
		}

		chooser.setCurrentDirectory(dir);
		chooser.setDialogTitle("Samples sichern");
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setAcceptAllFileFilterUsed(false);
		if (chooser.showSaveDialog(getJFrame()) == JFileChooser.APPROVE_OPTION) {
			// generate child folder
			File folder = new File(chooser.getSelectedFile()
					.getAbsoluteFile()
					+ System.getProperty("file.separator")
					+ "ElreTra-Samples-"
					+ System.currentTimeMillis());
			if (loopThread != null) {
				loopThread.saveSamples(folder);
			}
			props.setProperty("parentFolder", chooser.getSelectedFile()
					.getAbsolutePath());
			props.setProperty("childFolder", folder.getAbsolutePath());
		} else {
			System.out.println("No Selection ");
		}
	}

	/**
	 * Opens the chooser in the last childFolder, else the last parentFolder, else the working
	 * directory. The chosen folder is loaded by a GunSampleLoader into the running loop thread's
	 * recorder and remembered as childFolder for the next autoLoad.
	 */
	protected void showLoadDialog() throws LineUnavailableException,
			UnsupportedAudioFileException, Exception {
		JFileChooser chooser = new JFileChooser();
		File dir = new File(".");

		// first try to reload the last child dir and if not existent, reopen
		// parent
		if ((props.getProperty("childFolder") != null)
				&& new File(props.getProperty("childFolder")).exists()) {
			dir = new File(props.getProperty("childFolder"));
		} else if ((props.getProperty("parentFolder") != null)
				&& new File(props.getProperty("parentFolder")).exists()) {
			dir = new File(props.getProperty("parentFolder"));
		}

		chooser.setCurrentDirectory(dir);
		chooser.setDialogTitle("Samples laden");
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setAcceptAllFileFilterUsed(false);

		if (chooser.showOpenDialog(getJFrame()) == JFileChooser.APPROVE_OPTION) {
			GunSampleLoader gsl = new GunSampleLoader(
					chooser.getSelectedFile(), loopThread.getGunRecorder());
			props.setProperty("childFolder", chooser.getSelectedFile()
					.getAbsolutePath());
			gsl.start();
		} else {
			System.out.println("No Selection ");
		}
	}

	/**
	 * store properties
	 */
	public static void storeOptions(JFrame f, Properties p) throws Exception {
		File file = new File(fileName);
		p.setProperty("extState", f.getExtendedState() + "");
		p.setProperty("unDecorated", f.isUndecorated() + "");
		BufferedWriter br = new BufferedWriter(new FileWriter(file));
		p.store(br, "Properties of the user frame");
		br.close();

	}

	/**
	 * load properties including default window size
	 */
	private static Properties loadProps(String fileName) {
		// The file is read only when it exists and is writable. Otherwise it falls back to
		// defaults: a 400 by 250 window centred on screen, normal state, decorated.
		Properties p = new Properties();
		File file = new File(fileName);
		if (file.exists() && file.canWrite()) {

			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(file));
				p.load(br);
				return p;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// if anything went wrong, set default properties including window size
		int dw = 400;
		int dh = 250;
		double centerX = Toolkit.getDefaultToolkit().getScreenSize()
				.getWidth() / 2 - (double) dw / 2;
		double centerY = Toolkit.getDefaultToolkit().getScreenSize()
				.getHeight() / 2 - (double) dh / 2;

		p.setProperty("x", String.valueOf((int) centerX));
		p.setProperty("y", String.valueOf((int) centerY));
		p.setProperty("w", String.valueOf(dw));
		p.setProperty("h", String.valueOf(dh));
		p.setProperty("extState", String.valueOf(JFrame.NORMAL));
		p.setProperty("unDecorated", String.valueOf(false));
		return p;
	}

	/**
	 * restore window bounds and state from the stored properties
	 */
	public static void restoreOptions(JFrame f, Properties p) throws IOException {
		// load properties to reset undecorated method
		p = loadProps(fileName);

		int extState = Integer.parseInt(p.getProperty("extState", "0"));
		boolean undecorated = Boolean.parseBoolean(p.getProperty("unDecorated",
				"false"));
		// center if not designated
		String centerX = (int) ((Toolkit.getDefaultToolkit().getScreenSize()
				.getWidth() - 400.0) / 2.0)
				+ "";
		String centerY = (int) ((Toolkit.getDefaultToolkit().getScreenSize()
				.getHeight() - 250.0) / 2.0)
				+ "";
		int x = Integer.parseInt(p.getProperty("x", centerX));
		int y = Integer.parseInt(p.getProperty("y", centerY));
		int w = Integer.parseInt(p.getProperty("w", "400"));
		int h = Integer.parseInt(p.getProperty("h", "250"));
		// A corner beyond the screen edge minus 10 pixels is moved to 0: on a 1920 pixel wide
		// screen, x = 1915 exceeds 1910 and becomes 0, keeping the window reachable.
		if (x > Toolkit.getDefaultToolkit().getScreenSize().getWidth() - 10.0) {
			x = 0;
		}
		if (y > Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 10.0) {
			y = 0;
		}

		Rectangle r = new Rectangle(x, y, w, h);

		f.setBounds(r);
		f.setExtendedState(extState);
		// Valid only while the frame is not displayable, which holds in getJFrame before the frame
		// is first shown and in toggleFullscreen after dispose.
		f.setUndecorated(undecorated);

	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (loopThread == null) {
			return;
		}
		if (e.getKeyChar() == 'd') {
			loopThread.removeLastSample();
		} else if (e.getKeyChar() == '+') {
			loopThread.setSpeedUp();
		} else if (e.getKeyChar() == '-') {
			loopThread.setSpeedDown();
		} else if (e.getKeyChar() == 'm') {
			loopThread.increasePlay();
		} else if (e.getKeyChar() == 'l') {
			loopThread.decreasePlay();
		} else {
			System.out.println(e.getKeyCode());
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Opens the same input dialog that initApp shows. A choice there reaches the loop thread only
	 * through the monitor thread's poll of currentMixer, not through this menu item.
	 */
	private JMenuItem getInputMenuItem() {
		if (inputMenuItem == null) {
			inputMenuItem = new JMenuItem("Choose input");
			inputMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					inputDialog.setVisible(true);
					inputDialog.setLocationRelativeTo(getJFrame());
				}
			});
			inputMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK));
		}
		return inputMenuItem;
	}
}
