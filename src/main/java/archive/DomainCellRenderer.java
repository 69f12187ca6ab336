/*
 * Renders domain entries in a combo-box list, showing each entry's label and using its route, or
 * its identifier when the route is empty, as tooltip text for the list and the dialog's provider
 * box.
 */
package archive;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

final class DomainCellRenderer extends BasicComboBoxRenderer {

	private LoginDialog dialog;

	DomainCellRenderer(LoginDialog dialog) {
		this.dialog = dialog;		
	}
	
	@Override
	public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

        DomainItem entry = null;
        
		if (value instanceof DomainItem) {
        	entry = (DomainItem)value;        	
        }
		
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
            // Index is -1 when the renderer paints the closed combo box's current value, so only
            // real list rows set the list tooltip.
            if (index >= 0 && entry != null) {
            	list.setToolTipText(StringUtils.isNotEmpty(entry.route) ? entry.route : entry.identifier);
            }
        }
        else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

        // Values that are not a DomainItem render as blank text.
        setText(entry == null ? "" : value.toString());
        
        
		// Runs for every painted cell, so the provider box tooltip ends up matching the last cell
		// rendered.
		dialog.providerBox.setToolTipText((entry == null) ? "" : (StringUtils.isNotEmpty(entry.route)?entry.route:entry.identifier));       


        return this;	
    }
}
