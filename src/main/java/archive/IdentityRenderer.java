/*
 * Renders login identities in a combo box. Each cell shows the identity label, and the tooltip
 * shows the description, or the name when the description is empty. Values that are not an
 * AuthIdentity render as empty text with an empty combo tooltip.
 */
package archive;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

final class IdentityRenderer
    extends BasicComboBoxRenderer
{

    private LoginDialog owner;

    private IdentityRenderer( LoginDialog v )
    {
        owner = v;
    }

    IdentityRenderer( LoginDialog v, byte b )
    {
        this( v );
    }

    @Override
    public final Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
    {
        AuthIdentity item = null;

        if ( value instanceof AuthIdentity )
        {
            item = (AuthIdentity) value;
        }

        if ( isSelected )
        {
            setBackground( list.getSelectionBackground() );
            setForeground( list.getSelectionForeground() );

            // An index of -1 is the combo's closed display area, so the list tooltip is set only
            // for real popup rows.
            if (index >= 0 && item != null)
            {
                list.setToolTipText( ( StringUtils.isNotEmpty( item.description ) ) ? item.description : item.name );
            }
        }
        else
        {
            setBackground( list.getBackground() );
            setForeground( list.getForeground() );
        }

        setText( ( item == null ) ? "" : item.label );

        // The combo box tooltip is updated on every render call, selected or not, so it describes
        // the last item painted.
        JComboBox box = owner.loginMethodBox;

        box.setToolTipText( ( item == null ) ? "" : ( ( StringUtils.isNotEmpty( item.description ) ) ? item.description : item.name ) );

        // This one renderer instance serves as the component for every cell.
        return this;
    }
}
