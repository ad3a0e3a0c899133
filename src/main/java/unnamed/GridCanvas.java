/*
 * Shows each frame of an AnimatedImage as a cell in a centred grid and lets the user move a
 * selection with the game-action keys. The layout is worked out from the canvas size and the frame
 * count when the canvas is shown, and again whenever paint sees a new size. Painting, navigation
 * and getSelectedIndex all rely on the rows, columns and cell sizes that layout sets. The
 * selection is kept as a row and a column, and FIRE passes an OK command to the text box listener.
 */
package unnamed;

import com.zenvilor.micro.text.AnimatedImage;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

final class GridCanvas 
	extends Canvas {
	// state
	private int row, column;
	private final SmileyTextBox listener;
	private AnimatedImage dataSource;
	
	// layout
	private int rows, columns;			// whole fitted cells
	private int cellHeight, cellWidth;	// dimensions of the same
	private int originX, originY;		// local screen position of grid
	private int padding;				// per-cell padding
	
	// cached canvas size and item count
	private int canvasWidth, canvasHeight, itemCount;
	
	public GridCanvas(SmileyTextBox listener, AnimatedImage dataSource) { 
		this.listener = listener;
		
		setFullScreenMode(!true);
		row = 0;
		column = 0;
		
		this.dataSource = dataSource; 
		this.itemCount = dataSource.getFrameCount();
	}
	
	public final int getSelectedIndex() { 
		// Row-major index: with 9 columns, row 2 column 1 is frame 19.
		return row * columns + column;
	}
	
	protected final void paint(Graphics g) {
		if (canvasWidth != getWidth() ||
			canvasHeight != getHeight())
		{
			layoutGrid();
		}
		
		g.setColor(0x00FFFFFF);
		g.fillRect(0,0,getWidth(),getHeight());

		int restartX = originX;
		int baseX = originX, baseY = originY, index = 0;
		// Stops at itemCount, so a partial last row stays empty and frames dropped by layoutGrid
		// are never drawn.
		for (int row = 0; row < rows && index < itemCount; ++row, baseY += cellHeight) { 
			for (int col = 0; col < columns && index < itemCount; ++col, index++) {
				dataSource.setCurrentFrame(index);
				dataSource.getLayout().setOrigin(0,0);
				

				g.translate(baseX + padding, baseY + padding);
				dataSource.paintInternal(g, null);
				
				if (index == getSelectedIndex()) { 
					g.setColor(0);
					g.drawRect(-1,-1, dataSource.getWidth2() + 2, dataSource.getHeight2() + 2);
				}
				
				// Removes the whole current translation, not just this cell's offset, before the
				// next cell.
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				baseX += cellWidth;
			}

			baseX = restartX;
		}
	}
	
	private void layoutGrid() { 
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		itemCount = dataSource.getFrameCount();
		
		// First try one pixel of margin and padding: at width 176 with 16-pixel frames a cell is
		// 18 wide, (176-2)/18 gives 9 columns, and 20 frames need 3 rows.
		setLayout(0x1, 0x1, 0x1);
		if (rows * cellHeight > canvasHeight) { 
			setLayout(0,0,0);
		}
		
		// If the grid is still too tall with no padding, trailing frames are dropped one at a time
		// until the rows fit.
		while (rows * cellHeight > canvasHeight &&
			itemCount > 0)
		{
			--itemCount;
			setLayout(0,0,0);
		}
		
		originX = (canvasWidth - columns * cellWidth) / 2;
		originY = (canvasHeight - rows * cellHeight) / 2;
	}
	
	private void setLayout(int x, int y, int pad) { 
		originX = x;
		originY = y;
		padding = pad;
		
		cellWidth = dataSource.getWidth2() + pad * 2;
		cellHeight = dataSource.getHeight2() + pad * 2;
		
		columns = (canvasWidth - x * 2) / cellWidth;
		rows = itemCount / columns;
		if (itemCount % columns > 0)  { 
			rows++;
		}
	}
	
	protected final void showNotify() {
		layoutGrid();
	}
	
	protected final void keyPressed(int commandId) { 
		handleAction(getGameAction(commandId));
	}
	
	protected final void keyRepeated(int keyCode) {
		handleAction(getGameAction(keyCode));
	}
	
	private void handleAction(int action) { 
		
		switch (action) { 
		case LEFT:
			if (--column < 0) {
				column = columns-1; 
				handleAction(UP);
			}
			break;
		case RIGHT:
			if ((++column == columns) || 
				getSelectedIndex() >= itemCount) 
			{
				column = 0;
				handleAction(DOWN);
			}
			break;
		case UP:
			if (--row < 0) { 
				row = rows - 1;
			}
			break;
		case DOWN:
			if (++row == rows) { 
				row = 0;
			}
			break;
		case FIRE:
			listener.commandAction(new Command("", Command.OK, 0), this);
		}
		
		// Pulls the column back onto the last frame when a move lands past the end of a partial
		// last row.
		while (getSelectedIndex() >= itemCount) { 
			--column;
		}
		
		repaint();
	}
}
