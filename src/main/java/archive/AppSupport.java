package archive;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Layout help for the dialogs.
 */
final class AppSupport
{
	private AppSupport()
	{
	}

	/**
	 * Lays out the visible components of a SpringLayout container as a compact grid of rows x cols,
	 * row by row: each column as wide as its widest cell, each row as high as its tallest. (initX,
	 * initY) is the first cell's offset, xPad and yPad the gaps between cells. Hidden components
	 * take no cell.
	 */
	static void layout(Container parent, int rows, int cols, int initX, int initY, int xPad, int yPad)
	{
		SpringLayout layout = (SpringLayout) parent.getLayout();
		List<Component> cells = new ArrayList<Component>();
		for (Component c : parent.getComponents()) {
			if (c.isVisible()) {
				cells.add(c);
			}
		}
		rows = Math.min(rows, (cells.size() + cols - 1) / cols);
		if (rows <= 0 || cols <= 0) {
			return;
		}

		Spring x = Spring.constant(initX);
		for (int c = 0; c < cols; c++) {
			Spring width = Spring.constant(0);
			for (int r = 0; r < rows; r++) {
				Component cell = cell(cells, r, c, cols);
				if (cell != null) {
					width = Spring.max(width, layout.getConstraints(cell).getWidth());
				}
			}
			for (int r = 0; r < rows; r++) {
				Component cell = cell(cells, r, c, cols);
				if (cell != null) {
					SpringLayout.Constraints constraints = layout.getConstraints(cell);
					constraints.setX(x);
					constraints.setWidth(width);
				}
			}
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}

		Spring y = Spring.constant(initY);
		for (int r = 0; r < rows; r++) {
			Spring height = Spring.constant(0);
			for (int c = 0; c < cols; c++) {
				Component cell = cell(cells, r, c, cols);
				if (cell != null) {
					height = Spring.max(height, layout.getConstraints(cell).getHeight());
				}
			}
			for (int c = 0; c < cols; c++) {
				Component cell = cell(cells, r, c, cols);
				if (cell != null) {
					SpringLayout.Constraints constraints = layout.getConstraints(cell);
					constraints.setY(y);
					constraints.setHeight(height);
				}
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}

		SpringLayout.Constraints pCons = layout.getConstraints(parent);
		pCons.setConstraint(SpringLayout.SOUTH, y);
		pCons.setConstraint(SpringLayout.EAST, x);
	}

	private static Component cell(List<Component> cells, int row, int col, int cols)
	{
		int i = row * cols + col;
		return i < cells.size() ? cells.get(i) : null;
	}
}
