package model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class is a singleton. It handles the language bundles for the whole system.
 * 
 */

public class Language implements PropertyChangeListener
{
	// The propertyChanges support
	private PropertyChangeSupport support = new PropertyChangeSupport( this );
	
	/**
	 * Compared case-sensitively against the stored Language preference.
	 */
	public static final String LANGUAGE_GERMAN = "German";
	
	public enum Languages
	{
		GERMAN, ENGLISH;
		
		/**
		 * Display name of the constant; the default branch is unreachable with the current
		 * constants.
		 */
		public String string()
		{
			switch( this )
			{
			case GERMAN:
				return LANGUAGE_GERMAN;
				
			case ENGLISH:
				return "English";
				
			default:
				return "English";
			}
		}
	}
	
	// The current language
	private Languages language;
	
	// Instance of this class.
	private static final Language instance = new Language();
	
	// The base path for all language bundles.
	private static final String baseName = Path.BASEPATH;
	
	// The filename of the default language bundle.
	private static final String filename = "language";
	
//	The filename of the language bundle for the agb dialog.
	private static final String filenameAgb = "agb";
	
	/**
	 * Constructor of this class. Sets the language listener.
	 */
	private Language()
	{
		// Listens to itself so that every locale change gets logged.
		this.addPropertyChangeListener( this );
	}
	
	/**
	 * Returns the instance of the class.
	 * 
	 * @return The instance of the class.
	 */
	public static Language getInstance()
	{
		return instance;
	}
	
	/**
	 * Set the default language
	 */
	public void setDefaultLanguage()
	{
		// Any other value, including a missing option (null), selects English.
		if( LANGUAGE_GERMAN.equals( Preferences.getInstance().getXmlOption( Preferences.Option.Language ) ) )
		{
			this.setLocale( Languages.GERMAN );
		}
		else
		{
			this.setLocale( Languages.ENGLISH );
		}
	}
	
	/**
	 * Returns the current language.
	 * 
	 * @return The current language.
	 * 
	 */
	public Locale getLocale()
	{
		//return the default language
		return Locale.getDefault();
	}
	
	/**
	 * Sets the language.
	 * 
	 * @param language The new language.
	 * 
	 */
	public void setLocale( Languages language )
	{
		// Changes the JVM-wide default locale, which affects all later formatting and bundle
		// lookups; a null argument throws NullPointerException here.
		switch( language )
		{
		case GERMAN:
			Locale.setDefault( new Locale( "de", "DE" ) );
			break;
			
		case ENGLISH:
			Locale.setDefault( new Locale( "en", "GB" ) );
			break;
		}
		
		Languages oldLanguage = this.language;
		this.language = language;
		
		// PropertyChangeSupport fires nothing when the old and new values are equal and non-null,
		// so setting the same language again is not logged.
		support.firePropertyChange( "locale", oldLanguage, language );
	}
	
	/**
	 * Returns the language bundle.
	 * 
	 * @return The language resource bundle.
	 * 
	 */
	public ResourceBundle getBundle()
	{
		// Resolved against the current default locale on each call, e.g. data.text.language_de_DE
		// after switching to German.
		return ResourceBundle.getBundle( baseName.concat( filename ) );
	}
	
	/**
	 * Returns the agb language bundle.
	 * 
	 * @return The agb language resource bundle.
	 * 
	 */
	public ResourceBundle getBundleAgb()
	{
		return ResourceBundle.getBundle( baseName.concat( filenameAgb ) );
	}
	
	/**
	 * Adds a listener to the propertyChangeSupport.
	 * 
	 * @param listener The listener to add.
	 * 
	 */
	public void addPropertyChangeListener( PropertyChangeListener listener )
	{
		this.support.addPropertyChangeListener( listener );
	}
	
	/**
	 * Removes a listener from the property change support listener list.
	 * 
	 * @param listener The listener to remove.
	 * 
	 */
	public void removePropertyChangeListener( PropertyChangeListener listener )
	{
		this.support.removePropertyChangeListener( listener );
	}
	
	/**
	 * This method is called by the PropertyChangeSupport, when the language is changed.
	 * It logs the new country of the default locale.
	 * 
	 * @param event The events fired by the PropertyChangeSupport.
	 * 
	 */
	@Override
	public void propertyChange( PropertyChangeEvent event )
	{
		// Only locale events from this singleton are logged.
		if( event.getSource().equals( Language.getInstance() ) &&
			event.getPropertyName().equals( "locale" ) )
		{
			Logging.getLogger().info( "Set language to " + this.getLocale().getCountry() );
		}
	}
}
