/*
 * Implements the shell "display" command, which shows or changes a TerminalFrame's colours, font,
 * prompt and line wrap, and stores them as per-user settings through ConnectionManager services.
 * execute dispatches on the first argument: with exactly one further argument it sets that
 * attribute, otherwise it prints the current value. "save" builds an "aterm" settings document
 * that the static loadSettings later reads back through the matching get service. Both sides treat
 * the prompt "> " as the default: it is left out on save and restored on load when absent.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;

public final class DisplayCommand implements Command
{

	/**
	 * Frame whose text area, prompt and style every subcommand reads or changes.
	 */
	private final TerminalFrame terminal;
	
	public DisplayCommand( final TerminalFrame terminal )
	{
		this.terminal = terminal;
	}
	
	@Override
	public final void printUsage( final PrintStream outs )
	{
		// Describes what execute accepts; "save" is listed separately because execute treats it as
		// just another attribute name.
		outs.println( "display: " );
		outs.println( "\tsynopsis:" );
		outs.println( "\t\tAllows the terminal display characteristics to be viewed or controlled." );
		outs.println();
		outs.println( "\targuments:" );
		outs.println( "\t\t<attribute> <attribute args> [optional] If supplied, sets the attribute. If not supplied displays the current settings." );
		outs.println( "\n\t\tAttribute options are: ");
		outs.println( "\t\t\treset\t\t\t\tReset to startup mode." );
		outs.println( "\t\t\tbg-colour <colour>\tSets the background colour." );
		outs.println( "\t\t\tfg-colour <colour>\tSets the foreground colour." );
		outs.println( "\t\t\tfont-name <font>\tSets the font type." );
		outs.println( "\t\t\tfont-size <size>\tSets the font size." );
		outs.println( "\t\t\tprompt    <prompt>\tSets the line prompt." );
		outs.println( "\t\t\tlinewrap [on|off]\tEnables of disables line wrapping." );
		outs.println( "" );
		outs.println( "\t\t\tdisplay save\tSave the display settings for this user to the server" );
	}

	@Override
	public final String execute(Shell shell, String command, String[] args, PrintStream outs)
	{
		// With no arguments, the command prints a single summary line of every setting and changes
		// nothing.
		if( ( args == null ) || ( args.length == 0 ) )
		{
			// The font family comes from the text area's actual font, so it can differ from the
			// name kept by the frame.
			outs.println( new StringBuilder().append( "display [font-family " ).append( this.terminal.textArea.getFont().getFamily() ).append( ", font-name " ).append( terminal.getFontName() ).append( ", font-size " ).append( terminal.getFontSize() ).append( ", bg-colour " ).append( terminal.getBackgroundColor() ).append( ", fg-colour " ).append( terminal.getForegroundColor() ).append( ", prompt " ).append( terminal.prompt ).append( ", linewrap " ).append( terminal.textArea.getLineWrap() ? "on" : "off" ).append( "]" ).toString() );
			return null;
		}
		
		final String attr = args[0]; 
		
		try
		{
			if( attr.equalsIgnoreCase( "reset" ) )
			{
				this.terminal.resetStyle();
			}
			else if( attr.equalsIgnoreCase( "bg-colour" ) )
			{
				// Exactly two arguments set the value; any other count, such as "display
				// bg-colour" alone or with extra words, only prints the current colour.
				if( args.length == 2 )
				{
					this.terminal.setBackground( args[1] );
				}
				else
				{
					outs.println( new StringBuilder().append( "display bg-colour " ).append( terminal.getBackgroundColor() ).toString() );
				}
			}
			else if( attr.equalsIgnoreCase( "fg-colour" ) )
			{
				if( args.length == 2 )
				{
					terminal.setForeground( args[1] );
				}
				else
				{
					outs.println( new StringBuilder().append( "display fg-colour " ).append( terminal.getForegroundColor() ).toString() );
				}
			}
			else if( attr.equalsIgnoreCase( "font-size" ) )
			{
				if( args.length==2 )
				{
					// A non-numeric size such as "big" throws NumberFormatException, which reaches
					// the catch below and leaves the font unchanged.
					final int size = Integer.parseInt( args[1] );
					
					this.terminal.setFontSize( size );
				}
				else
				{
					outs.println( new StringBuilder().append( "display font-size " ).append( this.terminal.getFontSize() ).toString() );
				}
			}
			else if( attr.equalsIgnoreCase( "font-name" ) )
			{
				if( args.length==2 )
				{
					final String font = args[1];
					
					terminal.setFontName( font );
				}
				else
				{
					outs.println( new StringBuilder().append( "display font-name " ).append( terminal.getFontName() ).toString() );
				}
			}
			else if( attr.equals( "prompt" ) )
			{
				if( args.length == 2 )
				{
					final String prompt = args[1];
					
					this.terminal.prompt = prompt;
				}
				else
				{
					outs.println( new StringBuilder().append( "display prompt " ).append( this.terminal.prompt ).toString() );
				}
			}
			else if( attr.equalsIgnoreCase( "linewrap" ) )
			{
				if( args.length == 2 )
				{
					if( args[1].equalsIgnoreCase( "on" ) )
					{
						this.terminal.setLineWrap( true );
					}
					else if( args[1].equalsIgnoreCase( "off" ) )
					{
						terminal.setLineWrap( false );
					}
					else
					{
						// An unrecognised value such as "maybe" prints the accepted form instead
						// of throwing, leaving wrapping as it was.
						outs.println( "display linewrap [on|off]" );
					}
				}
				else
				{
					outs.println( new StringBuilder().append( "display linewrap " ).append( this.terminal.textArea.getLineWrap() ? "on" : "off" ).toString() );
				}
			}
			else if( attr.equalsIgnoreCase( "save" ) )
			{
				// The "app" value names which application's settings are stored, matching the key
				// loadSettings sends when reading them back.
				final XmlBuilder xml = new XmlBuilder();
				
				xml.addValue( "app", null, "aterm" );
				xml.openElement( "settings", (String[])null );

				xml.addValue( "bg-colour", null, this.terminal.getBackgroundColor() );
				xml.addValue( "fg-colour", null, this.terminal.getForegroundColor() );
				xml.addValue( "font-name", null, this.terminal.getFontName() );
				xml.addValue( "font-size", this.terminal.getFontSize() );
				// The default prompt "> " is not stored; loadSettings puts it back whenever no
				// prompt is saved.
				if( ! this.terminal.prompt.equals( "> " ) ) xml.addValue( "prompt", null, this.terminal.prompt );
				xml.addFlag( "linewrap", this.terminal.textArea.getLineWrap() );

				xml.closeElement();
				
				ConnectionManager.invokeService( this.terminal, "user.self.settings.set", xml.toXmlString() );
			}
			else
			{
				// Unknown attributes become an exception that the catch below passes on unchanged
				// to the shell.
				throw new Exception( "Invalid display attribute" );
			}
		}
		catch( final Throwable xany )
		{
			// Checked and unchecked failures alike propagate to the caller of execute without
			// being wrapped.
			throw rethrow( xany );
		}
		
		return null;
	}
	
	/**
	 * Applies the saved settings for this user to the terminal. Failures are printed on the
	 * terminal rather than thrown, so startup can continue.
	 */
	public static void loadSettings( final TerminalFrame terminal )
	{
		try
		{
			// Any settings?
			
			final XmlBuilder xml = new XmlBuilder();
			
			xml.addValue( "app", null, "aterm" );
			
			final XmlElement settings = ConnectionManager.invokeService( terminal, "user.self.settings.get", xml.toXmlString() ).findChild( "settings", false );
			
			// With no saved settings, the terminal returns to its startup style instead of keeping
			// whatever it had.
			if( settings == null )
			{
				terminal.resetStyle();
				return;
			}
			
			String value;
			
			if( ( value = settings.getAttribute( "bg-colour" ) ) != null )
			{
				terminal.setBackground( value );
			}
			
			if( ( value = settings.getAttribute( "fg-colour" ) ) != null )
			{
				terminal.setForeground( value );
			}
			
			if( ( value = settings.getAttribute( "font-name" ) ) != null )
			{
				terminal.setFontName( value );
			}
			
			int size;
			
			// A value of -1 stands for a missing font-size, so the current size is kept; a stored
			// -1 is likewise ignored.
			if( ( size = settings.getIntAttribute( "font-size", -1 ) ) != -1 )
			{
				terminal.setFontSize( size );
			}
			
			Boolean linewrap;
			
			// A null default tells an absent linewrap setting apart from an explicit off, and only
			// a present value is applied.
			if( ( linewrap = settings.getBooleanAttribute( "linewrap", (Boolean)null ) ) != null )
			{
				terminal.setLineWrap( linewrap );
			}
			
			if( ( value = settings.getAttribute( "prompt" ) ) != null )
			{
				terminal.prompt = value;
			}
			else
			{
				// Matches save, which omits "> ", so a missing prompt always means the default.
				terminal.prompt = "> ";
			}
		}
		catch( final Throwable xany )
		{
			terminal.printLine( new StringBuilder().append( "Unable to load server settings: " ).append( xany.getMessage() ).toString(), true );
		}
	}

	// Rethrows any throwable unchanged without declaring it.
	@SuppressWarnings( "unchecked" )
	private static <T extends Throwable> RuntimeException rethrow( final Throwable thrown ) throws T
	{
		// Java erases the cast to T, so a checked throwable passes through unchecked. The
		// RuntimeException return type lets callers write "throw rethrow(x)".
		throw (T)thrown;
	}
}
