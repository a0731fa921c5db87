/*
 * Draws oscilloscope traces in a Swing panel from float arrays that audio threads pass to the
 * static addLiveData and addLoopData. The arrays, the color, the painting flag and the panel are
 * static, so each new GunOszi replaces the panel those methods repaint. Painting goes onto an
 * off-screen image that keeps earlier lines and is only dimmed now and then, which leaves fading
 * trails: the loop trace is drawn in a slowly cycling color and the live trace over it in
 * translucent white.
 */
package elreTra;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.sound.sampled.Mixer;
import javax.swing.JPanel;

public class GunOszi extends JPanel{

	private static final long serialVersionUID = 3501426880288136245L;
	
	int counter;
	
	double threshold;
	be.tarsos.dsp.AudioDispatcher dispatcher;
	Mixer currentMixer;
    
    private static GraphPanel panel = null;
    private static Color curColor = new Color(1, 1, 1);
    private static float[] liveData, loopData;
    private static boolean isPainting = false;
    
	public GunOszi(){
		setLayout(new BorderLayout());
		panel = new GraphPanel();
		add(panel, BorderLayout.CENTER);
	}
	
	private static class GraphPanel extends JPanel {
		private static final long serialVersionUID = 4969781241442094359L;
		private int red = 1, blue = 1, green = 1;	
		private BufferedImage offImg;
		private int state;
		private int slowDown = 0;
		
		public GraphPanel() {
			setMinimumSize(new Dimension(80, 60));
			setBackground(Color.black);
		}

		@Override
		public void paintComponent(Graphics g){
			// The static flag also makes addLiveData and addLoopData drop their updates while this
			// paint runs.
			if(isPainting || getSize().width <= 0 || getSize().height <= 0 || !isShowing()) return;
			isPainting = true;
			Graphics2D g2 = createOffImg(g);
			draw(g2);
			g2.dispose();
			if (offImg != null && isShowing()) {
	            g.drawImage(offImg, 0, 0, this);
	        }
			isPainting = false;
		}
		
		private void draw(Graphics2D g2){
			// The audio threads may swap the arrays while this draws, so it draws the ones it read.
			final float[] loopData = GunOszi.loopData, liveData = GunOszi.liveData;
			if (loopData==null) return;
			g2.setColor(nextColor());
			
			final float width = this.getWidth();
			final float height = this.getHeight();
			final float half = height/2.0f;
			// Each four floats are one segment x1, y1, x2, y2: x is a fraction of the width and y
			// an offset from the middle in heights, so y=0.25 on a 200-pixel panel gives
			// 100-50=50. Array lengths must be multiples of four.
			for (int i = 0; i < loopData.length;i+=4){
				g2.drawLine((int)(loopData[i]*width), (int)(half-loopData[i+1]*height), (int)(loopData[i+2]*width), (int)(half-loopData[i+3]*height));
			}
			if (liveData!=null){
				g2.setColor(new Color(255,255,255,100));
				for (int i = 0; i < liveData.length;i+=4){
					g2.drawLine((int)(liveData[i]*width), (int)(half-liveData[i+1]*height), (int)(liveData[i+2]*width), (int)(half-liveData[i+3]*height));
				}
			}
		}
		
		public Graphics2D createOffImg(Graphics g){
			Graphics2D g2 = null;
			if (offImg==null || offImg.getWidth() != getSize().width ||
            offImg.getHeight() != getSize().height) {
            // Only a size change makes a new image, which also drops the old trails.
            offImg =(BufferedImage)createImage(getSize().width, getSize().height);
		    }
		    if (offImg != null) {
		        g2 = offImg.createGraphics();
		    	g2.setBackground(getBackground());
		    }

		    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		    // Near-transparent black is filled only when slowDown is 10, once per twelve nextColor
		    // calls, so old lines fade instead of being erased.
		    g2.setColor(new Color(0, 0, 0, 3));
		  	if (slowDown == 10) 
		  		g2.fillRect(0,0,getSize().width, getSize().height);
	
		    return g2;
		}
		
		private Color nextColor(){
			// The test reads slowDown before incrementing it, so the color steps on every twelfth
			// call; a block that reaches the next state lets that state's block run in the same
			// call.
			if (slowDown++ > 10){			
				slowDown = 0;
				
				if (state == 0){
					green++;
					if (green == 255)
						state = 1;
				}
				if (state == 1){
					red--;
					if (red == 0)
						state = 2;
				}
				if (state == 2){
					blue++;
					if (blue == 255)
						state = 3;
				}
				if (state == 3){
					green--;
					if (green == 0)
						state = 4;
				}
				if (state == 4){
					red++;
					if (red == 255)
						state = 5;
				}
				if (state == 5){
					blue--;
					if (blue == 0)
						state = 0;
				}
				curColor = new Color(red, blue, green, 100);
				return curColor;
			}
			return curColor;
		}
		
		
	}
	
	
	public static void addLiveData(float[] osziData){
		if (!isPainting){ 
			liveData = osziData;	
			
			panel.repaint();
		}
	}
	public static void addLoopData(float[] osziData){
		if (!isPainting){ 
			loopData = osziData;	
			panel.repaint();
		}
	}
	
	public static Color getCurColor(){
		return curColor;
	}
	
}
