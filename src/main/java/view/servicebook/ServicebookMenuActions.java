/*
 * Turns the command names used in the menu XML into Swing actions that call back into the dialog
 * given to the constructor. ServicebookMenuFactory receives the map and writes the labels, keys,
 * icons and tooltips onto these same action objects.
 */
package view.servicebook;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;

import model.Logging;
import model.Path;

/**
 * Menueaktionen fuer Servicebook
 * 
 * Diese Klasse verarbeitet alle Events, die <br>
 * bei Klicken auf Menues entstehen.
 */
public class ServicebookMenuActions
{
  private HashMap<String, Action>	actions;
  public static final String 		SERVICEBOOK = "servicebook.pdf";
  /**
   * The dialog whose pages and window these actions control.
   */
  private DialogServiceBook			servicebook = null;
  
  /**
   * Konstruktor
   * 
   * Jeder Menueaktion wird eine eigens erstellte Subclasse zugeordnet.
   */	
  public
  ServicebookMenuActions(DialogServiceBook servicebook)
  {
	  this.servicebook = servicebook;
	  actions = new HashMap<String, Action>();
	  // The keys must match the "name" attributes of the submenu entries in the menu XML, because
	  // configAction looks actions up by that name.
	  actions.put("FileExit", 		    new FileExitAction());
	  actions.put("PageBack", 		    new PageBackAction());
	  actions.put("PageNext", 		    new PageNextAction());
  }
  
  /**
   * Subclasses, die die Actions ausfuehren 
   */
  class FileExitAction extends AbstractAction
  {
	  private static final long	serialVersionUID = 1L;

	  public void
      actionPerformed(ActionEvent e)
      {
		  // Closes the window first, then removes the leftover ".tmp" page files from the help
		  // directory. Other files and subdirectories are left alone.
		  servicebook.dispose();
		  
		  Logging.getLogger().debug("Clean up...");
		  
		  File dir = new File(Path.SERVICEBOOK_HTML);
		  File[] files = dir.listFiles();
		  // listFiles returns null when the directory is missing or unreadable. That case and an
		  // empty directory skip the cleanup.
		  if ((files != null) && (files.length != 0))
		  {
			  for (int count = 0; count < files.length; count++)
			  {
				  // Entfernen der  temporären Dateien
				  File tmpFile = files[count];
				  if (!tmpFile.isDirectory())
				  {
					  String filename = tmpFile.getName();
					  if (filename.endsWith(".tmp"))
					  {
						  Logging.getLogger().debug("Delete File: " + filename);
						  Logging.getLogger().debug("  => successful: " + tmpFile.delete());							  
					  }
				  }				  
			  }
		  }
      }
  }
  
  class PageBackAction extends AbstractAction
  {
	  private static final long	serialVersionUID = 1L;

	  public void
      actionPerformed(ActionEvent e)
      {
		  servicebook.setBackPage();
    	  
      }		  
  }

  class PageNextAction extends AbstractAction
  {
	  private static final long	serialVersionUID = 1L;

	  public void
      actionPerformed(ActionEvent e)
      {
		  servicebook.setNextPage();
    	  
      }
  }

  
  /**
   * Bildet Actions auf eigene Klassen ab
   * 
   * @return Actions fuers Menue
   */
  public HashMap<String, 
		         Action> 
  getActions()
  {
    // Returns the map itself, so changes made by the menu factory are seen here.
    return actions;
  }
}
