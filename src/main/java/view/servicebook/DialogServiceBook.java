/*
 * Shows the help window, with a table-of-contents tree on the left and a read-only HTML pane on
 * the right, under a menu bar and toolbar built from the actions of ServicebookMenuActions. Each
 * help page is stored encoded on disk. setPage decodes it into a sibling ".tmp" file, loads that
 * file into the editor, then deletes it. The page index returned by the tree is kept in
 * currentPage, and the back and next commands pass that index to the tree. initComponents must run
 * before setPage, because setPage writes into the editor it creates.
 */
package view.servicebook;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

import model.Language;
import model.Logging;
import model.Path;
import model.database.DataEncrypten;

/**
 * GUI of Servicebook
 * 
 * Diese Klasse stellt das Hilfefenster dar. 
 * 
 */
public class DialogServiceBook extends JDialog 
{
	private static final long serialVersionUID = 1L;
	/**
	 * Builds the menu bar and toolbar from an action map whose actions call back into this dialog.
	 */
	private ServicebookMenuFactory		mf;
	/**
	 * Table-of-contents component shown in the left tab. It also turns a page name into the index
	 * stored in currentPage and receives the back and next requests.
	 */
	private ServicebookTocFactory 		tree;
	private ResourceBundle				resource;
	private ClassLoader					loader = getClass().getClassLoader();
	/**
	 * Index of the shown page as returned by tree.getPage, or 0 when no page name was given and
	 * the index page is shown.
	 */
	private int							currentPage;
	
	// Oberflächenelemente
	private JEditorPane			editor;
	private JMenuBar 			menubar;
	private JPanel 				panelHtml;
	private JPanel 				panelToc;
	private JPanel 				panelToolbar;
	private JPanel 				panelTree;
	private JScrollPane 		scrollPaneEditor;
	private JScrollPane 		scrollPaneTree;
	private JSplitPane 			splitPane;
	private JTabbedPane 		tabbedPane;
	private JToolBar 			toolbar;
      
    /**
     * Konstruktor der Klasse
     *  
     * @param parent GUI, aus dem die Klasse aufgerufen wird 
     * @param modal ist der Dialog modal (true)
     * @param page aufzurufende Servicebook-Seite
     * @param anchor auf dieser Seite aufzurufender Anker
     */
    public DialogServiceBook(final Frame parent, boolean modal, String page, String anchor) 
    {
        super(parent, modal);
        // The actions need this dialog and the menu factory needs the actions, so both exist
        // before initComponents asks for the toolbar and menu bar.
        mf = new ServicebookMenuFactory(new ServicebookMenuActions(this).getActions());
        tree = new ServicebookTocFactory(this);
        resource = Language.getInstance().getBundle();
        
        initComponents();
        // Must follow initComponents, since setPage uses the editor created there.
        setPage(page, anchor);
    }
    
    /**
     * Erzeugt die GUI des Servicebook.
     */
	private void initComponents() 
    {

		panelToolbar = new JPanel();
        toolbar = mf.getToolBar();
		splitPane = new JSplitPane();
		panelToc = new JPanel();
		tabbedPane = new JTabbedPane();
		panelTree = new JPanel();
		scrollPaneTree = new JScrollPane();
		panelHtml = new JPanel();
		scrollPaneEditor = new JScrollPane();
		editor = new JEditorPane();
		menubar = mf.getMenuBar();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(resource.getString("Servicebook_headline"));
        URL icon = loader.getResource(Path.ICON_16x16.concat("icon_help_16x16.png"));
        setIconImage(Toolkit.getDefaultToolkit().getImage(icon));

        panelToolbar.setBorder(BorderFactory.createEtchedBorder());
        // Height 58 is the toolbar's 54 plus the etched border's 2 pixels at top and bottom.
        panelToolbar.setMaximumSize(new Dimension(32767, 58));
        panelToolbar.setMinimumSize(new Dimension(800, 58));
        panelToolbar.setPreferredSize(new Dimension(800, 58));

        toolbar.setRollover(true);
        toolbar.setMaximumSize(new Dimension(3000, 54));
        toolbar.setMinimumSize(new Dimension(800, 54));
        toolbar.setPreferredSize(new Dimension(800, 54));

        GroupLayout panelToolbarLayout = new GroupLayout(panelToolbar);
        panelToolbar.setLayout(panelToolbarLayout);
        panelToolbarLayout.setHorizontalGroup(
            panelToolbarLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(toolbar, GroupLayout.DEFAULT_SIZE, 1020, Short.MAX_VALUE)
        );
        panelToolbarLayout.setVerticalGroup(
            panelToolbarLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(toolbar, GroupLayout.DEFAULT_SIZE, 54, Short.MAX_VALUE)
        );

        // A divider at 200 pixels leaves room for the tab pane, whose width is held at 199.
        splitPane.setDividerLocation(200);
        splitPane.setDividerSize(7);
        splitPane.setMinimumSize(new Dimension(800, 506));
        splitPane.setOneTouchExpandable(true);

        tabbedPane.setMaximumSize(new Dimension(199, 32767));
        tabbedPane.setMinimumSize(new Dimension(199, 504));
        tabbedPane.setPreferredSize(new Dimension(199, 504));

        panelTree.setMaximumSize(new Dimension(194, 32767));
        panelTree.setMinimumSize(new Dimension(194, 476));

        scrollPaneTree.setMaximumSize(new Dimension(194, 32767));
        scrollPaneTree.setMinimumSize(new Dimension(194, 476));
        scrollPaneTree.setPreferredSize(new Dimension(194, 476));
        // The tree component itself is the scroll pane's view.
        scrollPaneTree.setViewportView(tree);

        GroupLayout panelTreeLayout = new GroupLayout(panelTree);
        panelTree.setLayout(panelTreeLayout);
        panelTreeLayout.setHorizontalGroup(
            panelTreeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(scrollPaneTree, GroupLayout.DEFAULT_SIZE, 194, Short.MAX_VALUE)
        );
        panelTreeLayout.setVerticalGroup(
            panelTreeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(scrollPaneTree, GroupLayout.DEFAULT_SIZE, 647, Short.MAX_VALUE)
        );

        URL icontree = loader.getResource(Path.ICON_16x16.concat("icon_book_16x16.png"));
        ImageIcon refIcon = new ImageIcon(icontree);
        tabbedPane.addTab(resource.getString("Servicebook_toc"), refIcon, panelTree);

        GroupLayout panelTocLayout = new GroupLayout(panelToc);
        panelToc.setLayout(panelTocLayout);
        panelTocLayout.setHorizontalGroup(
            panelTocLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, 199, Short.MAX_VALUE)
        );
        panelTocLayout.setVerticalGroup(
            panelTocLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, 672, Short.MAX_VALUE)
        );

        splitPane.setLeftComponent(panelToc);

        editor.setEditable(false);
        // The HTML kit makes the editor's document an HTMLDocument, which the hyperlink listener
        // casts to for frame links.
        editor.setEditorKit(new HTMLEditorKit());
        editor.addHyperlinkListener(createHyperLinkListener());
        scrollPaneEditor.setViewportView(editor);

        GroupLayout panelHtmlLayout = new GroupLayout(panelHtml);
        panelHtml.setLayout(panelHtmlLayout);
        panelHtmlLayout.setHorizontalGroup(
            panelHtmlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(scrollPaneEditor, GroupLayout.DEFAULT_SIZE, 816, Short.MAX_VALUE)
        );
        panelHtmlLayout.setVerticalGroup(
            panelHtmlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(scrollPaneEditor, GroupLayout.DEFAULT_SIZE, 672, Short.MAX_VALUE)
        );

        splitPane.setRightComponent(panelHtml);

        menubar.setMaximumSize(new Dimension(3000, 25));
        menubar.setMinimumSize(new Dimension(800, 25));
        menubar.setPreferredSize(new Dimension(800, 25));
        setJMenuBar(menubar);
        
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(panelToolbar, GroupLayout.DEFAULT_SIZE, 1024, Short.MAX_VALUE)
            .addComponent(splitPane, GroupLayout.DEFAULT_SIZE, 1024, Short.MAX_VALUE)
        );
        // Vertically the toolbar panel keeps its preferred height of 58, and the split pane takes
        // all remaining height, starting from 674.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(panelToolbar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(splitPane, GroupLayout.DEFAULT_SIZE, 674, Short.MAX_VALUE))
        );
        // Sizes the dialog to its preferred layout, about 1024 pixels wide.
        pack();
    }
    
    /**
     * Main-Methode
     * Diese kann zum Testen des Dialogs verwendet werden.
     * 
     * @param args Kommandozeilenparameter
     */
    public static void main(String args[]) 
    {
        // Builds and shows the dialog on the Swing event thread.
        EventQueue.invokeLater(new Runnable() 
        {
            public void run() 
            {
                // Test entry point: a hidden new frame is the owner, and the dialog is modal and
                // opens on the "index" page without an anchor.
                DialogServiceBook dialog = new DialogServiceBook(new JFrame(), true, "index", null);
                dialog.addWindowListener(new WindowAdapter() 
                {
                    public void windowClosing(WindowEvent e) 
                    {
                        // Ends the JVM when the test dialog's window is closed.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
    
    /**
     * Liest eine Datei, entschlüsselt ihren Inhalt und schreibt diesen in eine temporäre Datei
     * 
     * @param resource Name der Datei
     * @return Dateiname der temporären Datei
     * @throws IOException, wenn die Datei nicht gelesen werden konnte
     */
	private String createTempHtmlFile(String resource) throws IOException 
	{
		// resource is a file-system path, and the whole file is read into one array sized by its
		// length.
		File file = new File(resource);
		FileInputStream fis = new FileInputStream(resource);
		byte[] bytes = new byte[(int) file.length()];

		// Read in the bytes
		int offset = 0;
		int numRead = 0;
		// read may return fewer bytes than asked, so it repeats until the array is full or it
		// returns -1 at end of stream. For example, a 10000-byte file may arrive as 8192 and then
		// 1808 bytes.
		while (offset < bytes.length
				&& (numRead = fis.read(bytes, offset, bytes.length - offset)) >= 0) 
		{
			offset += numRead;
		}
				
		// A stream that ended before the array was full means the file shrank after its length was
		// taken.
		if (offset < bytes.length) 
		{
			throw new IOException("Could not completely read file " + file.getName());
		}

		fis.close();
		
		String str = "";
		DataEncrypten crypt = new DataEncrypten();
		try 
		{
			// The bytes become a String with the platform charset before decoding. If decoding
			// throws, only the stack trace is printed and the temporary file is written without
			// content.
			str = crypt.decode(new String(bytes));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// The temporary name is the input path plus ".tmp", so ".../index.html" becomes
		// ".../index.html.tmp". The exit action later removes files with this suffix from the help
		// directory.
		resource = resource.concat(".tmp");
		// An existing file of that name is overwritten.
		PrintWriter out = new PrintWriter(resource);
		out.print(str);
		  
		out.close();
		
		return resource;

		
	}
    
    /**
     * Setzt die übergebene HTML-Datei als neue Seite
     * 
     * @param page Name der aufzurufenden HTML-Datei
     * @param anchor hinter diese HTML-Datei zu setzendes Ankerlink (kann null sein)
     */
    public void 
    setPage(String page, String anchor)
    {
    	// Stays null unless a temporary file was created.
    	URL url = null;
    	editor.setContentType("text/html");
    	// Opens each page's stream at once, before its temporary file is deleted below.
    	editor.getDocument().putProperty("load priority", -1);

    	if (page != null)
    	{
    		// Page "index" becomes "/" + SERVICEBOOK_HTML + "index.html", an absolute path. The
    		// fallback paths below have no leading slash.
    		String path = "/".concat(Path.SERVICEBOOK_HTML.concat(page+".html"));

    		String res;
			try 
			{
				res = createTempHtmlFile(path);
				// The anchor (e.g. "#3") goes to the shown URL, not to the file name.
				url = new URL("file", "", (anchor != null) ? res + anchor : res);
				editor.setPage(url);
	    		// The editor has already loaded the page synchronously, so the temporary file can
	    		// be deleted next.
	    		currentPage = tree.getPage(page);
	    		
	    		// Löschen der temporären Datei
	    		Logging.getLogger().info("DELETE: " + res);
	    		File tempFile = new File(res);
	    		// Logs whether the delete worked. A file that was not removed stays until the exit
	    		// action's cleanup.
	    		Logging.getLogger().info(tempFile.delete());
			}
			catch (IOException e) 
			{
				// falls Datei nicht vorhanden ist, so setze Seite auf Index.html
				path = Path.SERVICEBOOK_HTML.concat("index.html");
				 
				try 
				{
					res = createTempHtmlFile(path);
					url = new URL("file", "", res);
					editor.setPage(url);
					currentPage = tree.getPage(page);
		    		
		    		// Löschen der temporären Datei
		    		Logging.getLogger().info("DELETE: " + res);
		    		File tempFile = new File(res);
		    		Logging.getLogger().info(tempFile.delete());
				}
				catch (IOException e1) 
				{
					// If the index page also fails, the editor keeps its previous content and
					// currentPage keeps its previous value.
					e1.printStackTrace();
				}
			}
    	}
    	else
    	{
    		String res;
			try 
			{
				// With no page name the index page is loaded from a relative path without an
				// anchor.
				res = createTempHtmlFile(Path.SERVICEBOOK_HTML.concat("index.html"));
				url = new URL("file", "", res);
				editor.setPage(url);
	    		
	    		// Löschen der temporären Datei
	    		Logging.getLogger().info("DELETE: " + res);
	    		File tempFile = new File(res);
	    		Logging.getLogger().info(tempFile.delete());
			}
			catch (IOException e) 
			{
				Logging.getLogger().error(e.getMessage(), e);
			}
    		// Set to 0 even when loading the index page failed.
    		currentPage = 0;    		
    	}
    }

    /**
     * Setzt die vorherige History-Seite als neue Seite
     */
     public void 
     setBackPage()
     {
    	 // Hands the current index to the tree, which handles moving back. The same holds for
    	 // setNextPage.
    	 tree.setBackPage(currentPage);
     }
	  
     /**
      * Setzt die nächste History-Seite als neue Seite
      */
     public void 
     setNextPage()
     {
    	 tree.setNextPage(currentPage);
     }

     /**
      * Erzeugt den Listener, der auf Hyperlinks reagiert
      * und zum verlinkten Anker scrollt.
      */
    private HyperlinkListener
    createHyperLinkListener()
    {
    	return new HyperlinkListener()
    	 {
			public void hyperlinkUpdate(HyperlinkEvent e) 
			{
				// Reacts only to clicks, not to the mouse entering or leaving a link.
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) 
				{
					// Links aimed at a frame are passed to the HTML document, which loads them
					// into that frame.
					if (e instanceof HTMLFrameHyperlinkEvent) 
					{
						((HTMLDocument) editor.getDocument()).processHTMLFrameHyperlinkEvent((HTMLFrameHyperlinkEvent) e);    
					} 
					else 
					{
						Logging.getLogger().info(e.getURL().toString());
						String str = e.getURL().toString().trim();
						Logging.getLogger().info(str);
						// Other links only scroll within the loaded page. The text after the first
						// "#" is the anchor, so "file:/x/a.html.tmp#3" scrolls to "3".
						String link [] = str.split("#");
						editor.scrollToReference(link[1]);
						// Also asks the scroll pane to show the rectangle of the dialog's bounds.
						scrollPaneEditor.scrollRectToVisible(getBounds());
					}
				}
			}
		};
    }

}
